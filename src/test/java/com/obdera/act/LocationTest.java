package com.obdera.act;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.obdera.R;
import com.obdera.TestSupport;
import com.obdera.bean.Address;
import com.obdera.bean.Market;
import com.obdera.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The phone's position (the location stand-in's fix) replaces the default, is refreshed, and drives the market search. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@After
	public void tearDown() {
		System.clearProperty(LocationClient.PROPERTY);
	}

	/** The nearby convenience stores (no delivery address chosen) and the address line the list shows. */
	static String marketSearch() {
		ActivityController<MarketListAct> c = Robolectric.buildActivity(MarketListAct.class).setup();
		MarketListAct list = c.get();
		TestSupport.await(() -> list.markets != null && !list.markets.isEmpty());
		c.pause().stop(); // its banner keeps turning
		List<String> ids = new ArrayList<>();
		for (Market m : list.markets)
			ids.add(m.getId());
		return ((TextView) list.findViewById(R.id.tvMap)).getText() + " " + ids;
	}

	@Test
	public void theFixReplacesTheDefaultAtStartAndTheRefreshedPositionDrivesTheMarketSearch() {
		System.setProperty(LocationClient.PROPERTY, "104.066,30.657,四川省,成都市,青羊区,人民南路一段");
		TestSupport.freshApp();
		assertEquals("天府广场", App.getApp().getLocation().getGPSAddress());
		TestSupport.await(() -> App.getApp().getLocation().getLongitude() == 104.066);
		Address fix = App.getApp().getLocation();
		assertEquals(30.657, fix.getLatitude(), 0);
		assertEquals("四川", fix.getProvinceName());
		assertEquals("成都市", fix.getCityName());
		assertEquals("青羊区人民南路一段", fix.getGPSAddress());
		assertEquals(104.066, ((Address) SPUtils.readObject(RuntimeEnvironment.getApplication(), "location")).getLongitude(), 0);
		assertEquals("青羊区人民南路一段 [m3, m2, m1]", marketSearch());

		// the phone has moved; the map finds no place for the address and asks LocationUtil for a new fix
		System.setProperty(LocationClient.PROPERTY, "104.0625,30.6712,四川省,成都市,青羊区,骡马市街");
		AddressMapAct map = Robolectric.buildActivity(AddressMapAct.class, new Intent()
				.putExtra("provinceName", "四川").putExtra("city", "成都市").putExtra("address", "无名路")).setup().visible().get();
		TestSupport.await(() -> map.lng == 104.0625);
		assertEquals("抱歉，未能获取您的当前位置坐标", ShadowToast.getTextOfLatestToast());
		assertEquals(30.6712, map.lat, 0);
		assertEquals("青羊区骡马市街", App.getApp().getLocation().getGPSAddress());
		assertEquals("青羊区骡马市街 [m1, m2, m3]", marketSearch());
	}
}
