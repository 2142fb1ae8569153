/*
 * Drives the address screens through Robolectric against the stub server, each test starting from
 * a fresh app and a newly registered user, with the location fix and geocoder answers set as
 * system properties. Static helpers chain screens by taking the intent the current activity
 * started and building that activity (next). add and openMap walk the add flow from the area wheel
 * through the search and the map back into the editor. Results are read back from list rows, from
 * the local tab_address table (mirror) and from the server (serverAddresses); back reloads the
 * address book by pausing and resuming it.
 */
package com.obdera.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.bean.Address;
import com.obdera.bean.entity.EAddress;
import com.obdera.data.InitDataManager;
import com.obdera.db.DBHelper;
import com.obdera.http.AddressHttpUtil;
import com.obdera.view.AddressSearchDialogTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The address book (AddressManageAct, AddOrEditAddressAct) and the map point (AddressSearchAct, AddressMapAct). */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Before
	public void setUp() {
		// The fix is longitude, latitude, province, city, district, street; the geocoder answer
		// lists places separated by ";", each as city, address, longitude, latitude, and the map
		// centres on the place matching the typed address.
		System.setProperty(LocationClient.PROPERTY, "104.06,30.67,四川省,成都市,武侯区,人民南路四段");
		System.setProperty(GeoCoder.PROPERTY, "成都市,人民南路四段1号,104.061,30.641;成都市,骡马市街8号,104.0625,30.6712");
		// freshApp must come first, since it starts and resets the stub server that signIn
		// registers against.
		TestSupport.freshApp();
		TestSupport.signIn("13900000039", "pass39");
	}

	@After
	public void tearDown() {
		// Cleared so the fixes do not carry into other test classes, which set their own or none.
		System.clearProperty(LocationClient.PROPERTY);
		System.clearProperty(GeoCoder.PROPERTY);
	}

	/**
	 * Fails when the activity started nothing (the intent is null); setup and visible lay the new
	 * activity out, so its views have real sizes for the map projection and touches.
	 */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().visible();
	}

	/** The map's centre (the pin sits there). */
	static LatLng centre(AddressMapAct map) {
		// Projects the screen centre of the map view back to a coordinate; that is the point the
		// pin marks.
		View v = map.findViewById(R.id.mapAddress);
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return map.baiduMap.getProjection().fromScreenLocation(new android.graphics.Point(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2));
	}

	/** Detail row → AddressSearchAct (types unless null) → AddressMapAct, centred; the map is left open. */
	static AddressMapAct openMap(Activity editor, String typed) {
		editor.findViewById(R.id.rltDetailAddress).performClick();
		AddressSearchAct search = next(editor, AddressSearchAct.class).get();
		if (typed != null)
			((EditText) search.findViewById(R.id.etSearchAddress)).setText(typed);
		search.findViewById(R.id.btnConfirm).performClick();
		AddressMapAct map = next(search, AddressMapAct.class).get();
		// The map counts as centred once the point under its centre has a latitude above 1, which
		// every fix and geocoded place used here satisfies.
		TestSupport.await(() -> centre(map).latitude > 1);
		return map;
	}

	/** Fills a new address as a user does (area as the wheel opens or at the given wheel rows, point from the map) and saves it. */
	static void add(Activity from, String receiver, String tel, String typed, boolean isDefault, int... area) {
		from.findViewById(R.id.btnAddress).performClick();
		ActivityController<AddOrEditAddressAct> c = next(from, AddOrEditAddressAct.class);
		AddOrEditAddressAct editor = c.get();
		((EditText) editor.findViewById(R.id.etReceiver)).setText(receiver);
		((EditText) editor.findViewById(R.id.etTel)).setText(tel);
		editor.findViewById(R.id.rltArea).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		// With no wheel rows given, the wheels stay where they open, which the tests read back as
		// 四川 成都市.
		if (area.length == 2) {
			// The wheels must be measured before scrolling them to a row, or the scroll has no
			// item height to work from.
			TestSupport.settle(); // laid out first
			AddressSearchDialogTest.scroll(wheels.findViewById(R.id.wvFirst), area[0]);
			AddressSearchDialogTest.scroll(wheels.findViewById(R.id.wvSecond), area[1]);
		}
		wheels.findViewById(R.id.tvOk).performClick();
		AddressMapAct map = openMap(editor, typed);
		map.findViewById(R.id.btnConfirm).performClick();
		// The map's confirm starts the editor with the chosen point; newIntent hands that intent
		// to the editor already open, as bringing it back to the top would.
		c.newIntent(shadowOf(map).getNextStartedActivity());
		((CheckBox) editor.findViewById(R.id.cbDefault)).setChecked(isDefault);
		editor.findViewById(R.id.btnSave).performClick();
		// Saving is a server call, so the editor finishes only once the answer lands on the main
		// looper.
		TestSupport.await(editor::isFinishing);
	}

	/** The user comes back to the address book, which reloads the list from the server. */
	static void back(ActivityController<AddressManageAct> mc) {
		// A resume makes the address book ask the server again; its progress dialog hides when the
		// answer is shown.
		mc.pause().resume();
		TestSupport.await(() -> !mc.get().progressDialog.isShowing());
	}

	static String row(ListView list, int position, int id) {
		// Builds a new row view from the adapter, so rows can be read without the list being laid
		// out or scrolled.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static List<String> mirror() {
		List<String> rows = new ArrayList<>();
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// Each local row reads as receiver:type, in insertion order by _id; in these tests type 1
		// marks the default address and 2 the others.
		Cursor c = db.getReadableDatabase().rawQuery("select receiver, type from tab_address order by _id", null);
		while (c.moveToNext())
			rows.add(c.getString(0) + ":" + c.getInt(1));
		c.close();
		db.close();
		return rows;
	}

	static List<Address> serverAddresses() {
		List<Address> got = new ArrayList<>();
		AddressHttpUtil http = new AddressHttpUtil(RuntimeEnvironment.getApplication());
		// Collects every delivery address in the server's answer; the wait below needs at least
		// one, so with none stored it times out.
		http.addObserver((o, data) -> got.addAll(((EAddress) ((Bundle) data).getSerializable("result")).getResult().getDeliveryAddresses()));
		http.getAddressList();
		TestSupport.await(() -> !got.isEmpty());
		return got;
	}

	@Test
	public void addressBookListsTheDefaultFirstAddsEditsDeletesAndTheMirrorFollows() {
		// The area data behind the wheel dialog has to be loaded first; any activity serves as the
		// context.
		InitDataManager.getInstance(Robolectric.setupActivity(Activity.class)).initData();
		ActivityController<AddressManageAct> mc = Robolectric.buildActivity(AddressManageAct.class).setup().visible();
		AddressManageAct manage = mc.get();
		ListView list = manage.findViewById(R.id.lvAddress);
		// The empty view is set only once the first (empty) answer has been shown.
		TestSupport.await(() -> list.getEmptyView() != null);
		assertEquals("您还没有收货地址", ((TextView) list.getEmptyView()).getText().toString());

		add(manage, "张三", "13912345678", "骡马市街8号", false);
		// 李四 is added second but as the default, and the list below puts it first.
		add(manage, "李四", "028-86001234", "人民南路四段1号", true);
		back(mc);
		assertEquals("李四", row(list, 0, R.id.tvReceiver));
		assertEquals("收货地址：四川成都市人民南路四段1号", row(list, 0, R.id.tvAddress));
		assertEquals("已定位", row(list, 0, R.id.tvLocated));
		assertEquals("收货人：张三", row(list, 1, R.id.tvReceiver));
		assertEquals("[李四:1, 张三:2]", mirror().toString());

		// Position 1 is 张三, the non-default address; its editor opens filled from that row.
		list.performItemClick(null, 1, 1);
		ActivityController<AddOrEditAddressAct> ec = next(manage, AddOrEditAddressAct.class);
		EditText receiver = ec.get().findViewById(R.id.etReceiver);
		assertEquals("张三", receiver.getText().toString());
		assertEquals("四川 成都市", ((TextView) ec.get().findViewById(R.id.tvArea)).getText().toString());
		receiver.setText("张三丰");
		ec.get().findViewById(R.id.btnSave).performClick();
		TestSupport.await(ec.get()::isFinishing);
		back(mc);
		assertEquals("收货人：张三丰", row(list, 1, R.id.tvReceiver));
		assertEquals("[李四:1, 张三丰:2]", mirror().toString());

		// Deletes the default, 李四, through the editor's action and the dialog's right button.
		list.performItemClick(null, 0, 0);
		AddOrEditAddressAct editor = next(manage, AddOrEditAddressAct.class).get();
		editor.findViewById(R.id.tvAction).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		TestSupport.await(editor::isFinishing);
		assertEquals("地址已删除", ShadowToast.getTextOfLatestToast());
		back(mc);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("张三丰", row(list, 0, R.id.tvReceiver)); // the one left is now the default
		assertEquals("[张三丰:1]", mirror().toString());
	}

	@Test
	public void anAddressOutsideChengduIsListedWithItsProvinceAndCity() {
		// Overrides the setUp geocoder for this test only, with a single place in 黄石市.
		System.setProperty(GeoCoder.PROPERTY, "黄石市,黄石大道1号,115.04,30.2");
		InitDataManager.getInstance(Robolectric.setupActivity(Activity.class)).initData();
		ActivityController<AddressManageAct> mc = Robolectric.buildActivity(AddressManageAct.class).setup().visible();
		add(mc.get(), "周七", "13912345670", "黄石大道1号", true, 16, 1); // 湖北, 黄石市
		back(mc);
		ListView list = mc.get().findViewById(R.id.lvAddress);
		assertEquals("收货地址：湖北黄石市黄石大道1号", row(list, 0, R.id.tvAddress));
	}

	@Test
	public void editorRefusesAnIncompleteAddressAndSearchAnEmptyOne() {
		AddOrEditAddressAct editor = Robolectric.buildActivity(AddOrEditAddressAct.class,
				new Intent().putExtra("action", "add")).setup().visible().get();
		// Each step is receiver, phone, expected toast; each fixes the previous fault, so the
		// checks run receiver, then phone, then area.
		String[][] steps = {{"", "13912345678", "请输入收货人姓名"}, {"王五", "12345", "请输入正确的联系电话"},
				{"王五", "13912345678", "请选择所在地区"}};
		for (String[] s : steps) {
			((EditText) editor.findViewById(R.id.etReceiver)).setText(s[0]);
			((EditText) editor.findViewById(R.id.etTel)).setText(s[1]);
			editor.findViewById(R.id.btnSave).performClick();
			assertEquals(s[2], ShadowToast.getTextOfLatestToast());
		}
		// The area can be confirmed only after the wheel data is loaded; then only the detail
		// address is missing.
		InitDataManager.getInstance(editor).initData();
		editor.findViewById(R.id.rltArea).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
		editor.findViewById(R.id.btnSave).performClick();
		assertEquals("请选择详细地址", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		editor.findViewById(R.id.rltDetailAddress).performClick();
		AddressSearchAct search = next(editor, AddressSearchAct.class).get();
		assertEquals("四川 成都市", ((TextView) search.findViewById(R.id.tvCity)).getText().toString());
		search.findViewById(R.id.btnConfirm).performClick();
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		// An empty search shows the toast and opens no map.
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void thePointChosenOnTheGeocodedMapComesBackIntoTheEditorAndIsSaved() {
		InitDataManager.getInstance(Robolectric.setupActivity(Activity.class)).initData();
		ActivityController<AddOrEditAddressAct> c = Robolectric.buildActivity(AddOrEditAddressAct.class,
				new Intent().putExtra("action", "add")).setup().visible();
		AddOrEditAddressAct editor = c.get();
		((EditText) editor.findViewById(R.id.etReceiver)).setText("赵六");
		((EditText) editor.findViewById(R.id.etTel)).setText("13912345679");
		editor.findViewById(R.id.rltArea).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();

		AddressMapAct map = openMap(editor, "人民南路四段1号");
		assertEquals("四川", map.getIntent().getStringExtra("provinceName"));
		// Centred on the first geocoded place, 人民南路四段1号, not on the fix.
		assertEquals(104.061, centre(map).longitude, 1e-4); // the geocoded place
		assertEquals(30.641, centre(map).latitude, 1e-4);
		// drag the map 60 px to the right: the point under the pin moves west
		View mapView = map.findViewById(R.id.mapAddress);
		long t = SystemClock.uptimeMillis();
		float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 60, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 60, y, 0));
		// Degrees of longitude per pixel for a 256-pixel tile world at zoom 15: 360 / 8388608 ≈
		// 4.29e-5, so the 60 px drag moves the point about 0.00257° to about 104.0584; the
		// tolerance allows two pixels.
		double px = 360 / (256 * Math.pow(2, 15));
		assertEquals(104.061 - 60 * px, map.lng, 2 * px);
		// A horizontal drag leaves the latitude where it was.
		assertEquals(30.641, map.lat, 2 * px);

		map.findViewById(R.id.btnConfirm).performClick();
		c.newIntent(shadowOf(map).getNextStartedActivity());
		assertTrue(map.isFinishing());
		assertEquals("人民南路四段1号", ((TextView) editor.findViewById(R.id.tvDetailAddress)).getText().toString());
		editor.findViewById(R.id.btnSave).performClick();
		TestSupport.await(editor::isFinishing);
		// The only address this user has, so it is the first the server returns.
		Address saved = serverAddresses().get(0);
		assertEquals("四川成都市人民南路四段1号", saved.getFullAddress());
		// The saved coordinates are the dragged point, not the geocoded one.
		assertEquals(map.lng, saved.getLongitude(), 1e-9);
		assertEquals(map.lat, saved.getLatitude(), 1e-9);
		assertTrue(saved.isLocated());
	}

	@Test
	public void anAddressBeingEditedCentresTheMapOnItsPointUntilItsTextChanges() {
		// Its stored point, 104.07 and 30.66, differs from the geocoded 骡马市街8号 (104.0625,
		// 30.6712), so the map shows which one it used.
		Address a = new Address();
		a.setProvinceName("四川");
		a.setCityName("成都市");
		a.setDetailAddress("骡马市街8号");
		a.setLongitude(104.07);
		a.setLatitude(30.66);
		a.setAddressType(1);
		AddOrEditAddressAct editor = Robolectric.buildActivity(AddOrEditAddressAct.class,
				new Intent().putExtra("action", "edit").putExtra("address", a)).setup().visible().get();
		editor.findViewById(R.id.rltDetailAddress).performClick();
		ActivityController<AddressSearchAct> sc = next(editor, AddressSearchAct.class);
		EditText input = sc.get().findViewById(R.id.etSearchAddress);
		assertEquals("骡马市街8号", input.getText().toString());
		sc.get().findViewById(R.id.btnConfirm).performClick();
		AddressMapAct map = next(sc.get(), AddressMapAct.class).get();
		TestSupport.await(() -> centre(map).latitude > 1);
		assertEquals(104.07, centre(map).longitude, 1e-4); // its own point, not the geocoded 104.0625
		assertEquals(30.66, centre(map).latitude, 1e-4);

		// the map's back button returns to the search, where another address is looked up
		map.findViewById(R.id.btnBack).performClick();
		assertTrue(map.isFinishing());
		// The map's back restarts the search, delivered as a new intent to the search already
		// open; the changed text then makes the map geocode again.
		sc.newIntent(shadowOf(map).getNextStartedActivity());
		input.setText("人民南路四段1号");
		sc.get().findViewById(R.id.btnConfirm).performClick();
		AddressMapAct other = next(sc.get(), AddressMapAct.class).get();
		TestSupport.await(() -> centre(other).latitude > 1);
		assertEquals(104.061, centre(other).longitude, 1e-4);
	}

	@Test
	public void addressSelectShowsTheAddressInUseAfterTheAddressBook() {
		boolean[] added = new boolean[1];
		AddressHttpUtil http = new AddressHttpUtil(RuntimeEnvironment.getApplication());
		http.addObserver((o, data) -> added[0] = true);
		// Added straight through the app's HTTP call, so the select list has exactly one address
		// to show.
		http.addAddress(1, "13912345678", 510000, 510100, 0, "骡马市街8号", "张三", 104.0625, 30.6712);
		TestSupport.await(() -> added[0]);
		AddressSelectAct select = Robolectric.buildActivity(AddressSelectAct.class).setup().visible().get();
		ListView list = select.findViewById(R.id.lvModifyAddress);
		TestSupport.await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		// Choosing an address returns result code 17.
		assertEquals(17, shadowOf(select).getResultCode());

		select = Robolectric.buildActivity(AddressSelectAct.class).setup().visible().get();
		TextView header = select.findViewById(R.id.tvCurrentAddress);
		// A new select screen shows the district and street of the fix set in setUp.
		assertEquals("送至：武侯区人民南路四段", header.getText().toString());
		select.findViewById(R.id.tvAddressModify).performClick();
		ShadowActivity.IntentForResult toManage = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(18, toManage.requestCode);
		AddressManageAct manage = Robolectric.buildActivity(AddressManageAct.class, toManage.intent).setup().visible().get();
		manage.findViewById(R.id.rltBack).performClick();
		// Leaving the address book answers with 18, the same code the select screen asked with;
		// receiving it makes the header show the stored address.
		assertEquals(18, shadowOf(manage).getResultCode());
		shadowOf(select).receiveResult(toManage.intent, shadowOf(manage).getResultCode(), null);
		assertEquals("送至：四川成都市骡马市街8号", header.getText().toString());
	}
}
