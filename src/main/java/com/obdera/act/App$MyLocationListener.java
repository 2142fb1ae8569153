package com.obdera.act;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.obdera.bean.Address;
import com.obdera.util.LogUtils;
import com.obdera.util.SPUtils;

/**
 * Turns a location fix into an Address and stores it as the app's location, both in memory and on
 * disk.
 */
public class App$MyLocationListener implements BDLocationListener {
  
	final App app;
	
	public App$MyLocationListener(App arg) {
		this.app = arg;
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		// 只处理得到可用位置的定位结果类型
		if (location.getLocType() == 61
				|| location.getLocType() == 65
				|| location.getLocType() == 66
				|| location.getLocType() == 68
				|| location.getLocType() == 161) {
			Address address = new Address();
			address.setLatitude(location.getLatitude());
			address.setLongitude(location.getLongitude());
			String provinceName = location.getProvince();
			if (!TextUtils.isEmpty(provinceName)) {
				// For example, "四川省" becomes "四川".
				address.setProvinceName(provinceName.substring(0, provinceName.length() - 1)); // 去掉省份名称末尾的称谓
			}
			address.setCityName(location.getCity());
			// 只取区域和街道，不要省市
			if (!TextUtils.isEmpty(location.getDistrict()) && !TextUtils.isEmpty(location.getStreet())) {
				// If either district or street is empty, the GPS address stays unset and screens
				// show the "not set" text.
				address.setGPSAddress(location.getDistrict() + location.getStreet());
				address.setDetailAddress(location.getDistrict() + location.getStreet());
			}
			App.instance.setLocation(address);
			SPUtils.saveObject(app.getApplicationContext(), "location", address); // 覆盖默认位置
			LogUtils.d("定位：" + address.getLongitude() + "," + address.getLatitude());				
		}
		// The client stops after every callback, even a rejected one, so no further fix arrives
		// until it is started again.
		app.locationClient.stop();
	}
}
