/*
 * Opens a market's goods list, taps a goods row to bring up its dialog of images, then taps the
 * first image. It checks the intent for SpaceImageDetailActivity, which carries the image URL and
 * the tapped view's width and height. The viewer is then built from that intent. Once its picture
 * loads, back is pressed, and the viewer plays its zoom-out before it finishes.
 */
package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdera.R;
import com.obdera.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A goods image opens full screen, zooming from where it was; back zooms out and closes. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	@Test
	public void goodsImageOpensTheViewerAndBackZoomsOutThenCloses() {
		App.getApp().setAddress(App.getApp().getLocation()); // the delivery address the home screen settles on
		Intent open = new Intent().putExtra("marketId", "m1").putExtra("marketName", "好邻居便利店(骡马市店)");
		MarketIndexAct market = Robolectric.buildActivity(MarketIndexAct.class, open).setup().visible().get();
		ListView goods = ((PullToRefreshListView) market.findViewById(R.id.lvGoods)).getRefreshableView();
		// Goods load asynchronously; the wait needs the adapter set and more than two rows before
		// one is tapped.
		TestSupport.await(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 2);
		// Taps position 1 with the view and id the adapter gives for it; the goods there is the
		// one whose image URL is asserted below.
		goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, goods.getAdapter().getItemId(1));
		ViewPager images = ShadowDialog.getLatestDialog().findViewById(R.id.vpImg);
		// Waits for the pager's two children so the first one can be clicked.
		TestSupport.await(() -> images.getChildCount() == 2);
		images.getChildAt(0).performClick();

		Intent viewer = shadowOf(market).getNextStartedActivity();
		assertEquals(SpaceImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("https://m.shop.example/img/g101.png", viewer.getStringExtra("images"));
		// The viewer receives the tapped image's size so it can zoom from where the image was; the
		// width must match exactly, while the height only has to be positive.
		assertEquals(images.getChildAt(0).getWidth(), viewer.getIntExtra("width", 0));
		assertTrue(viewer.getIntExtra("height", 0) > 0);

		SpaceImageDetailActivity act = Robolectric.buildActivity(SpaceImageDetailActivity.class, viewer).setup().visible().get();
		TestSupport.await(() -> act.imageView.getDrawable() != null); // the picture, once loaded
		act.onBackPressed();
		assertFalse(act.isFinishing()); // the zoom-out plays first
		TestSupport.await(act::isFinishing);
	}
}
