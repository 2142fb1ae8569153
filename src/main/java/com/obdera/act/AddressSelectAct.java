/*
 * Lets a logged-in user pick a delivery address, either one from their server-side list or the
 * current GPS location, and records the choice in shared preferences and in the App singleton
 * before finishing with result 17. The activity observes two sources. AddressHttpUtil delivers the
 * address list, which replaces both the local AddressDao table and the in-memory list behind the
 * adapter. LocationUtil delivers new locations, which refresh the header text. Each onResume sends
 * a new list request, and the reply arrives through update().
 */
package com.obdera.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.adapter.ModifyAddressListAdapter;
import com.obdera.bean.Address;
import com.obdera.bean.entity.EAddress;
import com.obdera.db.dao.AddressDao;
import com.obdera.http.AddressHttpUtil;
import com.obdera.http.LocationUtil;
import com.obdera.util.EmptyLayout;
import com.obdera.util.ListViewNoContentLayout;
import com.obdera.util.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AddressSelectAct extends BaseAct implements View.OnClickListener, Observer {

	/**
	 * Filled only by a list-item click, then saved under "currentAddress" and set as App's current
	 * address.
	 */
	Address selectedAddress;

	private EmptyLayout emptyLayout;
	/**
	 * The same list instance is passed to the adapter; update() clears and refills it in place
	 * before refreshAddressList() notifies the adapter.
	 */
	private List<Address> addressList = new ArrayList<Address>();
	private ListView addressListView;
	private RelativeLayout backLayout;
	private RelativeLayout currentAddressLayout;
	private TextView currentAddressView;

	private TextView modifyView;
	private Button addAddressButton;
	ModifyAddressListAdapter adapter;

	private AddressHttpUtil addressHttpUtil;
	private AddressDao addressDao;
	private LocationUtil locationUtil;

	/**
	 * The order matters: initServices() creates addressHttpUtil, which the adapter built in
	 * initViews() needs, and EmptyLayout needs addressListView, which exists only after
	 * initViews().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_address);
		initServices();
		initViews();
		emptyLayout = new EmptyLayout(this, addressListView);

	}

	private void initServices() {
		addressDao = new AddressDao(this);
		addressHttpUtil = new AddressHttpUtil(this);
		addressHttpUtil.addObserver(this);
		locationUtil = new LocationUtil(this);
		locationUtil.addObserver(this);
	}

	/**
	 * The list is fetched again on every resume, so edits made in AddressManageAct or
	 * AddOrEditAddressAct show up on return. Without a logged-in user the screen closes instead.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (App.getApp().getLoginUser() != null) {
			this.progressDialog.setMessage("正在查询，请稍等…");
			this.progressDialog.show();
			addressHttpUtil.getAddressList();
		} else {
			finish();
		}
	}

	private void initViews() {

		adapter = new ModifyAddressListAdapter(this, addressList, addressHttpUtil);
		addressListView = (ListView) findViewById(R.id.lvModifyAddress);
		currentAddressView = (TextView) findViewById(R.id.tvCurrentAddress);
		backLayout = (RelativeLayout) findViewById(R.id.rltBack);
		modifyView = (TextView) findViewById(R.id.tvAddressModify);
		addAddressButton = (Button) findViewById(R.id.btnAddress);
		currentAddressLayout = (RelativeLayout) findViewById(R.id.rltCurrentAddress);

		backLayout.setOnClickListener(this);
		modifyView.setOnClickListener(this);
		currentAddressLayout.setOnClickListener(this);
		addAddressButton.setOnClickListener(this);

		addressListView.setAdapter(adapter);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter, which is built over addressList.
				selectedAddress = (Address) adapter.getItem(position);
				SPUtils.saveObject(AddressSelectAct.this, "currentAddress", selectedAddress);
				App.getApp().setAddress(selectedAddress);
				setResult(17);
				finish();
			}
		});
		currentAddressView = (TextView) findViewById(R.id.tvCurrentAddress);

		showCurrentAddress();

	}

	/**
	 * Reads the GPS text from App's location, not from the selected delivery address. When the
	 * listener got no district or street, the text stays unset and the "not set" suffix is shown.
	 */
	private void showCurrentAddress() {
		// 显示定位获取的地址
		if (App.getApp().getLocation().getGPSAddress() != null
				&& !TextUtils.isEmpty(App.getApp().getLocation().getGPSAddress())) {
			currentAddressView.setText(getString(R.string.address_for_me) + App.getApp().getLocation().getGPSAddress());
		} else {
			currentAddressView.setText(getString(R.string.address_for_me)
					+ getString(R.string.address_have_not_set));
		}
	}

	/**
	 * Both observables end up here, so the progress dialog is dismissed on any notification,
	 * including a location update. From the HTTP side, only bundles with type 1 are handled.
	 */
	@Override
	public void update(Observable observable, Object data) {
		progressDialog.dismiss();
		if (observable instanceof AddressHttpUtil) {
			Bundle bundle = (Bundle) data;
			if (bundle.getInt("type") == 1) {
				EAddress resultList = (EAddress) bundle.getSerializable("result");
				if (resultList != null && resultList.getState() == 200) {
					// The local table and the list are both emptied before the server result is
					// inserted, so both mirror the server exactly. An empty server list leaves
					// both empty.
					addressDao.clear();
					addressList.clear();
					addressDao.insertAllAddr(resultList.getResult().getDeliveryAddresses());
					addressList.addAll(resultList.getResult().getDeliveryAddresses());
					refreshAddressList();

				} else {
					// resultList may be null here, for example when the bundle had no "result"
					// entry.
					handleFailedResult(resultList, null);
				}

			}
		} else if (observable instanceof LocationUtil) {
			Address location = (Address) data;
			if (location != null) {
				App.getApp().setLocation(location);
				SPUtils.saveObject(this, "location", location);
				showCurrentAddress();
			}
		}
	}

	/**
	 * An empty list shows the no-address message in place of the list. Otherwise the adapter is
	 * attached again and told that its data changed.
	 */
	private void refreshAddressList() {

		if (addressList.size() == 0) {
			ListViewNoContentLayout.setEmptyViewSimple(addressListView, emptyLayout, "您目前没有收货地址");

		} else {
			addressListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rltBack:
			finish();
			break;
		case R.id.tvAddressModify:
			startActivityForResult(new Intent(this, AddressManageAct.class), 18);
			break;
		case R.id.rltCurrentAddress:
			SPUtils.saveObject(this, "location", App.getApp().getLocation()); // 保存当前位置
			// This is the same object App holds as its location, so setting the id to "-1" also
			// changes that in-memory location.
			Address addrObject = App.getApp().getLocation();
			addrObject.setId("-1"); // 标记当前是位置地址
			SPUtils.saveObject(this, "currentAddress", addrObject);
			App.getApp().setAddress(App.getApp().getLocation());
			setResult(17);
			finish();
			break;
		case R.id.btnAddress:
			Intent intent = new Intent(this, AddOrEditAddressAct.class);
			intent.putExtra("action", "add");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only resultCode is checked, and the header then shows App's current address, which must be
	 * non-null when this code is 18.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 18) {
			currentAddressView.setText(getString(R.string.address_for_me) + App.getApp().getAddress().getFullAddress());
		}
	};
}
