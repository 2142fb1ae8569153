/*
 * Obtains a one-shot device position and publishes it to observers. requestLocation registers a
 * listener and starts the location client in high-accuracy mode with address lookup; the
 * listener's first callback builds an Address when the result code is accepted, stores it
 * app-wide, then stops the client, unregisters itself and notifies observers, passing null when
 * the code is not accepted.
 */
package com.obdera.http;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obdera.act.App;
import com.obdera.bean.Address;
import com.obdera.util.LogUtils;

import java.util.Observable;

public class LocationUtil extends Observable {

    LocationClient locationClient;

    public LocationUtil(Context context) {
        locationClient = new LocationClient(context);
    }

    public void requestLocation() {
        MyLocationListener locationListener = new MyLocationListener(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // A 5000 ms scan span asks for repeated fixes, but the listener stops the client on its
        // first callback.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    public class MyLocationListener implements BDLocationListener {

        final LocationUtil locationUtil;

        public MyLocationListener(LocationUtil util) {
            locationUtil = util;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            Address address = null;
            // result codes that come with a usable position
            if (location.getLocType() == 61
                    || location.getLocType() == 65
                    || location.getLocType() == 66
                    || location.getLocType() == 68
                    || location.getLocType() == 161) {
                address = new Address();
                address.setLongitude(location.getLongitude());
                address.setLatitude(location.getLatitude());
                String province = location.getProvince();
                if(!TextUtils.isEmpty(province)){
                    // Drops the province name's final character, so a name of length n keeps its
                    // first n-1 characters.
                    address.setProvinceName(province.substring(0, province.length() - 1));
                }
                address.setCityName(location.getCity());
                // The street-level address is set only when both district and street are present,
                // as their plain concatenation.
                if(!TextUtils.isEmpty(location.getDistrict()) && !TextUtils.isEmpty(location.getStreet())){
                    address.setGPSAddress(location.getDistrict() + location.getStreet());
                    address.setDetailAddress(location.getDistrict() + location.getStreet());
                }
                App.getApp().setLocation(address);
                LogUtils.d("定位：" + address.toString());
            }
            // Stopping and unregistering happen whether or not the fix was usable, so each
            // registered listener sends at most one notification.
            locationUtil.locationClient.stop();
            locationUtil.locationClient.unRegisterLocationListener(this);
            locationUtil.setChanged();
            locationUtil.notifyObservers(address);
        }
    }
}
