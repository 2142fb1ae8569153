/*
 * Opens the province and city wheel from a new-address editor. It checks which items the wheels
 * start on, and what the editor shows after OK. The located position comes from the
 * LocationClient.PROPERTY system property, which each test sets before newAddress resets the app,
 * and tearDown clears after each test. newAddress opens the editor in add mode, runs
 * InitDataManager.initData and settles before the area row is clicked.
 */
package com.obdera.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.act.AddOrEditAddressAct;
import com.obdera.act.App;
import com.obdera.data.InitDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The province and city wheel (AddressSearchDialog on city.db), opened from the address editor. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchDialogTest {

	@After
	public void tearDown() {
		// System properties outlive a test in the same JVM, so this is cleared or the next test
		// would start with this fix.
		System.clearProperty(LocationClient.PROPERTY);
	}

	static AddOrEditAddressAct newAddress() {
		TestSupport.freshApp();
		AddOrEditAddressAct editor = Robolectric.buildActivity(AddOrEditAddressAct.class,
				new Intent().putExtra("action", "add")).setup().visible().get();
		InitDataManager.getInstance(editor).initData();
		TestSupport.settle();
		return editor;
	}

	static AddressSearchDialog open(AddOrEditAddressAct editor) {
		editor.findViewById(R.id.rltArea).performClick();
		TestSupport.settle();
		// The wheel is whatever dialog was shown last, so this relies on the area click having
		// shown one.
		return (AddressSearchDialog) ShadowDialog.getLatestDialog();
	}

	/** A finger scrolls the wheel to the item at index and lets go. */
	public static void scroll(WheelView wheel, int index) {
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Between down and up, the wheel is scrolled by whole item heights, so it rests exactly on
		// the item at index.
		wheel.scrollTo(0, index * wheel.itemHeight);
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		TestSupport.settle();
	}

	@Test
	public void wheelOpensOnTheLocatedProvinceAndCityAndReportsWhatWasChosen() {
		System.setProperty(LocationClient.PROPERTY, "104.68,31.47,四川省,绵阳市,涪城区,临园路");
		AddOrEditAddressAct editor = newAddress();
		AddressSearchDialog dialog = open(editor);
		assertEquals("四川", dialog.wvProvince.getSeletedItem());
		assertEquals("绵阳市", dialog.wvCity.getSeletedItem());

		// indexOf returns -1 for a missing name, which would scroll the wheel above its first
		// item.
		scroll(dialog.wvProvince, dialog.provinceNames.indexOf("湖北"));
		assertEquals("武汉市", dialog.wvCity.getSeletedItem()); // the cities follow the province
		scroll(dialog.wvCity, 1);
		dialog.findViewById(R.id.tvOk).performClick();
		assertEquals("湖北 黄石市", ((TextView) editor.findViewById(R.id.tvArea)).getText().toString());

		// Reopened, the wheel starts on the area just saved, not on the located one.
		dialog = open(editor); // now on the address's own province and city
		assertEquals("湖北", dialog.wvProvince.getSeletedItem());
		assertEquals("黄石市", dialog.wvCity.getSeletedItem());
	}

	@Test
	public void withoutAFixTheWheelOpensOnTheDefaultPosition() {
		System.setProperty(LocationClient.PROPERTY, "no fix");
		AddOrEditAddressAct editor = newAddress();
		// Without a fix, the location falls back to a default address, and the wheel to that
		// address's province and city.
		assertEquals("天府广场", App.getApp().getLocation().getGPSAddress());
		AddressSearchDialog dialog = open(editor);
		assertEquals("四川", dialog.wvProvince.getSeletedItem());
		assertEquals("成都市", dialog.wvCity.getSeletedItem());
	}
}
