/*
 * Lists the user's delivery addresses and opens AddOrEditAddressAct to add one or edit a tapped
 * one. Each onResume shows the dialog and asks AddressHttpUtil for the list. The util reports back
 * through the Observer update, which replaces both the local database rows and the in-memory list
 * with the server result. It then refreshes the adapter or shows an empty view. finish sets result
 * 18 and cancels the request.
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
import com.obdera.adapter.AddressListAdapter;
import com.obdera.bean.Address;
import com.obdera.bean.entity.EAddress;
import com.obdera.db.dao.AddressDao;
import com.obdera.http.AddressHttpUtil;
import com.obdera.util.EmptyLayout;
import com.obdera.util.ListViewNoContentLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 地址管理
 */
public class AddressManageAct extends BaseAct implements View.OnClickListener, Observer
{
	private RelativeLayout backLayout;
	private TextView titleView;
	
	private ListView listView;
	private Button addButton;
	
	AddressListAdapter adapter;
	private List<Address> addresses;
	
	private AddressDao addressDao;
	private AddressHttpUtil httpUtil;
	
	private EmptyLayout emptyLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address_manage);
		
		initData();
		initViews();
		
		// Built after initViews because it needs the list view assigned there.
		emptyLayout = new EmptyLayout(this, listView);
	}
	
	
	/**
	 * 初始化界面
	 */
	private void initViews()
	{
		backLayout = (RelativeLayout)findViewById(R.id.rltBack);
		titleView = (TextView)findViewById(R.id.tvTitle);
		titleView.setText("地址管理");
		addButton = (Button)findViewById(R.id.btnAddress);
		addButton.setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.lvAddress);
		
		addresses = new ArrayList<Address>();
		// The adapter wraps this same list object, so update can clear and refill it and then just
		// notify.
		adapter = new AddressListAdapter(this, addresses);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			final AddressManageAct activity = AddressManageAct.this;
			
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Address address = (Address)activity.adapter.getItem(position);
				Intent intent = new Intent(activity, AddOrEditAddressAct.class);
				intent.putExtra("action", "edit");
				// Sent together with action edit; the add button sends action add with no address.
				intent.putExtra("address", address);
				activity.startActivity(intent);
			}
			
		});
		
		backLayout.setOnClickListener(this);
	}
	
	
	/**
	 * 初始化数据
	 */
	private void initData()
	{
		addressDao = new AddressDao(this);
		httpUtil = new AddressHttpUtil(this);
		httpUtil.addObserver(this);
	}
	
	
	/**
	 * 加载地址列表
	 */
	private void loadAddresses()
	{
		httpUtil.getAddressList();
	}

	
	/**
	 * 按钮事件监听
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rltBack:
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
	

	@Override
	protected void onResume()
	{
		super.onResume();
		progressDialog.setMessage("请稍候…");
		progressDialog.show();
		// Running on each resume reloads the list after returning from an add or edit.
		loadAddresses();
	}
	
	
	@Override
	public void finish()
	{
		// AddressSelectAct (request 18) then shows the address in use.
		setResult(18);
		super.finish();
		// Back taps also reach here through finish, so the request is cancelled on either exit.
		httpUtil.cancelRequest();
	}
	
	
	@Override
	public void update(Observable observable, Object data)
	{
		// Dismissed for every notification, although only type 1 is acted on.
		progressDialog.dismiss();
		
		Bundle bundle = (Bundle)data;
		int type = bundle.getInt("type");
		
		if (type == 1)
		{
			EAddress addressEntity = (EAddress)bundle.getSerializable("result");
			// A null entity or any state other than 200 goes to handleFailedResult, with the
			// entity possibly null.
			if (addressEntity != null && addressEntity.getState() == 200)
			{
				//清空之前的数据库纪录
				addressDao.clear();
				// Clearing both stores before refilling keeps the database and the list equal to
				// the latest response, so repeated resumes add no duplicates.
				addresses.clear();
				//存进数据库
				addressDao.insertAllAddr(addressEntity.getResult().getDeliveryAddresses());
				addresses.addAll(addressEntity.getResult().getDeliveryAddresses());
				
				if (addresses.size() == 0)
				{
					showEmpty("您还没有收货地址");
				}
				else
				{
					// adapter is null only after showEmpty; a later non-empty load then attaches a
					// new adapter over the same list.
					if (adapter == null)
					{
						adapter = new AddressListAdapter(this, addresses);
						listView.setAdapter(adapter);
					}
					else
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			else
			{
				handleFailedResult(addressEntity, null);
			}
		}
		
	}
	
	
	private void showEmpty(String content)
	{
		// Nulling the adapter makes the next non-empty result rebuild it and set it on the list
		// view again.
		adapter = null;
		ListViewNoContentLayout.setEmptyViewSimple(listView, emptyLayout, content);
	}
	
}
