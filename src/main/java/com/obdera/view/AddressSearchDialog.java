/*
 * A bottom dialog with two wheels for picking a province and then a city, both read from CityDao.
 * initView inflates the layout, wires the two buttons and loads every province. It runs from the
 * constructor and again from onStart, and onStart then calls initData to fill both wheels.
 * initData preselects the entries that match the passed Address, or the app's located position
 * when the address names are null or empty. A listener on the province wheel reloads the city list
 * only when the wheel's isMoved flag is set. The OK button sends the chosen pair to the listener,
 * which must be set before OK is tapped.
 */
package com.obdera.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.act.App;
import com.obdera.bean.Address;
import com.obdera.bean.City;
import com.obdera.bean.Province;
import com.obdera.db.dao.CityDao;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchDialog extends Dialog implements View.OnClickListener {

	private Address address;
	OnAddressSelectedListener onAddressSelected;
	WheelView wvProvince;
	WheelView wvCity;
	private TextView tvCancel;
	private TextView tvOk;
	List<Province> provinces;
	List<City> cities;
	private CityDao cityDao;
	List<String> provinceNames;

	/**
	 * 省市选择Dialog
	 * @param context
	 * @param address 当前地址
	 */
	public AddressSearchDialog(Context context, Address address) {
		super(context, R.style.BottomDialog);
		this.address = address;
		initView();
	}

	@Override
	protected void onStart() {
		// initView runs again on every start, so the content view is set anew, the wheel fields
		// point at fresh views and the province list is reloaded before initData reads it.
		super.onStart();
		initView();
		initData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the drag flag so the next showing begins as not moved, and stopping always closes
		// the dialog.
		wvProvince.isMoved = false;
		dismiss();
	}

	/**
	 * 初始化地区数据
	 */
	private void initData() {
		// Both indexes start at 0, so when no name matches, the first entry is selected; when
		// several match, the last match wins.
		int selectProvince = 0, selectCity = 0;//第一选中line（省line）和第二选中line（城市line）
		provinceNames = new ArrayList<String>();
		for (int i = 0; i < provinces.size(); i++) {
			// A null or empty province name falls back to the province of App's current location.
			if (null == address.getProvinceName() || address.getProvinceName().equals("")) {//数据重新刷新时，地址已为定位地址
				if (App.getApp().getLocation().getProvinceName().equals(provinces.get(i).getName())) {//选中默认省（定位省）
					selectProvince = i;
				}
			} else {//数据重新刷新时，地址不为定位地址
				if (address.getProvinceName().equals(provinces.get(i).getName())) {//选中传入省名
					selectProvince = i;
				}
			}
			provinceNames.add(provinces.get(i).getName());//添加省至集合
		}
		wvProvince.setItems(provinceNames);//设置省至省控件
		wvProvince.setSeletion(selectProvince);//设置默认选中line
		// This list is only used to find selectCity; getCites below reloads the same cities and
		// reassigns the field.
		cities = cityDao.getCityByProvince(provinces.get(selectProvince).getCode());//根据默认选中省获得城市集合
		for (int i = 0; i < cities.size(); i++) {
			if (null == address.getCityName() || address.getCityName().equals("")) {//数据重新刷新时，选中城市为定位城市
				if (App.getApp().getLocation().getCityName().equals(cities.get(i).getName())) {//选中默认城市
					selectCity = i;
				}
			} else {//数据重新刷新时，选中城市为传入城市名
				if (address.getCityName().equals(cities.get(i).getName())) {
					selectCity = i;
				}
			}
		}
		/**
		 * 监听省选择项改变刷新城市
		 */
		wvProvince.setOnWheelViewListener(new ProvinceWheelListener(this));
		// Items are set before the selection index, so the index refers to the new list.
		wvCity.setItems(getCites(provinces.get(selectProvince).getCode()));//设置城市
		wvCity.setSeletion(selectCity);//设置默认选中line
	}

	private void initView() {
		setContentView(R.layout.dialog_search);//设置布局

		wvProvince = (WheelView) findViewById(R.id.wvFirst);
		wvCity = (WheelView) findViewById(R.id.wvSecond);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvOk = (TextView) findViewById(R.id.tvOk);
		tvCancel.setOnClickListener(this);
		tvOk.setOnClickListener(this);

		cityDao = new CityDao();
		provinces = cityDao.getAllProvince();

	}

	/**
	 * 根据省份id生成填充城市控件的城市名称集合
	 * @param provinceId 省份id
	 * @return 城市名称集合
	 */
	final List<String> getCites(int provinceId) {
		// Reassigns the shared cities field, so onClick indexes the same list the city wheel
		// shows.
		cities = cityDao.getCityByProvince(provinceId);
		List<String> cityNames = new ArrayList<String>();
		for (City city : cities) {
			cityNames.add(city.getName());
		}
		return cityNames;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tvCancel:
				cancel();
				break;
			case R.id.tvOk:
				// An empty city item means the province has no cities, so the listener gets a null
				// city.
				if (TextUtils.isEmpty(wvCity.getSeletedItem())) {
					onAddressSelected.onSelected(provinces.get(wvProvince.getSeletedIndex()), null);
				} else {
					onAddressSelected.onSelected(provinces.get(wvProvince.getSeletedIndex()), cities.get(wvCity.getSeletedIndex()));
				}
				cancel();
				break;
		}
	}

	public void setOnAddressSelectedListener(OnAddressSelectedListener addressSelected) {
		this.onAddressSelected = addressSelected;
	}

	/**
	 * 监听省选择项改变刷新城市
	 */
	static class ProvinceWheelListener extends WheelView.OnWheelViewListener {
		final AddressSearchDialog dialog;

		ProvinceWheelListener(AddressSearchDialog addresssearchdialog) {
			super();
			this.dialog = addresssearchdialog;
		}

		@Override
		public void onSelected(int selectedIndex, String item) {
			// Only drags that set isMoved reach this code; other selection changes leave the city
			// wheel unchanged.
			if (this.dialog.wvProvince.isMoved) {//属于用户手动滑动
				// selectedIndex is read one-based here: selectedIndex 1 gives provinces.get(0).
				int provinceId = this.dialog.provinces.get(selectedIndex - 1).getCode();
				// The city selection is reset to the first line before the new city names replace
				// the old ones.
				this.dialog.wvCity.setSeletion(0);//重置城市控件选中line
				this.dialog.wvCity.setItems(this.dialog.getCites(provinceId));//设置城市控件新内容
			}
		}
	}

	public interface OnAddressSelectedListener {

		public void onSelected(Province province, City city);
	}
}
