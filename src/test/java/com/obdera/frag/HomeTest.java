/*
 * Tests the Home tab (IndexFrag in MainActivity) and the update flow against StubServer. It covers
 * the banner gallery with one dot per banner that a timer advances, and the category tiles that
 * open MarketListAct with a MarketType value. StubServer.setVersion advertises a newer version,
 * which brings up the update dialog; from there the tests follow the download through
 * DownloadService and DownloadManager, the install intent on completion, the "later" button with
 * and without a forced update, and the same dialog from AboutAct. Every MainActivity built by
 * home() is kept in started and destroyed in tearDown, so no banner timer outlives its test.
 */
package com.obdera.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.act.AboutAct;
import com.obdera.act.MainActivity;
import com.obdera.act.MarketListAct;
import com.obdera.constant.Constant.MarketType;
import com.obdera.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import server.StubServer;

/** The Home tab's banners with dots and category tiles; the update dialog (Home, About), download, install. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private Application app;
	/**
	 * Controllers of every MainActivity this test built, destroyed after it.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<>();

	@Before
	public void setUp() {
		TestSupport.freshApp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		for (ActivityController<MainActivity> c : started)
			c.pause().stop().destroy();
	}

	/** The Home tab once its banners are shown. */
	private IndexFrag home() {
		// A Home tab is ready once the gallery has an adapter, which comes after the banner data
		// is loaded.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().visible();
		started.add(c);
		IndexFrag index = (IndexFrag) c.get().getSupportFragmentManager().findFragmentByTag("IndexFrag");
		TestSupport.await(() -> index.adGallery.getAdapter() != null);
		return index;
	}

	@Test
	public void bannersWithDotsAndTheCategoryTiles() {
		IndexFrag index = home();
		View view = index.getView();
		// ivIndex is hidden once banners are shown.
		assertEquals(View.GONE, view.findViewById(R.id.ivIndex).getVisibility());
		LinearLayout dots = (LinearLayout) view.findViewById(R.id.lltDot);
		assertEquals(3, dots.getChildCount()); // the seed's three home banners
		// The current banner's dot uses dot_f and the others dot_e; after the timer's step the two
		// swap.
		assertEquals(R.drawable.dot_f, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_e, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		// after 3 s the timer moves on to the next banner and its dot
		TestSupport.await(() -> shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId() == R.drawable.dot_f);
		assertEquals(R.drawable.dot_e, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		// tiles and types are parallel arrays: tile i must open MarketListAct with
		// types[i].getValue() as its "type" extra.
		int[] tiles = {R.id.rltFruit, R.id.rltCvs, R.id.rltFlowerAndCake, R.id.rltHotPotMarket, R.id.rltHealthy};
		MarketType[] types = {MarketType.FRUIT, MarketType.CVS, MarketType.FLOWER_AND_CAKE, MarketType.HOTPOT, MarketType.MEDICINE};
		for (int i = 0; i < tiles.length; i++) {
			view.findViewById(tiles[i]).performClick();
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(MarketListAct.class.getName(), next.getComponent().getClassName());
			assertEquals(types[i].getValue(), next.getIntExtra("type", 0));
		}
		// This tile starts nothing and only shows a toast.
		view.findViewById(R.id.rltHouse).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("敬请期待！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionIsDownloadedAndItsCompletionOpensTheInstall() throws Exception {
		StubServer.setVersion(2, "2.0", false);
		home();
		Dialog dialog = awaitUpdateDialog(null);
		assertEquals("版本名称：V2.0", text(dialog, R.id.tvVersionName));
		// The update time is expected to be the current date, so the date is formatted the same
		// way here.
		assertEquals("更新时间：" + new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date()), text(dialog, R.id.tvTime));
		assertEquals("升级到 V2.0\n", text(dialog, R.id.tvContent));

		// Clearing first means getNextStartedService returns only the service started by this
		// click.
		shadowOf(app).clearStartedServices();
		dialog.findViewById(R.id.btnRight).performClick();
		assertFalse(dialog.isShowing());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE))
				.getRequest(DownloadService.downloadId);
		assertEquals("https://m.mall.example/app/obdera.apk", shadowOf(request).getUri().toString());
		File apk = new File(shadowOf(request).getDestination().getPath());
		assertEquals("mall.apk", apk.getName());

		// DownloadManager reports each finished download; only ours opens the install
		ServiceController<DownloadService> downloads = Robolectric.buildService(DownloadService.class, service).create();
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadService.downloadId + 1));
		TestSupport.settle();
		assertNull(shadowOf(app).getNextStartedActivity());
		// A small file is written at the request's destination before the matching broadcast, so
		// the install has a file to open.
		Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadService.downloadId));
		TestSupport.settle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// After opening the install the service stops itself.
		assertTrue(shadowOf(downloads.get()).isStoppedBySelf());
	}

	@Test
	public void laterClosesTheDialogOrLeavesWhenTheUpdateIsForced() {
		StubServer.setVersion(2, "2.0", false);
		home();
		Dialog dialog = awaitUpdateDialog(null);
		shadowOf(app).clearStartedServices();
		// On an update that is not forced, "later" only closes the dialog and starts no download.
		dialog.findViewById(R.id.btnLeft).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedService());

		StubServer.setVersion(3, "3.0", true);
		home();
		// The earlier dialog is passed in so the wait ignores it and finds the new one.
		Dialog forced = awaitUpdateDialog(dialog);
		assertEquals("版本名称：V3.0", text(forced, R.id.tvVersionName));
		TestSupport.assertExits(() -> forced.findViewById(R.id.btnLeft).performClick());
	}

	@Test
	public void aboutsCheckButtonOffersTheNewVersionToo() {
		StubServer.setVersion(2, "2.0", true);
		AboutAct about = Robolectric.buildActivity(AboutAct.class).setup().visible().get();
		about.findViewById(R.id.lltVersion).performClick();
		Dialog dialog = awaitUpdateDialog(null);
		assertEquals("版本名称：V2.0", text(dialog, R.id.tvVersionName));
		// Once the check ends, the progress dialog is closed and tvLatestVersion is hidden, since
		// a newer version exists.
		assertFalse(about.progressDialog.isShowing());
		assertEquals(View.GONE, about.findViewById(R.id.tvLatestVersion).getVisibility());
		// only the Home tab's "later" leaves the app for a forced update
		dialog.findViewById(R.id.btnLeft).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(about.isFinishing());
	}

	/**
	 * Polls until the latest dialog is new, showing and holds tvVersionName, so other dialogs
	 * never match, then returns it.
	 */
	private static Dialog awaitUpdateDialog(Dialog before) {
		TestSupport.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != before && d != null && d.isShowing() && d.findViewById(R.id.tvVersionName) != null;
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
