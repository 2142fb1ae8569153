/*
 * Shows one market's storefront: a category column, a paged goods list with pull-to-refresh and
 * scroll-to-end loading, a search box, a bottom cart bar that slides open a list of this market's
 * cart goods, and a popup with hours, phone and a favourite toggle. Both HTTP helpers report to
 * update(), which dismisses the progress dialog and dispatches on the observable's class and the
 * bundle's "type". Category taps, search, refresh and load-more share the goods list and pick
 * goodsPage or searchPage by listMode. Cart totals come from CartManager in refreshCartState. The
 * cart panel animation flips cartState when it ends, and lastClickTime and
 * popGoodsAdapter.removing make taps during it do nothing.
 */
package com.obdera.act;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdera.R;
import com.obdera.act.LoginAct.LoginListener;
import com.obdera.adapter.GoodsListAdapter;
import com.obdera.adapter.GoodsTypeAdapter;
import com.obdera.adapter.PopGoodsAdapter;
import com.obdera.bean.GoodsInCart;
import com.obdera.bean.GoodsInMarket;
import com.obdera.bean.GoodsType;
import com.obdera.bean.MarketInfo;
import com.obdera.bean.entity.EGoodsInMarket;
import com.obdera.bean.entity.EMarketIndex;
import com.obdera.bean.entity.Entity;
import com.obdera.data.CartManager;
import com.obdera.http.GoodsHttpUtils;
import com.obdera.http.MarketHttpUtils;
import com.obdera.util.AppUtils;
import com.obdera.util.EmptyLayout;
import com.obdera.util.ListViewNoContentLayout;
import com.obdera.util.TimeUtil;
import com.obdera.util.ToastUtils;
import com.obdera.view.GoodsDetailDialog;
import com.obdera.view.GoodsDetailDialog.OnGoodsCountChangedListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the click listener for the views registered in initViews, the refresh listener of the
 * goods list, and the observer of both HTTP helpers.
 */
