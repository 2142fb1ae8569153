package com.obdera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obdera.bean.City;
import com.obdera.bean.Province;
import com.obdera.data.InitDataManager;
import com.obdera.db.dao.CityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyLayoutInflatesThroughTheAppsOwnResources() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failed = new ArrayList<>();
		int layouts = 0;
		for (Field f : R.layout.class.getFields()) {
			// the app's own layouts, not those of the libraries merged into R
			if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists())
				continue;
			layouts++;
			try {
				assertNotNull(inflater.inflate(f.getInt(null), new FrameLayout(activity), false));
			} catch (Exception | Error e) {
				failed.add(f.getName() + ": " + e);
			}
		}
		assertTrue(layouts > 50);
		assertEquals("", String.join("\n", failed));
	}

	@Test
	public void cityDaoReadsProvincesThenSichuansCitiesFromTheShippedCityDb() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		InitDataManager.getInstance(activity).initData();
		CityDao dao = new CityDao();
		Province sichuan = null;
		List<Province> provinces = dao.getAllProvince();
		for (Province p : provinces)
			if ("四川".equals(p.getName()))
				sichuan = p;
		assertEquals(34, provinces.size());
		List<String> names = new ArrayList<>();
		for (City c : dao.getCityByProvince(sichuan.getCode()))
			names.add(c.getName());
		assertTrue(names.toString(), names.contains("成都市") && names.contains("绵阳市"));
		assertTrue(dao.getCityByProvince(-1).isEmpty());
	}
}
