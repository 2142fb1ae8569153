/*
 * Step between the address form and the map. It shows the chosen province and city, takes a detail
 * address, and forwards it with the city to AddressMapAct. The prefilled text and coordinates are
 * read once in onCreate. onNewIntent refreshes only the province and city, so givenAddress, lng
 * and lat keep their first-launch values for the comparison made on confirm.
 */
package com.obdera.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.util.ToastUtils;

/**
 * 搜索详细地址：在所选省市内输入地址，确认后到 AddressMapAct 地图上选点
 * 编辑中的地址（address、lng、lat）预先填入；地址未改动时地图以其坐标为中心，否则按城市和地址查找
 */
public class AddressSearchAct extends BaseAct implements View.OnClickListener
{
	private RelativeLayout backLayout;
	private TextView titleView;
	private TextView cityView;
	private EditText addressInput;
	private Button confirmButton;

	private String provinceName;
	private String city;
	/**
	 * Original text and coordinates from the address form; compared against the input when Confirm
	 * is tapped.
	 */
	private String givenAddress;
	private double lng;
	private double lat;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address_search);
		initViews();
		readIntent(getIntent());
		givenAddress = getIntent().getStringExtra("address");
		lng = getIntent().getDoubleExtra("lng", 0);
		lat = getIntent().getDoubleExtra("lat", 0);
		addressInput.setText(givenAddress);
	}


	private void initViews()
	{
		backLayout = (RelativeLayout) findViewById(R.id.rltBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("搜索地址");
		cityView = (TextView) findViewById(R.id.tvCity);
		addressInput = (EditText) findViewById(R.id.etSearchAddress);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		backLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}


	private void readIntent(Intent intent)
	{
		provinceName = intent.getStringExtra("provinceName");
		city = intent.getStringExtra("city");
		// A null name becomes empty; for example province "A" with a null city displays "A ".
		cityView.setText((provinceName == null ? "" : provinceName) + " " + (city == null ? "" : city));
	}


	/**
	 * AddressMapAct 的返回和搜索框以 CLEAR_TOP|SINGLE_TOP 回到本页
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Only province and city are re-read, so the typed text and the original coordinates stay
		// as they were.
		readIntent(intent);
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rltBack:
			finish();
			break;

		case R.id.btnConfirm:
		{
			String address = addressInput.getText().toString().trim();
			if (TextUtils.isEmpty(address))
			{
				ToastUtils.showStaticShortToast(this, "请输入详细地址");
				return;
			}
			Intent intent = new Intent(this, AddressMapAct.class);
			intent.putExtra("provinceName", provinceName);
			intent.putExtra("city", city);
			intent.putExtra("address", address);
			// Coordinates go along only when the trimmed text equals the original exactly; after
			// any edit, or with no original, they are omitted and the map must locate the address
			// by city and text.
			if (address.equals(givenAddress))
			{
				intent.putExtra("lng", lng);
				intent.putExtra("lat", lat);
			}
			startActivity(intent);
		}
			break;

		default:
			break;
		}
	}

}
