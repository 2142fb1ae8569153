/*
 * Shows a pull-to-refresh list of nearby markets of one type under an auto-scrolling banner, and
 * reuses the same list for keyword goods search results. Requests go through MarketHttpUtils and
 * GoodsHttpUtils, which this activity observes. update() receives their results, replaces or
 * appends pages of 10, installs the matching adapter and rolls the page counter back on failure.
 * The fields listMode, loading, loadState, noMoreData and the two page counters are shared by the
 * scroll listener's next-page loads, pull-to-refresh, the search button and results coming back
 * from other screens. Successful market results may also bind the logged-in user's agent to a
 * market id, or store the first market's id while logged out.
 */
package com.obdera.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdera.R;
import com.obdera.adapter.GoodsSearchAdapter;
import com.obdera.adapter.MarketListAdapter;
import com.obdera.bean.Address;
import com.obdera.bean.GoodsSearch;
import com.obdera.bean.Market;
import com.obdera.bean.entity.EBanner;
import com.obdera.bean.entity.EGoodsSearch;
import com.obdera.bean.entity.EMarket;
import com.obdera.constant.Constant;
import com.obdera.constant.Constant.MarketType;
import com.obdera.data.CartManager;
import com.obdera.http.GoodsHttpUtils;
import com.obdera.http.MarketHttpUtils;
import com.obdera.http.UserHttpUtils;
import com.obdera.util.AppUtils;
import com.obdera.util.EmptyLayout;
import com.obdera.util.ListViewNoContentLayout;
import com.obdera.util.SPUtils;
import com.obdera.util.ToastUtils;
import com.obdera.view.AutoAdGallery;
import com.obdera.view.GoodsDetailDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Corresponding to: {@link R.layout#act_market_list}.
 * 超市列表
 *
 */
public class MarketListAct extends BaseAct implements View.OnClickListener, OnRefreshListener,
        Observer {
    /**
     * Values for listMode: SUPERMARKET shows markets and GOODS shows search results. They are
     * compared only against listMode, never sent to the server.
     */
    private static final int SUPERMARKET = 1;
    private static final int GOODS = 3;
    /**
     * Values for loadState. LOAD_STATE_FINISHED is the initial value and is restored when a market
     * list result arrives. onScroll sets NEXT_PAGE and onRefresh sets REFRESHING.
     */
    private static final int LOAD_STATE_NEXT_PAGE = 1;
    private static final int LOAD_STATE_REFRESHING = 2;
    private static final int LOAD_STATE_FINISHED = 3;
    /** The small icon at oval navigation panel. */
    //底部小图标
    private LinearLayout dotLayout;
    private RelativeLayout backLayout;
    private TextView addressText;
    private RelativeLayout cartLayout;
    private ImageView cartIcon;
    private EditText searchEdit;
    Button searchButton;
    private LinearLayout addressLayout;
    /**
     * The pull-to-refresh wrapper. The footer, the scroll listener and the divider attach to the
     * inner ListView returned by getRefreshableView().
     */
    PullToRefreshListView listView;
    /**
     * Backing list shared with marketAdapter. It is mutated in place, so the adapter picks up
     * changes after notifyDataSetChanged.
     */
    List<Market> markets;
    private MarketListAdapter marketAdapter;
    List<GoodsSearch> goodsList;
    GoodsSearchAdapter goodsAdapter;
    private GoodsDetailDialog detailDialog;
    /**
     * The adapter last installed by update(). It starts null, so the first result of either kind
     * installs its adapter instead of only notifying it.
     */
    private BaseAdapter currentAdapter;
    private TextView cartCountText;
    /**
     * True while a next-page or refresh request is outstanding. It stops the scroll listener from
     * starting another request until update() clears it.
     */
    boolean loading;
    /** Show the place holder when no banner more. */
    private ImageView bannerPlaceholder;
    RelativeLayout footerLayout;
    /**
     * Set when a page returns fewer than 10 items, which stops onScroll from requesting more.
     * Every fresh page-1 load clears it.
     */
    boolean noMoreData;
    /** The auto scrolling ad. */
    private AutoAdGallery adGallery;
    private EmptyLayout emptyLayout;
    MarketHttpUtils marketHttpUtils;
    GoodsHttpUtils goodsHttpUtils;
    private UserHttpUtils userHttpUtils;
    int listMode = SUPERMARKET;
    int loadState = LOAD_STATE_FINISHED;
    /**
     * Page numbers are 1-based. They are incremented before a next-page request, reset to 1 for
     * fresh loads and decremented when a request fails.
     */
    int marketPage = 1;
    /**
     * The last non-empty search text. loadGoods reuses it for paging, pull-to-refresh and reloads
     * after an address change.
     */
    private String keyword;
    int goodsPage = 1;
    private int marketType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_market_list);
        marketHttpUtils = new MarketHttpUtils(this);
        marketHttpUtils.addObserver(this);
        goodsHttpUtils = new GoodsHttpUtils(this);
        goodsHttpUtils.addObserver(this);
        userHttpUtils = new UserHttpUtils(this);
        //获取到marketType
        marketType = this.getIntent().getIntExtra("type", 0);
        if (marketType == 0) {
            marketType = MarketType.CVS.getValue();
        }
        // Published globally so that other screens can read the type chosen here.
        Constant.currentMarketType = marketType;
        this.initViews();
        //从本地获取到地址
        Address address = (Address) SPUtils.readObject(this,
                "currentAddress");
        //当缓存中的address为空时，从App中获取地址，给addressText赋值
        if (address == null) {
            // With no saved address, the GPS location is shown and also stored as the App address.
            // loadGoods reads coordinates only from getAddress.
            Address location = App.getApp().getLocation();
            if (TextUtils.isEmpty(location.getGPSAddress())) {
                addressText.setText("未知位置");
            } else {
                addressText.setText(location.getGPSAddress());
            }
            App.getApp().setAddress(location);
        } else {
            addressText.setText(address.getDetailAddress());
        }

        // The dialog is dismissed in update() once the market result, or a failure, arrives.
        progressDialog.setMessage("正在查找附近超市，请稍候…");
        progressDialog.show();
        //获取附近超市列表
        this.loadMarkets();
        // The banner is requested with the GPS coordinates, not the chosen address. Its result
        // comes back to update() with type 5.
        marketHttpUtils.getBanner(App.getApp().getLocation().getLongitude(), App
                .getApp().getLocation().getLatitude(), marketType);
    }

    /**
     * Initialize views.
     */
    private void initViews() {

        backLayout = (RelativeLayout) this.findViewById(R.id.rltBack);
        backLayout.setOnClickListener(this);
        adGallery = (AutoAdGallery) this.findViewById(R.id.vpMarketIndex);
        //设置控件的高度
        ViewGroup.LayoutParams lp = adGallery.getLayoutParams();
        // Banner height is 40% of screen width: a 1080 px wide screen gives (int)(1080 * 0.4) =
        // 432 px. The placeholder reuses the same params so both fill the same box.
        lp.height = (int) (AppUtils.getScreenWidth(this) * 0.4F);
        adGallery.setLayoutParams(lp);
        bannerPlaceholder = (ImageView) this
                .findViewById(R.id.ivMarketIndex);
        bannerPlaceholder.setLayoutParams(lp);
        dotLayout = (LinearLayout) this.findViewById(R.id.lltDot);
        cartCountText = (TextView) this.findViewById(R.id.tvCartNumber);
        addressText = (TextView) this.findViewById(R.id.tvMap);
        cartLayout = (RelativeLayout) this.findViewById(R.id.rltCart);
        cartIcon = (ImageView) this.findViewById(R.id.ivCart);
        searchEdit = (EditText) this.findViewById(R.id.etSearch);
        //给EditText设置监听
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // searchButton is assigned just below. This callback only runs after initViews
                    // has finished.
                    searchButton.performClick();
                }
                return false;
            }
        });
        searchButton = (Button) this.findViewById(R.id.btnSearchGoods);
        addressLayout = (LinearLayout) this
                .findViewById(R.id.lltCurrentAddress);


        cartLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        listView = (PullToRefreshListView) this.findViewById(R.id.lvList);
        // Only a pull at the top triggers onRefresh. Loading at the bottom is driven by the scroll
        // listener instead.
        listView.setMode(Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        ((ListView) listView.getRefreshableView()).setDividerHeight(1);
        markets = new ArrayList<Market>();
        marketAdapter = new MarketListAdapter(this, markets);
        // Inflated against the inner ListView for its layout params but not attached. It is added
        // as a footer when a next page starts and removed in update() or onRefresh.
        footerLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.footer_load_more,
                (ViewGroup) listView.getRefreshableView(), false);
        footerLayout.setVisibility(View.GONE);



        ((ListView) listView.getRefreshableView())
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(
                            AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem,
                                         int visibleItemCount,
                                         int totalItemCount) {
                        // Once the last page was short, scrolling never triggers another request
                        // until a fresh load clears the flag.
                        if (noMoreData) {
                            return;
                        }
                        // The bottom is reached when the last visible row index plus one equals
                        // the list size. For example, 10 markets with firstVisibleItem 4 and
                        // visibleItemCount 6 gives 4 + 6 = 10.
                        if (listMode == SUPERMARKET
                                && markets.size() == firstVisibleItem
                                + visibleItemCount) {
                            // A pull-to-refresh still in flight is cancelled so the next-page
                            // request can take over. Clearing loading here lets the check below
                            // start that request, after the pages of 10 the list still holds.
                            if (loadState == LOAD_STATE_REFRESHING) {
                                marketHttpUtils.cancelRequestHandle();
                                // Ceiling division by the page size: 23 markets give (23 + 9) / 10
                                // = 3, so the increment below asks for page 4. 20 markets give 2,
                                // so the next request is page 3.
                                marketPage = (markets.size() + 9) / 10;
                                loading = false;
                                if (listView.isRefreshing()) {
                                    listView.onRefreshComplete();
                                }
                            }
                            // With an empty list, 0 + 0 also equals markets.size(). Requiring
                            // visible rows keeps that case from starting a load.
                            if (!loading
                                    && visibleItemCount != 0) {
                                ((ListView) listView
                                        .getRefreshableView())
                                        .addFooterView(footerLayout);
                                footerLayout
                                        .setVisibility(View.VISIBLE);
                                // The page is advanced before the request. If it fails, update()
                                // steps it back so the next scroll retries the same page.
                                marketPage++;
                                loadMarkets();
                                loading = true;
                                loadState = LOAD_STATE_NEXT_PAGE;
                            }
                        } else if (listMode == GOODS
                                && goodsList.size() == firstVisibleItem
                                + visibleItemCount) {
                            if (loadState == LOAD_STATE_REFRESHING) {
                                goodsHttpUtils.cancelRequestHandle();
                                goodsPage = (goodsList.size() + 9) / 10;
                                loading = false;
                                if (listView.isRefreshing()) {
                                    listView.onRefreshComplete();
                                }
                            }
                            if (!loading) {
                                ((ListView) listView
                                        .getRefreshableView())
                                        .addFooterView(footerLayout);
                                footerLayout
                                        .setVisibility(View.VISIBLE);
                                goodsPage++;
                                loadGoods();
                                loading = true;
                                loadState = LOAD_STATE_NEXT_PAGE;
                            }
                        }
                    }
                });
        goodsList = new ArrayList<GoodsSearch>();
        goodsAdapter = new GoodsSearchAdapter(this, goodsList);
        // A row in the goods adapter can change the cart, so the badge is recounted each time that
        // happens.
        goodsAdapter
                .setOnChangeListener(new GoodsSearchAdapter.OnChangeListener() {
                    @Override
                    public void onChange() {
                        refreshCartBadge();
                    }
                });
        //默认显示超市列表
        ((ListView) listView.getRefreshableView()).setAdapter(marketAdapter);

        // Opens the chosen market's screen with request code 109. A 110 result from it reloads
        // markets in onActivityResult.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MarketListAct.this, MarketIndexAct.class);
                intent.putExtra("marketId", markets.get((int) id).getId());
                MarketListAct.this.startActivityForResult(intent, 109);
            }
        });
        adGallery.setMyOnItemClickListener(new AutoAdGallery.MyOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //Banner items have no click action.

            }
        });
        // Bound to the inner ListView. showEmptyView uses it to show a message when a result list
        // is empty.
        emptyLayout = new EmptyLayout(this, (ListView) listView.getRefreshableView());
    }

    private void showEmptyView(ListAdapter adapter, String alterInfo) {
        ListViewNoContentLayout.setEmptyView(listView, emptyLayout, alterInfo);
    }

    /**
     * Load markets based on the address.
     */
    final void loadMarkets() {
        if (App.getApp().getAddress() != null) {
            marketHttpUtils.getMarketList(marketPage, App.getApp().getAddress()
                    .getLongitude(), App.getApp().getAddress().getLatitude(),
                    marketType);
        } else {
            marketHttpUtils.getMarketList(marketPage, App.getApp().getLocation()
                    .getLongitude(), App.getApp().getLocation().getLatitude(),
                    marketType);
        }
    }

    /**
     * Searches with the current keyword and goodsPage at the App address's coordinates. The result
     * returns to update() from GoodsHttpUtils.
     */
    final void loadGoods() {
        goodsHttpUtils.searchGoods(keyword, goodsPage,
                App.getApp().getAddress().getLongitude(),
                App.getApp().getAddress().getLatitude(), marketType);
    }

    /**
     * A count of zero shows the normal cart icon and hides the number. Any other count shows the
     * pressed icon and the number, e.g. "3".
     */
    final void refreshCartBadge() {
        int count = CartManager.getInstance(this).getGoodsTypes();
        if (count == 0) {
            cartIcon.setImageResource(R.drawable.shop_normal);
            cartCountText.setVisibility(View.GONE);
        } else {
            cartIcon.setImageResource(R.drawable.shop_pressed);
            cartCountText.setVisibility(View.VISIBLE);
            cartCountText.setText(String.valueOf(count));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rltCart:
                startActivity(new Intent(MarketListAct.this, CartAct.class));
                break;
            case R.id.btnSearchGoods:
                // Non-empty text starts a new search from page 1. Empty text while showing goods
                // returns to markets from page 1. Empty text in market mode only shows a toast.
                String temp = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(temp)) {
                    AppUtils.hideImm(this, v.getWindowToken());
                    keyword = temp;
                    listMode = GOODS;
                    goodsPage = 1;
                    noMoreData = false;
                    progressDialog.setMessage("正在搜索商品，请稍候…");
                    progressDialog.show();
                    loadGoods();
                } else if (listMode == GOODS) {
                    AppUtils.hideImm(this, v.getWindowToken());
                    listMode = SUPERMARKET;
                    marketPage = 1;
                    noMoreData = false;
                    progressDialog.setMessage("正在查找附近超市，请稍候…");
                    progressDialog.show();
                    loadMarkets();
                } else {
                    ToastUtils.showStaticShortToast(this, "请输入搜索关键字");
                }
                break;
            case R.id.rltBack:
                this.finish();
                break;
            case R.id.lltCurrentAddress:
                // Choosing an address requires login. When logged out, the screen opens from the
                // login success callback instead. onActivityResult reacts to result code 17, not
                // to this request code.
                if (App.getApp().getLoginUser() != null) {
                    startActivityForResult(new Intent(this,
                            AddressSelectAct.class), 17);
                } else {
                    toLogin(new LoginAct.LoginListener() {
                        @Override
                        public void onSuccess() {
                            startActivityForResult(new Intent(MarketListAct.this,
                                    AddressSelectAct.class), 17);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    final void showGoodsDetail(GoodsSearch gs) {
        // Created once and reused, full screen width, anchored to the bottom with a slide
        // animation. Each call resets the goods fields and the dismiss listener for the tapped
        // item.
        if (detailDialog == null) {
            detailDialog = new GoodsDetailDialog(this, true);
            Window window = detailDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = AppUtils.getScreenWidth(this);
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.AnimBottom);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        detailDialog.setCarriage(gs.getCarriage());
        detailDialog.setShippingFree(gs.getShippingFree());
        detailDialog.setDeliveryRange(gs.getDeliveryRange());
        detailDialog.setGoodsId(gs.getId());
        detailDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // The dialog can change the cart, so on dismiss the badge and the goods rows
                    // are refreshed.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // refresh badge
                        refreshCartBadge();
                        goodsAdapter.notifyDataSetChanged();
                    }
                });
        detailDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops banner auto-scroll while hidden. onResume restarts it and recounts the cart, which
        // may have changed on another screen.
        adGallery.stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adGallery.startTimer();
        refreshCartBadge();
    }

    //Observer中的更新函数
    @Override
    public void update(Observable observable, Object data) {
        // Market results arrive as a Bundle whose "type" tells list results from banner results.
        if (observable instanceof MarketHttpUtils) {
            Bundle bundle = (Bundle) data;
            int reqType = bundle.getInt("type");
            if (reqType == 4) {
                // Loading flags, the footer, the progress dialog and the refresh header are all
                // reset before the result is checked. This unblocks the list on failure as well as
                // on success.
                loading = false;
                loadState = LOAD_STATE_FINISHED;
                if (footerLayout.getVisibility() == View.VISIBLE) {
                    footerLayout.setVisibility(View.GONE);
                    ((ListView) listView.getRefreshableView())
                            .removeFooterView(footerLayout);
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }

                EMarket market = (EMarket) bundle
                        .getSerializable("result");
                //请求失败时回退页码
                if (market == null || market.getState() != 200) {
                    this.handleFailedResult(market, null);
                    // Rolls back the page advanced by onScroll: a failed page 3 leaves marketPage
                    // at 2, so the next scroll asks for page 3 again.
                    if (listMode == SUPERMARKET && marketPage > 1) {
                        marketPage -= 1;
                    }
                } else {
                    // Page 1 replaces the list, which covers the first load, pull-to-refresh,
                    // switching back from goods and reloads after an address change.
                    if (listMode == SUPERMARKET
                            && marketPage == 1) {
                        markets.clear();
                    }
                    // A short page means the end: 7 items on a page sets noMoreData. A full page
                    // of 10 leaves more to load.
                    if (market.getResult().getMarkets().size() < 10) {
                        noMoreData = true;
                    }
                    //添加请求到的超市列表
                    markets.addAll(market.getResult().getMarkets());
                    if (markets.size() == 0) {
                        showEmptyView(marketAdapter, "附近没有该类超市");
                    } else {
                        //用户已登录
                        if (App.getApp().getLoginUser() != null) {
                            //当前用户未绑定代理
                            if (!App.getApp().getLoginUser().isBoundAgent()) {

                                //本地未保存第一个超市id
                                if (TextUtils.isEmpty(SPUtils
                                        .getFirstMarketId(this))) {
                                    //第一个超市的经营类型不是3
                                    if (markets.get(0).getManageType() != 3) {

                                        //绑定第一个超市
                                        userHttpUtils.bindAgent(markets.get(0)
                                                .getId());
                                    }
                                } else {
                                    userHttpUtils.bindAgent(SPUtils.getFirstMarketId(this));
                                }
                            }
                        } else {
                            //未登录时保存第一个超市id
                            if (markets.get(0).getManageType() != 3) {
                                SPUtils.saveFirstMarketId(this, markets.get(0).getId());
                            }
                        }

                        //适配器为空时创建适配器
                        if (this.marketAdapter == null) {
                            this.marketAdapter = new MarketListAdapter(this, markets);
                            listView.setAdapter(this.marketAdapter);
                        } else
                            this.marketAdapter.notifyDataSetChanged();
                    }
                    //切换到超市列表适配器
                    if (currentAdapter != null && currentAdapter instanceof MarketListAdapter)
                        this.marketAdapter.notifyDataSetChanged();
                    else {
                        this.listView.setAdapter(this.marketAdapter);
                        this.currentAdapter = this.marketAdapter;
                    }

                    // Replaces the click listener from initViews with one that also passes the
                    // market name. It is set again on every successful result.
                    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(MarketListAct.this, MarketIndexAct.class);
                            intent.putExtra("marketId", markets.get((int) id).getId());
                            intent.putExtra("marketName", markets.get((int) id).getName());
                            MarketListAct.this.startActivityForResult(intent, 109);
                        }
                    });
                }
            } else if (reqType == 5) {
                EBanner banner = (EBanner) bundle.getSerializable("result");
                // On failure the placeholder image shows. On success it is hidden, and the gallery
                // starts with a 3000 ms interval and dot indicators only when banners exist.
                if (banner == null || banner.getState() != 200) {
                    this.bannerPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    this.bannerPlaceholder.setVisibility(View.GONE);
                    if (banner.getResult().getBanner().size() > 0) {
                        this.adGallery.start(this, banner.getResult().getBanner(), null,
                                3000, this.dotLayout, R.drawable.dot_f, R.drawable.dot_e);
                    }
                }
            }
        } else if (observable instanceof GoodsHttpUtils) {

            // Goods results arrive as the EGoodsSearch itself, not inside a Bundle. The same
            // unlock steps as for markets come first.
            this.loading = false;
            if (this.footerLayout.getVisibility() == View.VISIBLE) {
                this.footerLayout.setVisibility(View.GONE);
                ((ListView) this.listView.getRefreshableView()).removeFooterView(footerLayout);
            }
            if (this.progressDialog.isShowing())
                this.progressDialog.dismiss();

            if (this.listView.isRefreshing())
                this.listView.onRefreshComplete();

            EGoodsSearch goodsSearch = (EGoodsSearch) data;
            if (goodsSearch != null && goodsSearch.getState() == 200) {

                // Page 1 replaces earlier results, and a page shorter than 10 marks the end of the
                // results.
                if (this.goodsPage == 1)
                    this.goodsList.clear();
                if (goodsSearch.getResult().getGoodsList().size() < 10)
                    this.noMoreData = true;
                this.goodsList.addAll(goodsSearch.getResult().getGoodsList());
                if (this.goodsList.size() == 0)
                    showEmptyView(this.goodsAdapter, "没有符合条件的相关商品");
                else {
                    if (this.goodsAdapter == null) {
                        this.goodsAdapter = new GoodsSearchAdapter(this, this.goodsList);
                        this.listView.setAdapter(goodsAdapter);
                    } else
                        this.goodsAdapter.notifyDataSetChanged();
                }
                // After a search the list switches from the market adapter to the goods adapter
                // once. Later pages only notify it.
                if (this.currentAdapter != null && this.currentAdapter instanceof GoodsSearchAdapter)
                    this.goodsAdapter.notifyDataSetChanged();
                else {
                    ((ListView) this.listView.getRefreshableView()).setAdapter(this.goodsAdapter);
                    this.currentAdapter = this.goodsAdapter;
                }

                // While goods are shown, tapping a row opens the detail dialog for that item.
                this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        showGoodsDetail(goodsList.get((int) id));
                    }
                });

            } else {
                // Reports the failure and steps goodsPage back so the next scroll retries that
                // page.
                this.handleFailedResult(goodsSearch, null);
                if (this.goodsPage > 1)
                    this.goodsPage -= 1;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests so their results no longer arrive after the activity is
        // gone.
        goodsHttpUtils.cancelRequest();
        marketHttpUtils.cancelRequest();
    }

    private void refreshAddress() {
        // Shows the App address's detail text, or a placeholder string when it is empty. With no
        // App address, the saved "location" GPS address is used, and the text may be null.
        if (App.getApp().getAddress() != null) {
            if (TextUtils.isEmpty(App.getApp().getAddress().getDetailAddress())) {
                addressText.setText(R.string.address_have_not_set);
            } else {
                addressText.setText(App.getApp().getAddress()
                        .getDetailAddress());
            }
        } else {
            Address address = (Address) SPUtils.readObject(this, "location");
            String addressS = null;
            if (address != null) {
                addressS = address.getGPSAddress();
            }
            addressText.setText(addressS);
        }
    }

    //地址选择回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 17 reloads the active mode from page 1 with the new address. A 110 result
        // for request 109 reloads markets from page 1.
        if (resultCode == 17) {
            this.refreshAddress();
            this.progressDialog.show();
            this.noMoreData = false;
            if (this.listMode == SUPERMARKET) {
                this.marketPage = 1;
                this.loadMarkets();
            } else if (this.listMode == GOODS) {
                this.goodsPage = 1;
                this.loadGoods();
            }
        } else if (requestCode == 109
                && resultCode == 110) {
            this.noMoreData = false;
            this.marketPage = 1;
            this.loadMarkets();
        }
    }

    //下拉刷新回调
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Marks a refresh in flight so onScroll won't stack a next-page load, unless it cancels
        // this refresh first. A visible footer means a next-page request is pending, so that
        // request is cancelled and the footer removed before page 1 is reloaded.
        this.noMoreData = false;
        this.loadState = LOAD_STATE_REFRESHING;
        this.loading = true;
        if (this.listMode == SUPERMARKET) {
            if (this.footerLayout.getVisibility() == View.VISIBLE) {
                marketHttpUtils.cancelRequestHandle();
                footerLayout.setVisibility(View.GONE);
                ((ListView) listView.getRefreshableView()).removeFooterView(footerLayout);
            }
            this.marketPage = 1;
            this.loadMarkets();
        } else if (this.listMode == GOODS) {
            if (footerLayout.getVisibility() == View.VISIBLE) {
                goodsHttpUtils.cancelRequestHandle();
                footerLayout.setVisibility(View.GONE);
                ((ListView) listView.getRefreshableView()).removeFooterView(footerLayout);
            }
            this.goodsPage = 1;
            this.loadGoods();
        }

    }
}
