/*
 * Collects and submits a delivery address, either as a new entry or as an edit of the Address
 * passed in the intent. One mutable Address object holds all form state. The province/city dialog,
 * onNewIntent (the detail text and coordinates picked on the map) and save() each fill in parts of
 * it. save() and delete() send requests through AddressHttpUtil, and the replies come back through
 * update, keyed by bundle type 2, 3 or 4. On success the local AddressDao is brought in line, and
 * back() closes the page, first forwarding the saved address to BalanceAct when opened for
 * selection.
 */
package com.obdera.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.act.LoginAct.LoginListener;
import com.obdera.bean.Address;
import com.obdera.bean.City;
import com.obdera.bean.Province;
import com.obdera.bean.entity.EAddAddress;
import com.obdera.bean.entity.Entity;
import com.obdera.db.dao.AddressDao;
import com.obdera.http.AddressHttpUtil;
import com.obdera.util.AppUtils;
import com.obdera.util.ToastUtils;
import com.obdera.view.AddressSearchDialog;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 新增/编辑收货地址
 * action 为 "add" 或 "edit"（edit 时 address 为要编辑的 Address）；from 为 "select" 时保存后把新地址带回下单页。
 * 详细地址经 AddressSearchAct → AddressMapAct 选取，确认后以 lng、lat、address(String) 经 onNewIntent 返回本页。
 */
public class AddOrEditAddressAct extends BaseAct implements View.OnClickListener, Observer
{
	private RelativeLayout backLayout;
	private TextView titleView;
	private TextView actionView;
	private EditText receiverInput;
	private EditText telInput;
	private RelativeLayout areaLayout;
	private TextView areaView;
	private RelativeLayout detailAddressLayout;
	private TextView detailAddressView;
	private CheckBox defaultCheck;
	private Button saveButton;

	/**
	 * Only "edit" shows the delete action and sends editAddress; any other value, including null,
	 * runs the add path.
	 */
	private String action;
	/**
	 * Only "select" makes back() forward the saved address to BalanceAct.
	 */
	private String from;
	/**
	 * The single object read and written by the form, the area dialog, onNewIntent, save() and the
	 * update handlers.
	 */
	Address address;