public class MarketIndexAct extends BaseAct implements OnClickListener,
		OnRefreshListener, Observer {

	FrameLayout contentFrame;
	/**
	 * Read from the "marketId" intent extra; every request and every per-market CartManager query
	 * is keyed by it.
	 */
	String marketId;
	private String marketName;
	/**
	 * Null until the first successful index result reaches showMarketIndex, the only place it is
	 * assigned; the search and refresh paths test it to decide whether to request the index again.
	 */
	private MarketInfo marketInfo;

	private RelativeLayout backLayout;
	RelativeLayout mainLayout;
	private TextView titleView;
	private ImageView funcIcon;
	private ImageView cartIcon;

	private LinearLayout bottomBar;
	RelativeLayout cartBar;
	TextView cartNumberView;
	TextView priceView;
	private TextView freeShippingView;
	private Button balanceButton;
	View translucentMask;
	RelativeLayout cartGoodsLayout;
	private ListView cartGoodsList;
	/**
	 * Backing list of popGoodsAdapter; showCartPanel refills it from CartManager each time the
	 * panel opens.
	 */
	private List<GoodsInCart> cartGoods;
	PopGoodsAdapter popGoodsAdapter;
	/** 本页面商品数量总计 */
	private int cartCount;

	/**
	 * A new popup is built on every open in showMarketInfoPopup, and onClick checks isShowing to
	 * toggle it.
	 */
	PopupWindow infoPopup;
	private TextView timeView;
	TextView telView;
	private TextView deliveryRangeView;
	private TextView notificationView;
	private LinearLayout telLayout;
	private ImageView starIcon;
	private View popLine;
	private ImageButton callButton;

	private ListView typeList;
	private GoodsTypeAdapter typeAdapter;
	List<GoodsType> types;
	/**
	 * Stays null until a category row is tapped or an empty search resets it; loadGoods passes it
	 * unchanged to getGoods.
	 */
	String typeId;

	PullToRefreshListView goodsListView;
	/**
	 * The single list shared with goodsAdapter: page 1 of a result replaces its contents, later
	 * pages are appended.
	 */
	List<GoodsInMarket> goods;
	GoodsListAdapter goodsAdapter;
	/**
	 * Attached as a list footer only while a load-more request is pending; update and onRefresh
	 * hide and detach it.
	 */
	RelativeLayout footerLoadMore;

	EditText searchEdit;
	private Button searchButton;
	/** 商品列表 or 搜索页 */
	int listMode = 1;
	private String searchKeyword;
	/**
	 * 1 means favourited; any other value shows the empty star, and a tap then adds the favourite.
	 */
	int favouriteState = 2;

	/**
	 * Page counters start at 1; loadNextPage raises them before requesting, and update lowers them
	 * again if that page fails.
	 */
	int goodsPage = 1;
	private int searchPage = 1;
	/**
	 * Set when a response carries fewer than 10 goods, which stops the scroll listener from asking
	 * for more; search and refresh clear it.
	 */
	boolean noMoreData;

	private ImageView girlImage;
	private TextView businessStatusView;
	private TextView telNoView;
	private ImageButton callTopButton;

	/** 购物栏打开 */
	private final int stateExpanded = 1;
	/** 购物栏关闭 */
	private final int stateCollapsed = 2;
	/**
	 * Changed only in animateCart's end callback, so while an animation runs it still names the
	 * state being left.
	 */
	int cartState = stateCollapsed;

	ValueAnimator cartAnimator;
	/** 购物清单展开高度 */
	int cartHeight;
	/**
	 * Once onAnimationStart records an offset, this stays true for every later cart animation.
	 */
	boolean cartOffsetSet;
	/** 点击时记录的购物清单位置 */
	int[] cartPos = new int[2];
	/** 记录的位置 - 购物清单当前位置 */
	int cartOffset;
	/**
	 * Set to -1 when a cart animation ends, so the next tap always passes the 100 ms and 200 ms
	 * gaps checked in onClick.
	 */
	long lastClickTime = -1;

	private MarketHttpUtils marketHttp;
	GoodsHttpUtils goodsHttp;

	/** 网络请求挂起状态 */
	int loadState = 3;
	/**
	 * True while a load-more or a refresh is pending; it blocks a second load-more, and update
	 * resets it.
	 */
	boolean loadingMore;
	/** 动画进行时 */
	boolean animating;

	/**
	 * Flipped on each favourite success; when true, leaving the page sets result code 110.
	 */
	private boolean cartChanged;
	private EmptyLayout emptyLayout;
	private GoodsDetailDialog goodsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_market_index);
		marketId = getIntent().getStringExtra("marketId");
		marketName = getIntent().getStringExtra("marketName");

		marketHttp = new MarketHttpUtils(this);
		// The observers are registered before loadMarketIndex sends the first request, so its
		// result reaches update.
		marketHttp.addObserver(this);
		goodsHttp = new GoodsHttpUtils(this);
		goodsHttp.addObserver(this);

		initViews();

		loadMarketIndex();

		// Built after initViews because it wraps the list view created there.
		emptyLayout = new EmptyLayout(this,
				(ListView) goodsListView.getRefreshableView());
	}

	private void initViews() {
		mainLayout = (RelativeLayout) findViewById(R.id.rltMain);
		backLayout = (RelativeLayout) findViewById(R.id.rltBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(marketName);
		funcIcon = (ImageView) findViewById(R.id.ivFunc);

		cartIcon = (ImageView) findViewById(R.id.ivCart);
		contentFrame = (FrameLayout) findViewById(R.id.fltMarket);

		funcIcon.setOnClickListener(this);

		girlImage = (ImageView) findViewById(R.id.ivGirl);
		businessStatusView = (TextView) findViewById(R.id.tvBusinessStatus);
		telNoView = (TextView) findViewById(R.id.tvTelNo);
		callTopButton = (ImageButton) findViewById(R.id.butCallTop);
		callTopButton.setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.etSearch);
		searchButton = (Button) findViewById(R.id.btnSearchGoods);
		searchButton.setOnClickListener(this);

		typeList = (ListView) findViewById(R.id.lvType);
		types = new ArrayList<GoodsType>();
		typeAdapter = new GoodsTypeAdapter(this, types);
		typeList.setAdapter(typeAdapter);
		typeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// 切换到列表模式
				listMode = 1;
				AppUtils.hideImm(MarketIndexAct.this, view.getWindowToken());
				searchEdit.setText("");
				searchEdit.clearFocus();
				goodsPage = 1;
				noMoreData = false;
				// Row 0 is the "全部" entry from showMarketIndex, which gets only a name, so tapping
				// it sends whatever id a fresh GoodsType holds.
				typeId = types.get(position).getId();
				progressDialog.setMessage("请求中，请稍候…");
				progressDialog.show();
				loadGoods();
			}

		});

		goodsListView = (PullToRefreshListView) findViewById(R.id.lvGoods);
		// Only pull-down refresh is enabled; bottom paging is driven by the scroll listener below.
		goodsListView.setMode(Mode.PULL_FROM_START);
		goodsListView.setOnRefreshListener(this);
		((ListView) goodsListView.getRefreshableView()).setPadding(0, 0, 0,
				AppUtils.dp2px(this, 5.0f));
		goodsListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		// Inflated against the list to get its layout params but not attached; the scroll listener
		// adds it as a footer when paging starts.
		footerLoadMore = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.footer_load_more,
				(ViewGroup) goodsListView.getRefreshableView(), false);
		footerLoadMore.setVisibility(View.GONE);
		goods = new ArrayList<GoodsInMarket>();
		goodsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				// Looks the goods up by row id rather than position, so the result depends on
				// GoodsListAdapter's getItemId.
				showGoodsDetail(goods.get((int) id).getId());
			}

		});
		goodsListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last visible row reaches the goods count, e.g. 20 goods with rows
				// 12 to 19 visible gives 12 + 8 = 20.
				if (firstVisibleItem + visibleItemCount == goods.size()) {
					if (goods.size() >= 10) {
						// loadState is 1 while a load-more is pending, 2 while a pull refresh is
						// pending and 3 when idle. A pending refresh is cancelled so the load-more
						// replaces it, after the pages of 10 the list still holds.
						if (loadState == 2) {
							goodsHttp.cancelRequestHandle();
							if (listMode == 1) {
								// Rounds up to the pages already held: 25 goods gives (25 + 9) /
								// 10 = 3, so loadNextPage then asks for page 4; 20 goods gives 2,
								// then page 3.
								goodsPage = (goods.size() + 9) / 10;
							} else {
								searchPage = (goods.size() + 9) / 10;
							}
							if (goodsListView.isRefreshing()) {
								goodsListView.onRefreshComplete();
							}
							loadingMore = false;
						}
						// A zero visibleItemCount happens before the list is laid out, and without
						// this check that pass would start a request.
						if (!noMoreData && !loadingMore
								&& visibleItemCount != 0) {
							loadingMore = true;
							((ListView) goodsListView.getRefreshableView())
									.addFooterView(footerLoadMore);
							footerLoadMore.setVisibility(View.VISIBLE);
							loadNextPage();
							// Marks a load-more as pending, so a later onRefresh cancels it and
							// drops the footer.
							loadState = 1;
						}
					}
				}
			}
		});

		backLayout.setOnClickListener(this);

		bottomBar = (LinearLayout) findViewById(R.id.lltBottom);
		cartBar = (RelativeLayout) findViewById(R.id.rltCart);
		cartNumberView = (TextView) findViewById(R.id.tvCartNumber);
		priceView = (TextView) findViewById(R.id.tvPrice);
		freeShippingView = (TextView) findViewById(R.id.tvFree);
		balanceButton = (Button) findViewById(R.id.btnBalance);
		bottomBar.setOnClickListener(this);
		balanceButton.setOnClickListener(this);

		translucentMask = findViewById(R.id.vTranslucent);
		translucentMask.setOnClickListener(this);
		cartBar.setOnClickListener(this);
		cartGoodsLayout = (RelativeLayout) findViewById(R.id.rltCartGoods);
		cartGoodsList = (ListView) findViewById(R.id.lvCartGoods);

		cartGoods = new ArrayList<GoodsInCart>();
		popGoodsAdapter = new PopGoodsAdapter(this, cartGoods);
		cartGoodsList.setAdapter(popGoodsAdapter);
		popGoodsAdapter
				.setOnChangeListener(new PopGoodsAdapter.OnChangeListener() {

					@Override
					public void onChange() {
						// A count change in the cart panel alters totals and the rows' counts, so
						// both the bar and the goods list are redrawn.
						refreshCartState();
						if (goodsAdapter != null) {
							goodsAdapter.notifyDataSetChanged();
						}
					}
				});

	}

	/** 绑定GoodsListAdapter */
	private void bindGoodsAdapter() {
		// The adapter reports a count change with the tapped row's position when goods were added
		// and null when removed; either way the cart bar is refreshed after the label animation
		// starts.
		goodsAdapter.setOnChangeListener(new GoodsListAdapter.OnChangeListener() {

			@Override
			public void onCountChange(int[] pos, float lastPrice, int[] offset) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (pos != null) {
					int[] carPos = new int[2];
					cartNumberView.getLocationOnScreen(carPos);
					TextView priceTextView = new TextView(MarketIndexAct.this);
					// Float concatenation prints the raw value, e.g. 3.5f shows as "3.5".
					priceTextView.setText(lastPrice + "");
					priceTextView.setTextColor(getResources().getColor(
							R.color.color_52585d));
					priceTextView.setLayoutParams(params);
					// The price label flies from the tapped row (pos) to the cart count badge
					// (carPos).
					parabola(priceTextView, cartNumberView, pos, carPos, offset);
				} else {
					int[] priPos = new int[2];
					priceView.getLocationOnScreen(priPos);
					TextView priceTextView = new TextView(MarketIndexAct.this);
					priceTextView.setText("-" + lastPrice);
					priceTextView.setTextColor(getResources().getColor(
							R.color.color_ea3632));
					priceTextView.setLayoutParams(params);
					// On a decrease a red "-price" label rises from the price view instead.
					animateCountDown(priceTextView, priPos, priceView);
				}
				refreshCartState();
			}
		});
	}

	/** 展示请求得到的本超市视图 */
	private void showMarketIndex(EMarketIndex marketIndex) {
		marketInfo = marketIndex.getResult().getMarket();
		// The adapter is built once and keeps a reference to goods, so later results only need
		// notifyDataSetChanged; showEmptyState nulls it, and the next non-empty result builds a
		// new one.
		if (goodsAdapter == null) {
			goodsAdapter = new GoodsListAdapter(this, marketInfo, goods);
			goodsListView.setAdapter(goodsAdapter);
			bindGoodsAdapter();
		}
		types.clear();
		// Prepends a synthetic "全部" row at index 0 and checks it, so the list starts on all
		// categories.
		GoodsType allType = new GoodsType();
		allType.setName("全部");
		types.add(allType);
		types.addAll(marketIndex.getResult().getGoodsType());
		typeAdapter.notifyDataSetChanged();
		typeList.setItemChecked(0, true);
		goods.clear();
		goods.addAll(marketIndex.getResult().getGoodsList());
		goodsAdapter.notifyDataSetChanged();
		if (marketInfo != null) {
			// Business state 1 is treated as open and 2 as closed; any other value leaves the
			// image and status text as they were.
			if (marketInfo.getBusinessState() == 1) {
				girlImage.setImageResource(R.drawable.girl_on);
				if (marketInfo.getManageType() == 2) {
					// 买团商家
					businessStatusView.setText(getResources().getText(
							R.string.market_maituan_tip));
					businessStatusView.setTextColor(getResources().getColor(
							R.color.color_45a9fd));
				} else {
					// 自营商家
					businessStatusView.setText(getResources().getString(
							R.string.market_status_open));
					businessStatusView.setTextColor(getResources().getColor(
							R.color.color_a5a9ad));
				}
			} else if (marketInfo.getBusinessState() == 2) {
				girlImage.setImageResource(R.drawable.girl_off);
				businessStatusView.setText(getResources().getString(
						R.string.market_status_close));
			}
			telNoView.setText(marketInfo.getContactTel());
			freeShippingView.setText("累计满"
					+ AppUtils.convertFloat(marketInfo.getShippingFree())
					+ "元免配送费");

			// The server's value replaces the default of 2, and the popup's star and the favourite
			// toggle read it.
			favouriteState = marketInfo.getFavouriteState();

		}
	}

	final void animateCountDown(final View target, final int[] startPos,
			final TextView view) {
		// Starts one view-width right of the price view and one and a half heights above it: width
		// 60, height 40 at (100, 800) starts at (160, 740).
		ViewHelper.setX(target, startPos[0] + view.getWidth());
		ViewHelper.setY(target, startPos[1] - view.getHeight() * 3 / 2);
		// 需要添加于包含购物清单弹出框的视图中
		// 动画移动区域与弹出框视图重合时，在弹出框视图之上
		contentFrame.addView(target);
		ValueAnimator animator = new ValueAnimator();
		animator.setDuration(800);
		// The single object value only gives the animator something to run; the evaluator ignores
		// start and end and computes the point itself.
		animator.setObjectValues(new PointF(0, 0));
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		// One PointF is reused for every frame, so each evaluation overwrites it rather than
		// allocating.
		final PointF point = new PointF();
		animator.setEvaluator(new TypeEvaluator<PointF>() {

			@Override
			public PointF evaluate(float fraction, PointF startValue,
					PointF endValue) {
				point.x = startPos[0] + view.getWidth();
				// Over 800 ms the label rises 100 px, e.g. from y 740 to 640, while the update
				// listener fades alpha from 1 to 0.
				point.y = startPos[1] - view.getHeight() * 3 / 2 - 100
						* fraction;
				return point;
			}
		});
		animator.start();
		animator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				PointF point = (PointF) animator.getAnimatedValue();
				float fraction = animator.getAnimatedFraction();
				ViewHelper.setAlpha(target, 1 - fraction);
				ViewHelper.setX(target, point.x);
				ViewHelper.setY(target, point.y);
			}
		});
		animator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// The label is removed from contentFrame when done, so repeated taps do not pile
				// up views.
				target.setVisibility(View.GONE);
				target.clearAnimation();
				contentFrame.removeView(target);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
	}

	/** 抛物线坐标转换计算 */
	public void parabola(final TextView target, final View view,
			final int[] startPos, final int[] pos, final int[] offset) {
		// Start point is the tapped row's position nudged by a quarter of offset x and up by a
		// third of offset y.
		ViewHelper.setX(target, startPos[0] + offset[0] / 4);
		ViewHelper.setY(target, startPos[1] - offset[1] / 3);
		contentFrame.addView(target);
		ValueAnimator animator = new ValueAnimator();
		animator.setDuration(800);
		animator.setObjectValues(new PointF(0, 0));
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		final PointF point = new PointF();
		animator.setEvaluator(new TypeEvaluator<PointF>() {

			@Override
			public PointF evaluate(float fraction, PointF startValue,
					PointF endValue) {
				// Weights the end point by fraction squared and the start by 1 - fraction, which
				// bends the path: start x 100, end x 500 at fraction 0.5 gives 500 * 0.25 + 100 *
				// 0.5 = 175; at 0 and 1 it is exactly start and end.
				point.x = (pos[0] - view.getWidth()) * fraction * fraction
						+ (startPos[0] + offset[0] / 4) * (1 - fraction);
				// The end point is the badge's screen position less its own width and height.
				point.y = (pos[1] - view.getHeight()) * fraction * fraction
						+ (startPos[1] - offset[1] / 3) * (1 - fraction);
				return point;
			}
		});
		animator.start();
		animator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				PointF point = (PointF) animator.getAnimatedValue();
				ViewHelper.setX(target, point.x);
				ViewHelper.setY(target, point.y);
			}
		});
		animator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				target.setVisibility(View.GONE);
				target.clearAnimation();
				contentFrame.removeView(target);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
	}

	/** 更新收藏图标 */
	private void updateFavouriteIcon() {
		// starIcon belongs to the info popup and is assigned only in showMarketInfoPopup.
		if (favouriteState == 1) {
			starIcon.setBackgroundResource(R.drawable.star_f);
		} else {
			starIcon.setBackgroundResource(R.drawable.star_e);
		}
	}

	private void showGoodsDetail(String goodsId) {
		// The dialog is created and sized once, full screen width, anchored to the bottom; each
		// call only refreshes the market fields, the goods id and the listener.
		if (goodsDialog == null) {
			goodsDialog = new GoodsDetailDialog(this, true);
			Window win = goodsDialog.getWindow();
			WindowManager.LayoutParams params = win.getAttributes();
			params.width = AppUtils.getScreenWidth(this);
			win.setAttributes(params);
			win.setWindowAnimations(R.style.AnimBottom);
			win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
		goodsDialog.setCarriage(marketInfo.getCarriage());
		goodsDialog.setShippingFree(marketInfo.getShippingFree());
		goodsDialog.setDeliveryRange(marketInfo.getDeliveryRange());
		goodsDialog.setGoodsId(goodsId);
		goodsDialog
				.setOnGoodsCountChangedListener(new OnGoodsCountChangedListener() {

					@Override
					public void onChanged(String goodsId) {
						// A count change made in the dialog must show in the bar and the list
						// rows, just as the cart panel's listener does.
						refreshCartState();
						if (goodsAdapter != null) {
							goodsAdapter.notifyDataSetChanged();
						}
					}
				});
		goodsDialog.show();
	}

	private void loadMarketIndex() {
		progressDialog.setMessage("请求中，请稍候…");
		progressDialog.show();
		marketHttp.getMarketIndex(marketId);
	}

	final void loadGoods() {
		// Callers set goodsPage and typeId before calling.
		goodsHttp.getGoods(marketId, typeId, goodsPage);
	}

	private void searchGoods() {
		goodsHttp.searchGoodsList(marketId, searchKeyword, searchPage);
	}

	final void addFavourite() {
		progressDialog.setMessage("请稍候…");
		progressDialog.show();
		marketHttp.addFavourite(marketId);
	}

	final void removeFavourite() {
		progressDialog.setMessage("请稍候…");
		progressDialog.show();
		marketHttp.deleteFavourite(marketId);
	}

	private void onGoodsLoaded(EGoodsInMarket eGoodsInMarket) {
		// Page 1 replaces the list and scrolls back to the top; later pages append without moving
		// the view.
		if (goodsPage == 1) {
			goods.clear();
		}
		goods.addAll(eGoodsInMarket.getResult().getGoods());
		refreshGoodsAdapter();
		if (goodsPage == 1) {
			((ListView) goodsListView.getRefreshableView()).setSelection(0);
		}
	}

	private void refreshGoodsAdapter() {
		// An empty result shows the empty state, which also nulls goodsAdapter, so the next
		// non-empty result rebuilds and rebinds it.
		if (goods.size() == 0) {
			showEmptyState("暂时没有对应的商品信息");
		} else if (goodsAdapter == null) {
			goodsAdapter = new GoodsListAdapter(MarketIndexAct.this,
					marketInfo, goods);
			bindGoodsAdapter();
			goodsListView.setAdapter(goodsAdapter);
		} else if (goodsAdapter != null) {
			goodsAdapter.notifyDataSetChanged();
		}
	}

	private void onSearchGoodsLoaded(EGoodsInMarket eGoodsInMarket) {
		// Same as onGoodsLoaded but keyed on searchPage, since search results share the goods
		// list.
		if (searchPage == 1) {
			goods.clear();
		}
		goods.addAll(eGoodsInMarket.getResult().getGoods());
		refreshGoodsAdapter();
		if (searchPage == 1) {
			((ListView) goodsListView.getRefreshableView()).setSelection(0);
		}
	}

	final void refreshCartState() {
		// Counts only this market's goods; the badge, price and the panel's open or closed state
		// all follow from it.
		cartCount = CartManager.getInstance(this).getGoodsCount(marketId);
		if (cartCount == 0) {
			// A visible mask with a zero count means the open panel has just been emptied, so
			// clicks are held and it is animated shut below.
			if (translucentMask.getVisibility() == View.VISIBLE) {
				lastClickTime = TimeUtil.getCurrentTime();
				// 购物车打开状态下 禁止点击前的操作
				disableClicks();
				// 移除动画
				clearCartAnimations();
			}
			cartIcon.setBackgroundResource(R.drawable.pop_cart_icon_zero);
			cartNumberView.setVisibility(View.INVISIBLE);
			if (cartState == stateExpanded) {
				animateCart("");
			}
			priceView.setText("共￥0");
		} else {
			cartIcon.setBackgroundResource(R.drawable.sel_cart_market_index);
			cartNumberView.setVisibility(View.VISIBLE);
			cartNumberView.setText(String.valueOf(cartCount));
			priceView
					.setText("共￥"
							+ AppUtils.convertFloat(CartManager.getInstance(
									this)
									.getGoodsPriceSumForMarket(marketId)));
			// Any non-empty cart re-enables the bar and mask clicks that disableClicks may have
			// turned off.
			lastClickTime = TimeUtil.getCurrentTime();
			enableClicks();
		}
	}

	private void showCartPanel() {
		translucentMask.setVisibility(View.VISIBLE);
		cartGoodsLayout.setVisibility(View.VISIBLE);
		refreshCartState();
		int cartGoodsCount = CartManager.getInstance(this).getGoodsCount(
				marketId);
		cartGoods.clear();
		// 更新数据来源
		cartGoods.addAll(CartManager.getInstance(this).getGoods(marketId));
		// 更新适配器视图及LayoutParams
		if (cartGoodsCount < 7) {
			cartHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, (cartGoodsCount + 1) * 54,
					getResources().getDisplayMetrics());
		} else {
			cartHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 350, getResources()
							.getDisplayMetrics());
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, cartHeight);
		cartGoodsLayout.setLayoutParams(params);
		popGoodsAdapter.notifyDataSetChanged();
		// 开始向上展开动画
		animateCart("");
	}

	/**
	 * 购物清单展开或折叠动画
	 */
	private void animateCart(final String toCart) {
		// A new animator is built on every call, with its own captured start positions and
		// direction.
		cartAnimator = new ValueAnimator();
		animating = true;
		// 记录位置时
		final int[] startRowPos = new int[2];
		cartGoodsLayout.getLocationOnScreen(startRowPos);
		final int[] startCartPos = new int[2];
		cartBar.getLocationOnScreen(startCartPos);
		// 动画启用前的位置转换
		int cartDis = startRowPos[1] - startCartPos[1];

		// A non-empty toCart is a millisecond duration passed to Long.decode, e.g. "100" is 100
		// ms, and also makes the end callback open CartDetailAct; empty means 200 ms with no
		// navigation.
		if (toCart.length() > 0) {
			// 去结算
			cartAnimator.setDuration(Long.decode(toCart));
		} else {
			cartAnimator.setDuration(200);
		}
		cartAnimator.setObjectValues(new PointF(0, 0));
		cartAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		// Returns the raw fraction, and the update listener reads getAnimatedFraction directly, so
		// the animated value itself is never used.
		cartAnimator.setEvaluator(new TypeEvaluator() {

			@Override
			public Object evaluate(float fraction, Object arg1, Object arg2) {
				return fraction;
			}
		});
		// 下移参考点，改变从上移参照
		startCartPos[1] = startCartPos[1] - cartDis;
		startRowPos[1] = startRowPos[1] - cartDis;

		final float[] cartMoveY = new float[1];
		final float[] cartRowMoveY = new float[1];
		cartAnimator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float fraction = animator.getAnimatedFraction();
				// On the first frame past 0 the panel is made opaque if it was fully transparent.
				if (fraction > 0
						&& ViewHelper.getAlpha(cartGoodsLayout) == 0.0f) {
					ViewHelper.setAlpha(cartGoodsLayout, 1.0f);

				}
				// Opening: the mask fades in, the main layout shrinks to 90%, and bar and panel
				// rise by cartHeight, e.g. 600 px at fraction 0.5 rises 300 px, less cartOffset
				// when one was recorded.
				if (cartState == stateCollapsed) {
					ViewHelper.setAlpha(translucentMask, fraction);
					ViewHelper.setScaleX(mainLayout, 1.0f - fraction * 0.1f);
					ViewHelper.setScaleY(mainLayout, 1.0f - fraction * 0.1f);

					if (fraction == 0) {
						// The panel's position at fraction 0 is stored so onAnimationStart can
						// compare it and derive cartOffset.
						cartGoodsLayout.getLocationOnScreen(cartPos);
					}
					if (cartOffsetSet) {
						cartMoveY[0] = startCartPos[1] - (cartHeight - cartOffset)
								* fraction;
						cartRowMoveY[0] = startRowPos[1] - fraction
								* (cartHeight - cartOffset);
					} else {
						cartMoveY[0] = startCartPos[1] - cartHeight * fraction;
						cartRowMoveY[0] = startRowPos[1] - fraction * cartHeight;
					}
				} else if (cartState == stateExpanded) {
					ViewHelper.setAlpha(translucentMask, 1 - fraction);
					ViewHelper.setScaleX(mainLayout, 0.9f + fraction * 0.1f);
					ViewHelper.setScaleY(mainLayout, 0.9f + fraction * 0.1f);

					if (cartOffsetSet) {
						cartMoveY[0] = startCartPos[1] + cartOffset + cartHeight
								* fraction;
						cartRowMoveY[0] = startRowPos[1] + cartOffset + fraction
								* cartHeight;
					} else {
						cartMoveY[0] = startCartPos[1] + cartHeight * fraction;
						cartRowMoveY[0] = startRowPos[1] + fraction * cartHeight;
					}
				}
				ViewHelper.setX(cartBar, startCartPos[0]);
				ViewHelper.setY(cartBar, cartMoveY[0]);
				ViewHelper.setX(cartGoodsLayout, startRowPos[0]);
				ViewHelper.setY(cartGoodsLayout, cartRowMoveY[0]);
			}
		});
		cartAnimator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				// 刚进入此动画时，判断与记录初始点是否不一致，以计算偏移量
				int[] offPos = new int[2];
				cartGoodsLayout.getLocationOnScreen(offPos);
				// The offset is measured only when opening, as the stored position minus the
				// current one.
				if (offPos[1] != cartPos[1] && cartState == stateCollapsed) {
					cartOffset = cartPos[1] - offPos[1];
					cartOffsetSet = true;
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				clearCartAnimations();
				// Lowering removing lets the cart handlers in onClick accept taps again.
				popGoodsAdapter.removing = false;
				// The state flips only here, after the motion finishes; a close also hides the
				// mask and the panel.
				if (cartState == stateCollapsed) {
					// 打开本次动画时
					cartState = stateExpanded;
				} else if (cartState == stateExpanded) {
					cartState = stateCollapsed;
					translucentMask.setVisibility(View.GONE);
					cartGoodsLayout.setVisibility(View.GONE);
				}
				// The checkout path navigates only after the panel has closed.
				if (toCart.length() > 0) {
					Intent intent = new Intent(MarketIndexAct.this,
							CartDetailAct.class);
					intent.putExtra("marketId", marketId);
					startActivity(intent);
				}
				enableClicks();
				animating = false;
				lastClickTime = -1;
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		// The animator is new, so this check always passes and starts it.
		if (!cartAnimator.isStarted()) {
			cartAnimator.start();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.butCallTop:
			dialPhone(telNoView.getText().toString().trim());
			break;

		case R.id.lltBottom:
		case R.id.rltCart:
			// Taps within 100 ms of the last cart action, or while removing is set, are ignored.
			if (TimeUtil.getCurrentTime() - lastClickTime < 100
					|| popGoodsAdapter.removing) {
				return;
			}
			if (cartCount == 0) {
				return;
			}
			// Holds clicks and raises removing before the open or close is chosen.
			prepareCartAnimation();
			if (CartManager.getInstance(this).getGoodsCount() <= 0
					|| CartManager.getInstance(this).getGoodsCount(marketId) <= 0) {
				return;
			}
			// Collapsed opens the panel through showCartPanel, which refills it first; expanded
			// just animates it shut.
			if (cartState == stateCollapsed) {
				showCartPanel();
			} else if (cartState == stateExpanded) {
				animateCart("");
			}
			break;

		case R.id.vTranslucent:
			// A tap on the mask only closes the panel, with a 200 ms gap.
			if (popGoodsAdapter.removing
					|| TimeUtil.getCurrentTime() - lastClickTime < 200) {
				return;
			}
			if (cartCount == 0) {
				return;
			}
			prepareCartAnimation();
			if (cartState == stateExpanded) {
				animateCart("");
			}
			break;

		case R.id.btnBalance:
			if (TimeUtil.getCurrentTime() - lastClickTime < 200) {
				return;
			}
			if (popGoodsAdapter.removing) {
				return;
			}
			if (translucentMask.getVisibility() == View.VISIBLE && cartCount == 0) {
				return;
			}
			// Both the total and this market's count are checked, and either being zero shows the
			// same toast.
			if (CartManager.getInstance(this).getGoodsCount() <= 0) {
				ToastUtils
						.showStaticShortToast(this, "请先从本超市挑选商品哦~");
				return;
			}
			if (CartManager.getInstance(this).getGoodsCount(marketId) <= 0) {
				ToastUtils
						.showStaticShortToast(this, "请先从本超市挑选商品哦~");
				return;
			}
			goToBalance();
			break;

		case R.id.btnSearchGoods:
			// The text is not trimmed, so only a truly empty box counts as empty here.
			String q = searchEdit.getText().toString();
			noMoreData = false;
			AppUtils.hideImm(this, view.getWindowToken());
			// Without the market's index (its load failed) there are no types to list and no market
			// to buy from, so the index is requested again, as a refresh does.
			if (marketInfo == null) {
				loadMarketIndex();
				break;
			}
			if (TextUtils.isEmpty(q)) {
				// 切换到列表模式
				listMode = 1;
				goodsPage = 1;
				// An empty search returns to the "全部" row at index 0 and reloads page 1 of the
				// category list.
				typeId = types.get(0).getId();
				typeList.setItemChecked(0, true);
				progressDialog.setMessage("请求中，请稍候…");
				progressDialog.show();
				loadGoods();
			} else {
				// A non-empty query switches to search mode, so later paging and refresh go
				// through searchGoods.
				listMode = 2;
				searchKeyword = q;
				typeList.setItemChecked(0, true);
				searchPage = 1;
				progressDialog.setMessage("请求中，请稍候…");
				progressDialog.show();
				searchGoods();
			}
			break;

		case R.id.ivFunc:
			// 超市信息View
			if (marketInfo != null) {
				if (infoPopup != null && infoPopup.isShowing()) {
					infoPopup.dismiss();
				} else {
					showMarketInfoPopup(view);
				}
			}
			break;

		case R.id.rltBack:
			if (cartChanged) {
				// Result code 110 is set only when the favourite state changed an odd number of
				// times, per toggleCartChanged.
				setResult(110);
			}
			MarketIndexAct.this.finish();
			break;
		}
	}

	private void prepareCartAnimation() {
		// removing is raised before the empty check; animateCart's end callback is what lowers it
		// again.
		popGoodsAdapter.removing = true;
		if (cartCount == 0) {
			return;
		}
		lastClickTime = TimeUtil.getCurrentTime();
		// 购物车打开状态下 禁止点击前的操作
		disableClicks();
		// 移除动画
		clearCartAnimations();
	}

	private void disableClicks() {
		// Turns off the four cart-related views for the length of a panel animation; enableClicks
		// restores them.
		bottomBar.setClickable(false);
		translucentMask.setClickable(false);
		cartBar.setClickable(false);
		balanceButton.setClickable(false);
	}

	final void enableClicks() {
		bottomBar.setClickable(true);
		translucentMask.setClickable(true);
		cartBar.setClickable(true);
		balanceButton.setClickable(true);
	}

	/** 移除购物篮弹出框动画 */
	final void clearCartAnimations() {
		// Clears any view Animation attached to the three views that animateCart moves.
		cartGoodsLayout.clearAnimation();
		cartBar.clearAnimation();
		translucentMask.clearAnimation();
	}

	private void goToBalance() {
		// With the panel open it is closed in 100 ms and CartDetailAct opens at the end; otherwise
		// that screen opens at once.
		if (cartState == stateExpanded) {
			prepareCartAnimation();
			// 购物车动画值改为去结算提醒
			animateCart("100");
		} else {
			Intent intent = new Intent(this, CartDetailAct.class);
			intent.putExtra("marketId", marketId);
			startActivity(intent);
		}
	}

	/** 显示超市简要信息View */
	@SuppressWarnings("deprecation")
	private void showMarketInfoPopup(View v) {
		// Inflated fresh each time, so the popup's view fields are reassigned on every open.
		View inflate = LayoutInflater.from(this).inflate(
				R.layout.pop_market_info, null);
		infoPopup = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		timeView = (TextView) inflate.findViewById(R.id.tvTime);
		telView = (TextView) inflate.findViewById(R.id.tvTel);
		popLine = inflate.findViewById(R.id.linePop);
		callButton = (ImageButton) inflate.findViewById(R.id.btnCall);
		starIcon = (ImageView) inflate.findViewById(R.id.imgStar);
		deliveryRangeView = (TextView) inflate
				.findViewById(R.id.tvDeliveryRange);
		notificationView = (TextView) inflate.findViewById(R.id.tvNotification);
		telLayout = (LinearLayout) inflate.findViewById(R.id.lltTel);
		updateFavouriteIcon();
		String startHour = "";
		String endHour = "";
		// Hours are zero-padded: 8 gives "08:00 ~ " and 21 gives "21:00"; equal start and end
		// hours show the all-day text.
		if (marketInfo.getStartHour() < 10) {
			startHour = "0" + marketInfo.getStartHour() + ":00 ~ ";
		} else {
			startHour = marketInfo.getStartHour() + ":00 ~ ";
		}
		if (marketInfo.getEndHour() == marketInfo.getStartHour()) {
			timeView.setText("全天营业");
		} else {
			if (marketInfo.getEndHour() < 10) {
				endHour = "0" + marketInfo.getEndHour() + ":00";
			} else {
				endHour = marketInfo.getEndHour() + ":00";
			}
			timeView.setText(startHour + endHour);
		}
		telView.setText(marketInfo.getContactTel().trim());
		// Management type 2 shows nationwide delivery; others show the delivery range in
		// kilometres.
		if (marketInfo.getManageType() == 2) {
			deliveryRangeView.setText("全国配送");
		} else {
			deliveryRangeView.setText(marketInfo.getDeliveryRange()
					+ " 公里内");
		}
		notificationView.setText(marketInfo.getNotification().trim());
		telLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without a logged-in user the login screen is shown instead of toggling the
				// favourite.
				if (App.getApp().getLoginUser() == null) {
					toLogin(null);
				} else {
					if (favouriteState == 1) {
						removeFavourite();
					} else {
						addFavourite();
					}
				}
			}
		});
		callButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = telView.getText().toString().trim();
				dialPhone(mobile);
			}
		});
		// A background drawable is needed for outside touches to dismiss a PopupWindow on older
		// Android versions.
		infoPopup.setBackgroundDrawable(new BitmapDrawable());
		infoPopup.setOutsideTouchable(true);
		infoPopup.setFocusable(true);
		// Opens below the anchor, shifted 16 px right.
		infoPopup.showAsDropDown(v, 16, 0);
		popLine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (infoPopup.isShowing()) {
					infoPopup.dismiss();
				}
			}
		});
	}

	/** 拨打电话 */
	final void dialPhone(String mobile) {
		// ACTION_DIAL only opens the dialer with the number filled in; if no app handles it,
		// startActivity throws and the toast is shown.
		if (!TextUtils.isEmpty(mobile)) {
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ mobile));
				startActivity(intent);
			} catch (Exception e) {
				ToastUtils.showShortToast(this,
						"对不起，您的设备不支持拨打电话");
			}
		} else {
			ToastUtils.showShortToast(this, getResources()
					.getString(R.string.no_telNo));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart may have changed on another screen, so totals and row counts are read again on
		// each return.
		refreshCartState();
		if (goodsAdapter != null) {
			goodsAdapter.notifyDataSetChanged();
		}
	}

	final void loadNextPage() {
		// Mode 1 pages the category list and mode 2 the search results; update rolls the counter
		// back if the request fails.
		if (listMode == 1) {
			goodsPage++;
			loadGoods();
		} else if (listMode == 2) {
			searchPage++;
			searchGoods();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Every result dismisses the dialog, whichever request produced it.
		progressDialog.dismiss();
		if (observable instanceof MarketHttpUtils) {
			Bundle bundle = (Bundle) data;
			int type = bundle.getInt("type");
			// Type 1 is the market index, 2 adding a favourite and 3 removing one.
			if (type == 1) {
				// 商城主页
				if (goodsListView.isRefreshing()) {
					goodsListView.onRefreshComplete();
				}
				EMarketIndex eMarketIndex = (EMarketIndex) bundle
						.getSerializable("result");
				if (eMarketIndex != null
						&& eMarketIndex.getState() == 200) {
					// 请求成功 ，展示主页
					if (eMarketIndex.getResult().getGoodsList().size() < 10) {
						noMoreData = true;
					}
					showMarketIndex(eMarketIndex);
					if (goods.size() == 0) {
						showEmptyState("暂时没有对应的商品信息");
					}
				} else {
					handleFailedResult(eMarketIndex, null);
				}
			} else if (type == 2) {
				Entity result = (Entity) bundle.getSerializable("result");
				if (result != null
						&& result.getState() == 200) {
					favouriteState = 1;
					ToastUtils.showStaticShortToast(this, "添加收藏成功");
					toggleCartChanged();
					updateFavouriteIcon();
				} else {
					// After a login succeeds the toggle is retried from the current
					// favouriteState.
					handleFailedResult(result, new LoginListener() {

						@Override
						public void onSuccess() {
							if (favouriteState == 1) {
								removeFavourite();
							} else {
								addFavourite();
							}
						}

					});
				}
			} else if (type == 3) {
				Entity result = (Entity) bundle.getSerializable("result");
				if (result != null
						&& result.getState() == 200) {
					favouriteState = 2;
					ToastUtils.showStaticShortToast(this, "取消收藏成功");
					toggleCartChanged();
					updateFavouriteIcon();
				} else {
					handleFailedResult(result, new LoginListener() {

						@Override
						public void onSuccess() {
							if (favouriteState == 1) {
								removeFavourite();
							} else {
								addFavourite();
							}
						}

					});
				}
			}
		} else if (observable instanceof GoodsHttpUtils) {
			Bundle bundle = (Bundle) data;
			int type = bundle.getInt("type");
			// Any goods result ends a pull refresh and drops the load-more footer, whether it
			// succeeded or not.
			if (goodsListView.isRefreshing()) {
				goodsListView.onRefreshComplete();
			}
			if (footerLoadMore.getVisibility() == View.VISIBLE) {
				footerLoadMore.setVisibility(View.GONE);
				((ListView) goodsListView.getRefreshableView())
						.removeFooterView(footerLoadMore);
			}
			if (type == 1) {
				EGoodsInMarket eGoodsInMarket = (EGoodsInMarket) bundle
						.getSerializable("result");
				if (eGoodsInMarket != null
						&& eGoodsInMarket.getState() == 200) {
					// 请求成功 ，加载得到商品
					if (eGoodsInMarket.getResult().getGoods().size() < 10) {
						noMoreData = true;
					}
					onGoodsLoaded(eGoodsInMarket);
				} else {
					handleFailedResult(eGoodsInMarket, null);
					// A failed later page rolls the counter back, so the next scroll asks for the
					// same page again.
					if (goodsPage > 1)
						goodsPage--;
				}
			} else if (type == 2) {
				EGoodsInMarket eGoodsInMarket = (EGoodsInMarket) bundle
						.getSerializable("result");
				if (eGoodsInMarket != null
						&& eGoodsInMarket.getState() == 200) {
					if (eGoodsInMarket.getResult().getGoods().size() < 10) {
						noMoreData = true;
					}
					onSearchGoodsLoaded(eGoodsInMarket);
				} else {
					handleFailedResult(eGoodsInMarket, null);
					if (searchPage > 1)
						searchPage--;
				}
			}
			// Back to idle, so the scroll listener may start the next load-more.
			loadState = 3;
			loadingMore = false;
		}
	}

	private void showEmptyState(String emptyState) {
		// Nulling the adapter makes refreshGoodsAdapter build and bind a new one on the next
		// non-empty result.
		goodsAdapter = null;
		ListViewNoContentLayout.setEmptyView(goodsListView, emptyLayout,
				emptyState);
	}

	private void toggleCartChanged() {
		// Add followed by remove returns it to false, so no result code is set.
		if (cartChanged) {
			cartChanged = false;
		} else {
			cartChanged = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a cart animation runs the back key does nothing here; with the mask showing it
		// closes the panel instead of leaving.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK && !animating) {
			if (translucentMask.getVisibility() == View.VISIBLE) {
				prepareCartAnimation();
				animateCart("");
			} else {
				if (cartChanged) {
					setResult(110);
				}
				MarketIndexAct.this.finish();
			}
		}
		return false;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Marks a refresh as pending, so the scroll listener cancels it if the user pages first.
		loadState = 2;
		loadingMore = true;
		noMoreData = false;
		// A pending load-more is cancelled and its footer dropped, because the refresh restarts
		// from page 1.
		if (footerLoadMore.getVisibility() == View.VISIBLE) {
			goodsHttp.cancelRequestHandle();
			footerLoadMore.setVisibility(View.GONE);
			((ListView) goodsListView.getRefreshableView())
					.removeFooterView(footerLoadMore);
		}
		if (listMode == 1) {
			// Without market info the whole index is requested again, restoring categories as well
			// as goods.
			if (marketInfo == null) {
				loadMarketIndex();
			} else {
				goodsPage = 1;
				loadGoods();
			}
		} else if (listMode == 2) {
			searchPage = 1;
			searchGoods();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Re-enables the cart controls, so they accept taps when the user comes back after leaving
		// mid-animation.
		enableClicks();
	}
}
