/*
 * Shows a bottom-sheet dialog with one product's details and a quantity picker that writes the
 * chosen amount into the shopping cart. The caller sets the goods id, and the shipping values used
 * for new cart entries, and then calls show. show reads the cart's current quantity and starts a
 * detail request through GoodsHttpUtils, which this dialog observes; update receives the response,
 * reveals the content and calls initData. initData binds the image pager, dots, text fields and
 * button handlers, all of which share the goodsDetail and count fields. The cart button saves,
 * removes or keeps the entry, notifies the optional listener and closes the dialog, which also
 * cancels the pending request.
 */
package com.obdera.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.act.App;
import com.obdera.bean.Address;
import com.obdera.act.SpaceImageDetailActivity;
import com.obdera.adapter.MyPagerAdapter;
import com.obdera.bean.GoodsDetail;
import com.obdera.bean.GoodsInCart;
import com.obdera.bean.entity.EGoodsDetail;
import com.obdera.data.CartManager;
import com.obdera.http.GoodsHttpUtils;
import com.obdera.util.AppUtils;
import com.obdera.util.GoodsCountUtils;
import com.obdera.util.NetUtils;
import com.obdera.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 商品详情
 * 
 */
public class GoodsDetailDialog extends Dialog implements
		ViewPager.OnPageChangeListener, Observer {
	/**
	 * Callback fired with the goods id whenever this dialog adds, updates or removes that item in
	 * the cart, so a list behind the dialog can refresh its count.
	 */
	public static interface OnGoodsCountChangedListener {
		public void onChanged(String goodsId);
	}

	private MyPagerAdapter pagerAdapter;
	Activity context;
	private TextView tvName;
	private TextView tvPrice;
	ViewPager vpImg;
	private LinearLayout lltDots;
	private TextView tvMarketName;
	private TextView tvDistance;
	private TextView tvInfo;
	private TextView tvStock;
	private TextView tvLimit;
	private TextView tvBuyStart;
	private ImageButton btnReduce;
	private ImageButton btnAdd;
	TextView tvNumber;
	private Button btnAddToCart;
	private GoodsHttpUtils goodsHttpUtils;
	private ProgressBar pbrLoading;
	private RelativeLayout rltViewPager;
	private LinearLayout lltMarket;
	private RelativeLayout rltMain;
	private LinearLayout lltDistance;
	/**
	 * Read only once, in initView, to show or hide the market block, so it must be given to the
	 * constructor rather than changed later.
	 */
	private boolean showMarket = true;
	private DisplayImageOptions options;
	/**
	 * These three shipping values are only copied into a GoodsInCart that is created here for an
	 * item not yet in the cart; set them before the user confirms.
	 */
	int deliveryRange;
	float carriage;
	float shippingFree;

	public void setShippingFree(float shippingFree) {
		this.shippingFree = shippingFree;
	}

	public void setCarriage(float carriage) {
		this.carriage = carriage;
	}

	public void setDeliveryRange(int deliveryRange) {
		this.deliveryRange = deliveryRange;
	}

	public GoodsDetailDialog(Activity context, boolean showMarket) {
		super(context, R.style.BottomDialog);
		this.context = context;
		this.showMarket = showMarket;
		this.goodsHttpUtils = new GoodsHttpUtils(context);
		// Registering as observer is what routes the detail response into update; without it the
		// dialog would stay on its loading spinner.
		this.goodsHttpUtils.addObserver(this);
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.goods_detail_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.goods_detail_default)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.goods_detail_default)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				// 设置图片以如何的编码方式显示
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				// 设置图片在下载前是否重置，复位
				.resetViewBeforeLoading(true)
				.build();
		initView();
	}

	public GoodsDetailDialog(Context context, int themeResId) {
		super(context, themeResId);

	}

	protected GoodsDetailDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}

	OnGoodsCountChangedListener onGoodsCountChangedListener;

	private void initView() {
		setContentView(R.layout.dialog_goods_detail);
		rltMain = (RelativeLayout) findViewById(R.id.rltMain);
		tvName = (TextView) findViewById(R.id.tvGoodsName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);

		rltViewPager = (RelativeLayout) findViewById(R.id.rltViewPager);
		vpImg = (ViewPager) findViewById(R.id.vpImg);
		// Touches on the pager's container, including the area around the pager, are handed to the
		// pager so a swipe there still turns the page.
		rltViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return vpImg.dispatchTouchEvent(event);
			}
		});

		ViewGroup.LayoutParams layoutParams = vpImg.getLayoutParams();
		// Pager height follows the screen width: on a 1080 px wide screen this gives 1080 *
		// 0.44444445 = 480 px.
		layoutParams.height = (int) (AppUtils.getScreenWidth(context) * 0.44444445f);
		vpImg.setLayoutParams(layoutParams);
		vpImg.setPageMargin(AppUtils.dp2px(context, 5));
		vpImg.setOnPageChangeListener(this);

		lltDots = (LinearLayout) findViewById(R.id.lltDots);
		lltMarket = (LinearLayout) findViewById(R.id.lltMarket);
		// GONE rather than INVISIBLE so the hidden market block takes no space in the layout.
		if (showMarket) {
			lltMarket.setVisibility(View.VISIBLE);
		} else {
			lltMarket.setVisibility(View.GONE);
		}

		tvMarketName = (TextView) findViewById(R.id.tvTitle);
		lltDistance = (LinearLayout) findViewById(R.id.lltDistance);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvStock = (TextView) findViewById(R.id.tvStock);
		tvLimit = (TextView) findViewById(R.id.tvLimit);
		tvBuyStart = (TextView) findViewById(R.id.tvBuyStart);
		btnReduce = (ImageButton) findViewById(R.id.btnReduce);
		btnAdd = (ImageButton) findViewById(R.id.btnAdd);
		tvNumber = (TextView) findViewById(R.id.tvNumber);
		btnAddToCart = (Button) findViewById(R.id.btnAddToCart);
		pbrLoading = (ProgressBar) findViewById(R.id.pbrLoading);
	}

	/** 商品ID */
	private String goodsId;

	/**
	 * 请求数据
	 */
	private void requestData() {
		// Content stays INVISIBLE until update gets a state-200 reply; on any failure only the
		// spinner is removed and the content remains hidden.
		rltMain.setVisibility(View.INVISIBLE);
		pbrLoading.setVisibility(View.VISIBLE);
		// Needs goodsId to be set first through setGoodsId, since show calls this right away.
		goodsHttpUtils.getGoodsDetail(goodsId);
	}

	/** 设置商品Id */
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setOnGoodsCountChangedListener(
			OnGoodsCountChangedListener onGoodsCountChangedListener) {
		this.onGoodsCountChangedListener = onGoodsCountChangedListener;
	}

	/**
	 * Quantity currently picked in the dialog; it is shown in tvNumber, checked by the add and
	 * cart handlers, and compared with the cart entry before saving.
	 */
	int count = 0;
	/**
	 * Filled by update from a successful response; every handler bound in initData reads it, so
	 * those handlers only exist once it is set.
	 */
	GoodsDetail goodsDetail;

	/**
	 * 初始化数据
	 */
	private void initData() {
		btnReduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going down from the minimum drops straight to zero: with a minimum of 3, count 5
				// becomes 4, but count 3 becomes 0.
				if (count > goodsDetail.getMinBuyCount()) {
					count--;
				} else {
					count = 0;
				}
				tvNumber.setText(String.valueOf(count));
			}
		});
		btnReduce.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				count = 0;
				tvNumber.setText(String.valueOf(count));
				// Returning false leaves the long press unconsumed, so the click handler may also
				// run on release; from 0 it keeps the count at 0 when the minimum is zero or more.
				return false;
			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The next value, count + 1, is validated first; a result of 2 shows the max-buy
				// warning, 1 shows the stock warning, and anything else accepts the step.
				int result = GoodsCountUtils.handleGoodsCount(count + 1,
						goodsDetail.getIfDistrGoods(), goodsDetail.getRemain(),
						goodsDetail.getMinBuyCount(),
						goodsDetail.getMaxBuyCount());
				if (result == 2) {
					ToastUtils.showBottomStaticShortToast(context,
							R.string.warning_max_buy_count);
				} else if (result == 1) {
					ToastUtils.showBottomStaticShortToast(context,
							R.string.warning_remain);
				} else {
					if (count == 0) {
						// From zero the count jumps to the minimum purchase, or to 1 when no
						// minimum is set: a minimum of 5 goes 0 to 5, a minimum of 0 goes 0 to 1.
						count = Math.max(goodsDetail.getMinBuyCount(), 1);
					} else {
						count++;
					}
					tvNumber.setText(String.valueOf(count));
				}
			}
		});
		btnAddToCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A count of zero means remove: an existing cart entry for this market and goods
				// is deleted and the listener told; otherwise a toast says nothing was added.
				if (count == 0) {
					if (CartManager.getInstance(context).getGoodsCount(
							goodsDetail.getMarketId(), goodsDetail.getId()) > 0) {
						CartManager.getInstance(context).deleteGoods(

						goodsDetail.getMarketId(), goodsDetail.getId());
						if (onGoodsCountChangedListener != null) {
							onGoodsCountChangedListener.onChanged(goodsDetail
									.getId());
						}

						ToastUtils.showShortToast(context, "已从购物车移除此商品");
					} else {
						ToastUtils.showShortToast(context, "未添加商品");
					}

				} else {
					// The full count is checked again here with the same result codes, since it
					// may have been set without passing through the add button.
					int result = GoodsCountUtils.handleGoodsCount(count,
							goodsDetail.getIfDistrGoods(),
							goodsDetail.getRemain(),
							goodsDetail.getMinBuyCount(),
							goodsDetail.getMaxBuyCount());
					if (result == 2) {
						ToastUtils.showStaticShortToast(context,
								R.string.warning_max_buy_count);
					} else if (result == 1) {
						ToastUtils.showStaticShortToast(context,
								R.string.warning_remain);
					} else {
						GoodsInCart goodsInCart = CartManager.getInstance(
								context).getGoods(goodsDetail.getMarketId(),
								goodsDetail.getId());
						// Only a goods not yet in the cart gets a new entry, built from the detail
						// plus the carriage, free-shipping and delivery-range values set on the
						// dialog.
						if (goodsInCart == null) {
							goodsInCart = new GoodsInCart();
							goodsInCart.setGoodsId(goodsDetail.getId());
							goodsInCart.setSpecification(goodsDetail
									.getSpecification());
							goodsInCart.setUnit(goodsDetail.getUnit());
							goodsInCart.setCostPrice(goodsDetail
									.getCostPrice());
							goodsInCart.setPrice(goodsDetail.getPrice());
							goodsInCart
									.setGoodsAvatar(goodsDetail.getAvatar());
							goodsInCart.setGoodsName(goodsDetail.getName());
							goodsInCart.setLat(goodsDetail.getLat());
							goodsInCart.setLng(goodsDetail.getLon());
							goodsInCart.setMarketAvatar(goodsDetail
									.getMarketAvatar());

							goodsInCart.setGoodsId(goodsDetail.getId());
							goodsInCart.setMarketId(goodsDetail.getMarketId());
							goodsInCart.setMarketName(goodsDetail
									.getMarketName());
							goodsInCart.setMaxBuyCount(goodsDetail
									.getMaxBuyCount());
							goodsInCart.setMinBuyCount(goodsDetail
									.getMinBuyCount());
							goodsInCart.setRemain(goodsDetail.getRemain());
							goodsInCart.setIfDistrGoods(goodsDetail
									.getIfDistrGoods());
							goodsInCart.setCarriage(carriage);
							goodsInCart.setShippingFree(shippingFree);
							goodsInCart.setDeliveryRange(deliveryRange);
							goodsInCart.setManageType(goodsDetail.getManageType());
						}
						// The toast reflects the earlier cart quantity: zero reads as an addition,
						// a different non-zero value as an update, and an equal value shows
						// nothing.
						if (goodsInCart.getCount() == 0) {
							ToastUtils.showShortToast(context, "添加成功");
						} else if (goodsInCart.getCount() != count) {
							ToastUtils.showShortToast(context, "更新成功");
						}
						// The cart is written and the listener called only when the quantity
						// really changed, so confirming an unchanged amount has no effect beyond
						// closing.
						if (count != goodsInCart.getCount()) {
							goodsInCart.setCount(count);
							CartManager.getInstance(context).addOrUpdateGoods(
									goodsInCart);
							if (onGoodsCountChangedListener != null) {
								onGoodsCountChangedListener.onChanged(goodsInCart.getGoodsId());
							}
						}
					}
				}
				// Reached on every path, including a rejected count, so the dialog closes after
				// any press of the cart button.
				GoodsDetailDialog.this.dismiss();
			}
		});

		// Each image URL gets one page view and one indicator dot, so page index and dot index
		// stay aligned for selectDot.
		int imageCount = goodsDetail.getImages().size();
		List<ImageView> img_zt = new ArrayList<ImageView>();
		if (imageCount > 0) {
			lltDots.removeAllViews();
			for (int i = 0; i < imageCount; i++) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ViewPager.LayoutParams params = new ViewPager.LayoutParams();
				params.width = (int) (AppUtils.getScreenWidth(context) * 0.44444445f);
				params.height = (int) (AppUtils.getScreenWidth(context) * 0.44444445f);
				imageView.setLayoutParams(params);
				ImageLoader.getInstance().displayImage(
						goodsDetail.getImages().get(i), imageView, options);
				final int position = i;
				// Opens the full-screen viewer with this image's URL, its index, and its on-screen
				// position and size; overridePendingTransition(0, 0) removes the system transition
				// so the viewer starts from the image's spot.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击图片进入大图浏览，从图片所在位置放大
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						Intent intent = new Intent(context, SpaceImageDetailActivity.class);
						intent.putExtra("images", goodsDetail.getImages().get(position));
						intent.putExtra("position", position);
						intent.putExtra("locationX", location[0]);
						intent.putExtra("locationY", location[1]);
						intent.putExtra("width", v.getWidth());
						intent.putExtra("height", v.getHeight());
						context.startActivity(intent);
						context.overridePendingTransition(0, 0);
					}
				});
				img_zt.add(imageView);
				ImageView dot = new ImageView(context);
				dot.setImageResource(R.drawable.dot_e);
				LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				dotLayoutParams.setMargins(AppUtils.dp2px(context, 2.5f), 0,
						AppUtils.dp2px(context, 2.5f), 0);
				dot.setLayoutParams(dotLayoutParams);
				lltDots.addView(dot);
			}
			// 选中
			selectDot(0);
			pagerAdapter = new MyPagerAdapter(context, img_zt);
			// A limit equal to the image count keeps every page alive instead of recreating views
			// while swiping.
			vpImg.setOffscreenPageLimit(imageCount);
			vpImg.setAdapter(pagerAdapter);
			pagerAdapter.notifyDataSetChanged();
			vpImg.setCurrentItem(0);
			vpImg.setVisibility(View.VISIBLE);
		} else {
			// 图片不存在
			lltDots.removeAllViews();
			vpImg.setVisibility(View.INVISIBLE);
		}
		// No images hides the whole pager block; a single image shows the pager but no dots, and
		// two or more show both.
		if (imageCount == 0) {
			rltViewPager.setVisibility(View.GONE);
		} else {
			rltViewPager.setVisibility(View.VISIBLE);
		}
		if (imageCount <= 1) {
			lltDots.setVisibility(View.GONE);
		} else {
			lltDots.setVisibility(View.VISIBLE);
		}

		tvName.setText(goodsDetail.getName());
		if (TextUtils.isEmpty(goodsDetail.getUnit())) {
			// Unit is appended when present, for example price 12.5 with unit kg gives "￥12.5/kg".
			tvPrice.setText("￥" + goodsDetail.getPrice());
		} else {
			tvPrice.setText("￥" + goodsDetail.getPrice() + "/"
					+ goodsDetail.getUnit());
		}
		if (TextUtils.isEmpty(goodsDetail.getDescription())) {
			tvInfo.setVisibility(View.GONE);
		} else {
			tvInfo.setVisibility(View.VISIBLE);
			tvInfo.setText(goodsDetail.getDescription());
		}

		tvMarketName.setText(goodsDetail.getMarketName());
		// Manage types 2 and 3 hide the distance row; other types show the distance from the
		// chosen address, or the device location, to the goods' coordinates.
		if(goodsDetail.getManageType() == 3 || goodsDetail.getManageType() == 2){
			lltDistance.setVisibility(View.GONE);
		}else{
			lltDistance.setVisibility(View.VISIBLE);
			// Until an address is chosen (MarketListAct, AddressSelectAct) the phone's position serves.
			Address address = App.getApp().getAddress() != null ? App.getApp().getAddress() : App.getApp().getLocation();
			tvDistance.setText(AppUtils.getDistance(
					goodsDetail.getLon(),
					goodsDetail.getLat(),
					address.getLongitude(),
					address.getLatitude())
					+ "km");
		}
		// A value of 1 marks goods shown with ample stock and no limit; otherwise the remaining
		// stock is shown, and a max-buy count of 0 is shown as no limit.
		if (goodsDetail.getIfDistrGoods() == 1) {
			tvStock.setText("充足");
			tvLimit.setText("不限");
		} else {
			tvStock.setText(String.valueOf(goodsDetail.getRemain()));
			if (goodsDetail.getMaxBuyCount() == 0) {
				tvLimit.setText("不限");
			} else {
				tvLimit.setText(String.valueOf(goodsDetail.getMaxBuyCount()));
			}
		}

		tvBuyStart.setText(String.valueOf(goodsDetail.getMinBuyCount()));
		// Starts from the quantity already in the cart for this goods id; only when that is zero
		// is a default chosen.
		count = CartManager.getInstance(context).getGoodsCountById(goodsId);

		if (count == 0) {
			if (goodsDetail.getIfDistrGoods() == 1) {
				count = goodsDetail.getMinBuyCount();
			} else {
				// Without the ample-stock flag, the minimum is used only if stock covers it:
				// minimum 2 with 1 remaining leaves the count at 0.
				if (goodsDetail.getMinBuyCount() <= goodsDetail.getRemain()) {
					count = goodsDetail.getMinBuyCount();
				}
			}
		}
		tvNumber.setText(String.valueOf(count));
	}

	/**
	 * Highlights the dot at the given index and resets all others, so exactly one dot is marked
	 * when the index is in range.
	 */
	private void selectDot(int postion) {
		int count = lltDots.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView imageView = (ImageView) lltDots.getChildAt(i);
			if (i == postion) {
				imageView.setImageResource(R.drawable.dot_f);
			} else {
				imageView.setImageResource(R.drawable.dot_e);
			}
		}
	}

	@Override
	public void show() {
		super.show();
		// Shows the cart quantity at once while the request runs; initData later recomputes it and
		// may swap in the minimum purchase.
		count = CartManager.getInstance(context).getGoodsCountById(goodsId);
		tvNumber.setText(String.valueOf(count));
		requestData();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Cancels the pending detail request through the helper after the dialog is closed.
		goodsHttpUtils.cancelRequest();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// 重绘
		if (rltViewPager != null) {
			// Redraws the pager container on every scroll step while a page is being dragged.
			rltViewPager.invalidate();
		}
	}

	@Override
	public void onPageSelected(int postion) {
		selectDot(postion);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void update(Observable observable, Object data) {
		pbrLoading.setVisibility(View.GONE);
		EGoodsDetail response = (EGoodsDetail) data;
		// A null response means the request gave no result; the toast then tells a failed request
		// apart from a missing network connection.
		if (response == null) {
			if (NetUtils.isConnect(context)) {
				ToastUtils.showShortToast(context, R.string.http_get_failed);
			} else {
				ToastUtils.showShortToast(context, R.string.http_net_error);
			}
		} else {
			// Only state 200 fills the dialog; any other state shows the server's message and
			// leaves the content hidden.
			if (response.getState() == 200) {
				rltMain.setVisibility(View.VISIBLE);
				goodsDetail = response.getResult().getGoods();
				initData();
			} else {
				ToastUtils.showShortToast(context, response.getMessage());
			}
		}
	}

}
