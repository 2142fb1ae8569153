/*
 * Application class that sets process-wide defaults, starts the map and location SDKs, and holds
 * the session state that activities read through getApp(): the user, the push user, the GPS
 * location and the chosen delivery address. onCreate runs initLocation() before init(). init()
 * restores the cached values from SPUtils, using a fixed default location when none was saved, and
 * configures the image loader. MyLocationListener later replaces the location with a fresh fix,
 * persists it under "location", and stops the client after the first callback.
 */
package com.obdera.act;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.obdera.bean.Address;
import com.obdera.bean.PushUser;
import com.obdera.bean.User;
import com.obdera.util.LogUtils;
import com.obdera.util.SPUtils;
import com.obdera.util.StorageUtils;
import com.obdera.util.openudid.OpenUDID_manager;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

public class App extends FrontiaApplication {

	private User user;
	private PushUser pushUser;
	// location:客户保存的GPS位置，currentAddress:当前使用的收货地址
	private Address location, currentAddress;

	/**
	 * Kept as a field so MyLocationListener can stop it after a callback.
	 */
	LocationClient locationClient;

	/**
	 * Returns the instance that init() stores.
	 */
	public static App getApp() {
		if (instance == null) {
			instance = new App();
		}
		return instance;
	}

	static App instance;

	@Override
	public void onCreate() {
		super.onCreate();

		// These defaults apply to the whole process, so any date handling without an explicit zone
		// uses UTC+8.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		Locale.setDefault(Locale.CHINA);

		SDKInitializer.initialize(getApplicationContext());
		FrontiaApplication.initFrontiaApplication(getApplicationContext());

		OpenUDID_manager.sync(this);

		initLocation();
		init();
	}

	private void initLocation() {
		// 获取定位
		locationClient = new LocationClient(getApplicationContext());
		MyLocationListener myListener = new MyLocationListener(this);
		locationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);
		// Requests run 5000 ms apart, but the listener stops the client after its first callback,
		// so each start() yields one result.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	/**
	 * If nothing was saved, the user, push user and current address can come back null; callers
	 * such as AddressSelectAct check getLoginUser() for null.
	 */
	public void init() {

		if (instance == null) {
			instance = this;
		}
		// 获取缓存信息
		instance.setUser(SPUtils.getUser(this));
		instance.setPushUser(SPUtils.getPushUser(this));

		// 位置默认为天府广场
		Address savedLocation = (Address) SPUtils.readObject(getApplicationContext(), "location");
		// The default is used only when no location was ever saved. Once a usable fix is received,
		// the listener saves it, and later launches restore that instead.
		if (savedLocation == null) {
			savedLocation = new Address();
			savedLocation.setLongitude(104.07232);
			savedLocation.setLatitude(30.663508);
			savedLocation.setProvinceName("四川"); // 省份名称不带称谓，与定位结果及 city.db 一致
			savedLocation.setCityName("成都市");
			savedLocation.setGPSAddress("天府广场");
		}

		// If a fix has already come in, this overwrites it with the cached value until the next
		// fix arrives.
		instance.setLocation(savedLocation);

		// 获取当前使用地址
		instance.setAddress((Address) SPUtils.readObject(this, "currentAddress"));

		initImageLoader(this);
	}

	public User getLoginUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public PushUser getPushUser() {
		return pushUser;
	}

	public void setPushUser(PushUser pushUser) {
		this.pushUser = pushUser;
	}

	public Address getLocation() {
		return location;
	}

	public void setLocation(Address location) {
		this.location = location;
	}

	private void initImageLoader(Context context) {
		// Memory cache 2 * 1024 * 1024 = 2,097,152 bytes, disk cache 52,428,800 bytes capped at
		// 500 files. LIFO loads the newest requests first. Timeouts are 5 s to connect and 20 s to
		// read. The LRU cache keeps those limits and names; when its folder can't be opened, the
		// library makes its own LRU cache with the same limits.
		DiskCache diskCache = null;
		try {
			diskCache = new LruDiskCache(new File(StorageUtils.getImgCachePath(context)), null,
					new Md5FileNameGenerator(), 50 * 1024 * 1024, 500);
		} catch (IOException e) {
			LogUtils.e(e);
		}
		// Decoded images are capped at 480x800. The three loader threads run at priority
		// NORM_PRIORITY - 2, which is 5 - 2 = 3.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(500)
				.diskCache(diskCache)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 20 * 1000)).build();
		ImageLoader.getInstance().init(config);
	}

	public Address getAddress() {
		return currentAddress;
	}

	public void setAddress(Address currentAddress) {
		this.currentAddress = currentAddress;
	}

	/**
	 * Turns a location SDK fix into an Address and stores it both in App and in shared
	 * preferences.
	 */
	public static class MyLocationListener implements BDLocationListener {

		final App app;

		public MyLocationListener(App arg) {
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
				// Each fix gets a new Address, so fields it does not set, such as the id, keep
				// their defaults rather than carrying over from the previous location.
				Address address = new Address();
				address.setLatitude(location.getLatitude());
				address.setLongitude(location.getLongitude());
				String provinceName = location.getProvince();
				if (!TextUtils.isEmpty(provinceName)) {
					// For example, "四川省" becomes "四川", matching the default location's province
					// name. The last character is always dropped, whatever it is.
					address.setProvinceName(provinceName.substring(0, provinceName.length() - 1)); // 去掉省份名称末尾的称谓
				}
				address.setCityName(location.getCity());
				// 只取区域和街道，不要省市
				if (!TextUtils.isEmpty(location.getDistrict()) && !TextUtils.isEmpty(location.getStreet())) {
					address.setGPSAddress(location.getDistrict() + location.getStreet());
					address.setDetailAddress(location.getDistrict() + location.getStreet());
				}
				// Writes through the static instance rather than the app field; both are the same
				// object once init() has run.
				App.instance.setLocation(address);
				SPUtils.saveObject(app.getApplicationContext(), "location", address); // 覆盖默认位置
				LogUtils.d("定位：" + address.getLongitude() + "," + address.getLatitude());				
			}
			// Runs for every callback, usable or not, so after a failed fix no further locations
			// arrive until the client is started again.
			app.locationClient.stop();
		}
	}
}