	private AddressHttpUtil httpUtil;
	private AddressDao addressDao;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_or_edit_address);

		action = getIntent().getStringExtra("action");
		from = getIntent().getStringExtra("from");
		if ("edit".equals(action))
		{
			// Edit mode requires the "address" extra, because showAddress reads from this object
			// right after initViews.
			address = (Address) getIntent().getSerializableExtra("address");
		}
		else
		{
			address = new Address();
		}

		httpUtil = new AddressHttpUtil(this);
		// The observer is registered before any request is sent, so update receives every reply
		// from this helper.
		httpUtil.addObserver(this);
		addressDao = new AddressDao(this);

		// initViews must come first, because showAddress writes into the views it looks up.
		initViews();
		showAddress();
	}


	private void initViews()
	{
		backLayout = (RelativeLayout) findViewById(R.id.rltBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		actionView = (TextView) findViewById(R.id.tvAction);
		receiverInput = (EditText) findViewById(R.id.etReceiver);
		telInput = (EditText) findViewById(R.id.etTel);
		areaLayout = (RelativeLayout) findViewById(R.id.rltArea);
		areaView = (TextView) findViewById(R.id.tvArea);
		detailAddressLayout = (RelativeLayout) findViewById(R.id.rltDetailAddress);
		detailAddressView = (TextView) findViewById(R.id.tvDetailAddress);
		defaultCheck = (CheckBox) findViewById(R.id.cbDefault);
		saveButton = (Button) findViewById(R.id.btnSave);

		if ("edit".equals(action))
		{
			titleView.setText("编辑地址");
			actionView.setText("删除");
			actionView.setVisibility(View.VISIBLE);
		}
		else
		{
			titleView.setText("新增地址");
			actionView.setVisibility(View.GONE);
		}

		backLayout.setOnClickListener(this);
		actionView.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		detailAddressLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}


	/**
	 * 把地址显示到表单
	 */
	private void showAddress()
	{
		receiverInput.setText(address.getReceiver());
		telInput.setText(address.getTelephone());
		showArea();
		detailAddressView.setText(address.getDetailAddress());
		// Ticked only when addressType is exactly 1; null or any other value leaves the box clear.
		defaultCheck.setChecked(address.getAddressType() != null && address.getAddressType().intValue() == 1);
	}


	private void showArea()
	{
		// With no province the area text is empty even if a city is set. Otherwise it reads
		// "province city"; for example province "A" with a null city gives "A ".
		if (TextUtils.isEmpty(address.getProvinceName()))
		{
			areaView.setText("");
		}
		else
		{
			areaView.setText(address.getProvinceName() + " "
					+ (address.getCityName() == null ? "" : address.getCityName()));
		}
	}


	/**
	 * 地图选点确认后返回（AddressMapAct 以 CLEAR_TOP|SINGLE_TOP 启动本页）
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Here "address" is the detail address String typed in AddressSearchAct, not an Address.
		address.setDetailAddress(intent.getStringExtra("address"));
		// Missing extras default to 0, and a 0 on either axis marks the address as not located;
		// for example lng 0 with lat 30 gives located false.
		address.setLongitude(intent.getDoubleExtra("lng", 0));
		address.setLatitude(intent.getDoubleExtra("lat", 0));
		address.setLocated(address.getLongitude() != 0 && address.getLatitude() != 0);
		detailAddressView.setText(address.getDetailAddress());
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rltBack:
			finish();
			break;

		case R.id.tvAction:
			showDeleteDialog();
			break;

		case R.id.rltArea:
		{
			// 省市选择
			AddressSearchDialog dialog = new AddressSearchDialog(this, address);
			dialog.setOnAddressSelectedListener(new AddressSearchDialog.OnAddressSelectedListener()
			{
				@Override
				public void onSelected(Province province, City city)
				{
					address.setProvince(province.getCode());
					address.setProvinceName(province.getName());
					// Choosing a province without a city stores city code 0 and an empty name.
					address.setCity(city == null ? 0 : city.getCode());
					address.setCityName(city == null ? "" : city.getName());
					// city.db holds no counties, so a county chosen before no longer fits.
					address.setCounty(0);
					address.setCountyName(null);
					showArea();
				}
			});
			dialog.show();
		}
			break;

		case R.id.rltDetailAddress:
		{
			// 搜索详细地址，再到地图上选点
			Intent intent = new Intent(this, AddressSearchAct.class);
			// The current values are passed so the search page can prefill the text and reuse
			// these coordinates if the text is left unchanged.
			intent.putExtra("provinceName", address.getProvinceName());
			intent.putExtra("city", address.getCityName());
			intent.putExtra("address", address.getDetailAddress());
			intent.putExtra("lng", address.getLongitude());
			intent.putExtra("lat", address.getLatitude());
			startActivity(intent);
		}
			break;

		case R.id.btnSave:
			save();
			break;

		default:
			break;
		}
	}


	/**
	 * 保存地址
	 */
	final void save()
	{
		// The checks run in order and the first failure shows a toast and stops: receiver
		// non-empty, phone valid as mobile or landline, province code non-zero, detail address
		// non-empty. The city is not checked.
		String receiver = receiverInput.getText().toString().trim();
		String tel = telInput.getText().toString().trim();
		if (TextUtils.isEmpty(receiver))
		{
			ToastUtils.showStaticShortToast(this, "请输入收货人姓名");
			receiverInput.requestFocus();
			return;
		}
		if (!AppUtils.isMobileNO(tel) && !AppUtils.isTelNO(tel))
		{
			ToastUtils.showStaticShortToast(this, "请输入正确的联系电话");
			telInput.requestFocus();
			return;
		}
		if (address.getProvince() == 0)
		{
			ToastUtils.showStaticShortToast(this, "请选择所在地区");
			return;
		}
		if (TextUtils.isEmpty(address.getDetailAddress()))
		{
			ToastUtils.showStaticShortToast(this, "请选择详细地址");
			return;
		}
		// Form values are written into address only after every check passes, so a rejected save
		// leaves it as it was.
		address.setReceiver(receiver);
		address.setTelephone(tel);
		// 1 marks the default address and 0 any other; showAddress reads it back the same way.
		address.setAddressType(defaultCheck.isChecked() ? 1 : 0);

		// The progress dialog is dismissed at the top of update, whatever the reply.
		progressDialog.setMessage("请稍候…");
		progressDialog.show();
		// Edit sends the existing id, while add sends none and relies on the address returned in
		// the reply.
		if ("edit".equals(action))
		{
			httpUtil.editAddress(address.getId(), address.getAddressType(), tel, address.getProvince(),
					address.getCity(), address.getCounty(), address.getDetailAddress(), receiver,
					address.getLongitude(), address.getLatitude());
		}
		else
		{
			httpUtil.addAddress(address.getAddressType(), tel, address.getProvince(),
					address.getCity(), address.getCounty(), address.getDetailAddress(), receiver,
					address.getLongitude(), address.getLatitude());
		}
	}


	private void showDeleteDialog()
	{
		// Confirmation sheet: the left button only closes it, and the right button closes it and
		// then calls delete().
		final Dialog dialog = new Dialog(this, R.style.BottomDialog);
		View view = View.inflate(this, R.layout.dialog_normal, null);
		TextView row1 = (TextView) view.findViewById(R.id.tvRow1);
		TextView row2 = (TextView) view.findViewById(R.id.tvRow2);
		row1.setText("您确定要删除此地址吗？");
		row2.setVisibility(View.GONE);
		Button left = (Button) view.findViewById(R.id.btnLeft);
		Button right = (Button) view.findViewById(R.id.btnRight);
		left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				delete();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}


	final void delete()
	{
		progressDialog.setMessage("请稍候…");
		progressDialog.show();
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(address.getId());
		// The request takes a list of ids, so this single id is wrapped in a one-element list; its
		// reply arrives as type 4.
		httpUtil.deleteAddress(ids);
	}


	/**
	 * 保存后回到打开本页的界面；从下单页来的，把地址交给 BalanceAct（onNewIntent 读取 address）
	 */
	private void back(Address saved)
	{
		if ("select".equals(from))
		{
			Intent intent = new Intent(this, BalanceAct.class);
			intent.putExtra("address", saved);
			// With CLEAR_TOP and SINGLE_TOP, an existing BalanceAct in the task is brought to the
			// front and receives the address in onNewIntent instead of being recreated.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		// Runs on both paths, so this page closes whether or not it forwarded the address.
		finish();
	}


	@Override
	public void update(Observable observable, Object data)
	{
		progressDialog.dismiss();
		Bundle bundle = (Bundle) data;
		int type = bundle.getInt("type");
		// Types 2, 3 and 4 answer add, edit and delete; any other type only dismisses the progress
		// dialog.
		if (type == 2) // 添加
		{
			EAddAddress result = (EAddAddress) bundle.getSerializable("result");
			if (result != null && result.getState() == 200)
			{
				// The address taken from the server reply, not the form's object, is the one
				// stored locally and passed back.
				Address saved = result.getResult().getDeliveryAddress();
				addressDao.insertAddr(saved);
				ToastUtils.showStaticShortToast(this, "地址已保存");
				back(saved);
			}
			else
			{
				// A failed or null reply goes to handleFailedResult. Its onSuccess runs save()
				// again, which re-reads and revalidates the form.
				handleFailedResult(result, new LoginListener()
				{
					@Override
					public void onSuccess()
					{
						save();
					}
				});
			}
		}
		else if (type == 3) // 修改
		{
			Entity result = (Entity) bundle.getSerializable("result");
			if (result != null && result.getState() == 200)
			{
				// The local copy is updated if AddressDao already holds this address, and inserted
				// otherwise.
				if (addressDao.isAdded(address))
				{
					addressDao.updateAddr(address);
				}
				else
				{
					addressDao.insertAddr(address);
				}
				ToastUtils.showStaticShortToast(this, "地址已保存");
				back(address);
			}
			else
			{
				handleFailedResult(result, new LoginListener()
				{
					@Override
					public void onSuccess()
					{
						save();
					}
				});
			}
		}
		else if (type == 4) // 删除
		{
			Entity result = (Entity) bundle.getSerializable("result");
			if (result != null && result.getState() == 200)
			{
				ToastUtils.showStaticShortToast(this, "地址已删除");
				// On a successful delete the page just closes; AddressDao is not changed here.
				finish();
			}
			else
			{
				handleFailedResult(result, new LoginListener()
				{
					@Override
					public void onSuccess()
					{
						delete();
					}
				});
			}
		}
	}

}
