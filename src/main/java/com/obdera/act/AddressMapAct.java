/*
 * Lets the user pick a point on a Baidu map and sends it back to AddOrEditAddressAct. When the map
 * loads, it centres on the intent's lat and lng, or else geocodes the given city and address. A
 * failed geocode falls back to the device location, which LocationUtil reports through update.
 * Releasing a touch stores the map coordinate under the centre of the pin icon in lng and lat. The
 * confirm button forwards those values along with the original address.
 */
package com.obdera.act;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obdera.R;
import com.obdera.http.LocationUtil;
import com.obdera.util.LogUtils;
import com.obdera.util.ToastUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 定位地址 百度地图选取地址
 */
public class AddressMapAct extends BaseAct 
		implements View.OnClickListener, OnGetGeoCoderResultListener, Observer
{
	private MapView mapView;
	private Button confirmButton;
	private ImageButton backButton;
	
	private RelativeLayout searchLayout;
	private ImageButton clearButton;
	private EditText searchEdit;
	
	ImageView locationIcon;
	BaiduMap baiduMap;
	GeoCoder geoCoder;
	String city; //城市名
	String address; //详细地址
	private String provinceName; //省份名
	double lng;
	double lat;
	
	private LocationUtil locationUtil;
	private LatLng location;//当前定位坐标
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address_map);
		
		// Missing extras read as 0, and a 0 in either coordinate makes onMapLoaded geocode
		// instead.
		lng = getIntent().getDoubleExtra("lng", 0);
		lat = getIntent().getDoubleExtra("lat", 0);
		
		initViews();
		
		city = getIntent().getStringExtra("city");
		address = getIntent().getStringExtra("address");
		provinceName = getIntent().getStringExtra("provinceName");
				
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		
		locationUtil = new LocationUtil(this);
		locationUtil.addObserver(this);
	}

	
	private void initViews()
	{
		mapView = (MapView)findViewById(R.id.mapAddress);
		
		//获取百度地图对象 
		baiduMap = mapView.getMap(); 
		
		//装载完成地图调用函数 
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback()
		{
			@Override
			public void onMapLoaded()
			{
				// Both must be nonzero: lat 0 with lng 116 still goes to geocoding.
				if (lat != 0 && lng != 0)
				{
					//通过设置target移动地图，设置地图中心点 
					baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng)));
					//再经屏幕坐标换算后设置地图中心点
					Point point = baiduMap.getProjection().toScreenLocation(new LatLng(lat, lng));
					int x = point.x; 
					int y = point.y; 
					// x and y are passed back unchanged, so this converts the screen point
					// straight back to a coordinate.
					LatLng latLng = baiduMap.getProjection().fromScreenLocation(new Point(x, y));
					baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
				}
				else
				{
					geoCoder.geocode(new GeoCodeOption().city(city).address(address));
				}
			}
		});
		// Zoom level 15 is requested right away, independently of the load callback.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(15);
		baiduMap.animateMapStatus(mapStatusUpdate);
		
		locationIcon = (ImageView) findViewById(R.id.ivLocation);
		baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener()
		{
			@Override
			public void onTouch(MotionEvent event)
			{
				// Each touch event clears any status-change listener on the map.
				baiduMap.setOnMapStatusChangeListener(null);
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						// This local array shadows the location field and receives the icon's
						// screen position.
						int[] location = new int[2];
						locationIcon.getLocationOnScreen(location);
						// Centre of the pin icon: at screen x 500 with width 40 this gives x 520,
						// and that pixel becomes the chosen coordinate.
						int x = location[0] + locationIcon.getWidth() / 2; 
				        int y = location[1] + locationIcon.getHeight() / 2; 
						LatLng latlng = baiduMap.getProjection().fromScreenLocation(new Point(x, y));
						lng = latlng.longitude;
						lat = latlng.latitude;
						LogUtils.d(String.format("经度：%f 纬度：%f",latlng.longitude, latlng.latitude));
						break;
					}
				}
			}
		});
		
		confirmButton = (Button)findViewById(R.id.btnConfirm);
		confirmButton.setOnClickListener(this);
		backButton = (ImageButton)findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		
		searchLayout = (RelativeLayout)findViewById(R.id.rltSearchAddress);
		clearButton = (ImageButton)findViewById(R.id.btnClear);
		clearButton.setVisibility(View.GONE);
		searchEdit = (EditText)findViewById(R.id.etSearchAddress);
		// Not focusable, so a tap triggers onClick, which opens the search screen instead of
		// editing here.
		searchEdit.setFocusable(false);
		
		searchEdit.setOnClickListener(this);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result)
	{
		// A null result or any error code shows a toast and asks LocationUtil for the device
		// position.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
		{//未找到结果
			ToastUtils.showStaticShortToast(this, "抱歉，未能获取您的当前位置坐标");
			locationUtil.requestLocation();
		}
		else
		{
			location = result.getLocation();
			showLocation();
		}
	}

	private void showLocation()
	{
		//设置地图中心点
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(location));
		Point point = baiduMap.getProjection().toScreenLocation(location);
		int x = point.x; 
		int y = point.y; 
		LatLng latLng = baiduMap.getProjection().fromScreenLocation(new Point(x, y));
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		
		// The stored lng and lat come from location itself, while the log line prints the
		// round-tripped coordinate.
		lng = location.longitude;
		lat = location.latitude;
		String formatString = "经度：%f 纬度：%f";
		String msg = String.format(formatString, latLng.longitude, latLng.latitude);
		lng = location.longitude;
		lat = location.latitude;
		LogUtils.d(msg);
	}
	
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0)
	{
	}

	
	@Override
	protected void onPause()
	{
		// The map view is told of each lifecycle step before the base class handles it.
		mapView.onPause();
		super.onPause();
	}


	@Override
	protected void onResume()
	{
		mapView.onResume();
		super.onResume();
	}


	@Override
	protected void onDestroy()
	{
		mapView.onDestroy();
		// The geocoder created in onCreate is released here as well.
		geoCoder.destroy();
		super.onDestroy();
	}

	@Override
	public void update(Observable o, Object arg)
	{
		// The observable and argument are ignored; the position is read from App's stored
		// location.
		location = new LatLng(
				App.getApp().getLocation().getLatitude(), App.getApp().getLocation().getLongitude());
		showLocation();
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnBack:
		{
			Intent intent = new Intent(this, AddressSearchAct.class);
			// With CLEAR_TOP and SINGLE_TOP, an existing AddressSearchAct in the task is reused
			// and the activities above it are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("provinceName", provinceName);
			intent.putExtra("city", city);
			startActivity(intent);
			finish();
		}
			break;
			
		case R.id.rltSearchAddress:
		case R.id.etSearchAddress:
		{
			Intent intent = new Intent(this, AddressSearchAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("provinceName", provinceName);
			intent.putExtra("city", city);
			startActivity(intent);
			finish();
		}
			break;
			
		case R.id.btnConfirm:
		{//确认选择，数据返回添加地址页
			Intent intent = new Intent(this, AddOrEditAddressAct.class);
			// lng and lat are the last values from a touch release or showLocation, or the
			// intent's values if neither ran; address is passed on unchanged.
			intent.putExtra("lng", lng);
			intent.putExtra("lat", lat);
			intent.putExtra("address", address);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			// The same intent also becomes this activity's result, with code 102, delivered once
			// finish runs.
			setResult(102, intent);
			finish();
			break;
		}
		default:
			break;
		}
	}


}
