/*
 * Lets the user pick a delivery address for an order and hands it back to the calling screen with
 * result code 104. onCreate reads the market id, market coordinates, delivery range and manageType
 * from the intent, registers as an observer of AddressHttpUtil and builds the list. Each onResume
 * requests the address list again. update() then replaces both the local database copy and the
 * in-memory list, sorts the list with OrderAddressComparator and refreshes the adapter. A tap
 * returns the address only if it lies within deliveryRange of the market, or if manageType is 2.
 */
package com.obdera.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.adapter.OrderAddressAdapter;
import com.obdera.bean.Address;
import com.obdera.bean.entity.EAddress;
import com.obdera.db.dao.AddressDao;
import com.obdera.http.AddressHttpUtil;
import com.obdera.util.AppUtils;
import com.obdera.util.OrderAddressComparator;
import com.obdera.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 订单下单页地址选择
 */
public class OrderAddressSelectAct extends BaseAct implements View.OnClickListener,
        Observer {

    private RelativeLayout backLayout;
    private TextView titleView;
    private Button addButton;
    private ListView addressList;
    /**
     * The same list instance is handed to the adapter, so it is only changed in place with
     * clear/addAll; reassigning it would leave the adapter showing a stale list.
     */
    List<Address> addresses;
    private OrderAddressAdapter adapter;
    private AddressHttpUtil addressHttpUtil;
    private RelativeLayout noDataLayout;
    private TextView noDataView;
    private AddressDao addressDao;
    private String marketId;
    double longitude;
    double latitude;
    int deliveryRange;
    int manageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_address_select);
        marketId = getIntent().getStringExtra("id");
        // Market coordinates default to 0 when the extras are missing.
        longitude = getIntent().getDoubleExtra("lng", 0);
        latitude = getIntent().getDoubleExtra("lat", 0);
        // With the default 0, only addresses at distance 0 from the market pass the range check,
        // unless manageType is 2.
        deliveryRange = getIntent().getIntExtra("deliveryRange", 0);
        manageType = getIntent().getIntExtra("manageType", 1);
        addressHttpUtil = new AddressHttpUtil(this);
        // Registering here, before onResume issues the first request, ensures the response reaches
        // update().
        addressHttpUtil.addObserver(this);
        initViews();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rltBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        addButton = (Button) findViewById(R.id.btnAdd);
        backLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        titleView.setText("收货地址");
        // 无数据视图
        noDataLayout = (RelativeLayout) findViewById(R.id.rltNoData);
        noDataView = (TextView) findViewById(R.id.tvNoData);
        noDataView.setText("您还没有收货地址");
        // 地址列表
        addressList = (ListView) findViewById(R.id.lvAddress);
        addresses = new ArrayList<Address>();
        // The adapter receives the same range data used by the click check.
        adapter = new OrderAddressAdapter(this, addresses, marketId, longitude,
                latitude, deliveryRange, manageType);
        addressList.setAdapter(adapter);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 超出配送范围的地址不可选，manageType 为 2 时不限制
                if (AppUtils.getDistance(longitude, latitude,
                        addresses.get(position).getLongitude(),
                        addresses.get(position).getLatitude()) <= deliveryRange
                        || manageType == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("address", addresses.get(position));
                    // The caller must check result code 104 to read the "address" extra.
                    setResult(104, intent);
                    finish();
                } else {
                    ToastUtils.showStaticShortToast(OrderAddressSelectAct.this,
                            "此地址已超出配送范围");
                }

            }
        });
        // The DAO is used only in update(), to mirror each fresh server list locally.
        addressDao = new AddressDao(this);
    }

    private void requestAddressList() {
        // The dialog is dismissed at the top of update(), whatever the response.
        progressDialog.setMessage("请稍候…");
        progressDialog.show();
        addressHttpUtil.getAddressList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes an address added in AddOrEditAddressAct show up when the
        // user returns here.
        requestAddressList();
    }

    private void updateEmptyView() {
        if (addresses.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Dismissing first ensures the dialog closes on failure and on response types other than
        // 1.
        progressDialog.dismiss();
        Bundle bundle = (Bundle) data;
        int type = bundle.getInt("type");
        if (type == 1) {
            EAddress result = (EAddress) bundle.getSerializable("result");

            // Only state 200 counts as success; a null or failed result goes to handleFailedResult
            // and leaves the current list untouched.
            if (null != result && result.getState() == 200) {
                addressDao.clear();// 删除原有的收货地址数据
                // Clearing before addAll keeps repeated resumes from duplicating entries.
                addresses.clear();
                addressDao.insertAllAddr(result.getResult()
                        .getDeliveryAddresses());
                addresses.addAll(result.getResult().getDeliveryAddresses());
                updateEmptyView();
                if (!addresses.isEmpty()) {
                    // The comparator takes latitude before longitude, the reverse of the argument
                    // order used with AppUtils.getDistance above.
                    OrderAddressComparator comparator = new OrderAddressComparator(
                            latitude, longitude,deliveryRange);
                    Collections.sort(addresses, comparator);
                }
                // The adapter is notified after sorting, so list positions match the sorted order
                // that onItemClick indexes into.
                adapter.notifyDataSetChanged();
            } else {
                handleFailedResult(result, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rltBack:// 返回
                finish();
                break;
            case R.id.btnAdd:// 添加按钮，跳转到修改地址页面
                Intent addIntent = new Intent(this, AddOrEditAddressAct.class);
                addIntent.putExtra("action", "add");
                addIntent.putExtra("from", "select");
                // No result is awaited; the new address arrives through the reload in onResume.
                startActivity(addIntent);
                break;
        }
    }
}
