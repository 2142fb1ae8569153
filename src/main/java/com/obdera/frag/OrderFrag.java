/*
 * Shows the user's orders as a paged list of ten per page, with four radio buttons that filter by
 * status, pull-to-refresh, loading of the next page when the list is scrolled to its end, and a
 * detail screen on item click. Requests go through one OrderHttpUtil, whose results come back to
 * update as a Bundle: type 1 carries an order page and type 2 a deletion result. The fields page,
 * noMoreData, loadingMore and loadType are shared by the scroll listener, onRefresh,
 * onCheckedChanged and update. Each load path sets them before calling loadOrders, and update
 * clears them when the answer arrives. onResume and onHiddenChanged reload page 1 only when
 * Flags.orderChanged is set.
 */
package com.obdera.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdera.R;
import com.obdera.act.App;
import com.obdera.act.MainActivity;
import com.obdera.act.OrderDetailAct;
import com.obdera.act.OrderListAct;
import com.obdera.adapter.OrderListAdapter;
import com.obdera.bean.Order;
import com.obdera.bean.entity.EOrder;
import com.obdera.bean.entity.Entity;
import com.obdera.constant.Flags;
import com.obdera.http.OrderHttpUtil;
import com.obdera.util.AppUtils;
import com.obdera.util.EmptyLayout;
import com.obdera.util.ListViewNoContentLayout;
import com.obdera.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 订单管理  界面
 *
 */
public class OrderFrag extends BaseFrag implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        PullToRefreshBase.OnRefreshListener<ListView>, Observer {

    private RelativeLayout backLayout;

    private TextView titleView;
    private RadioButton allBtn;
    private RadioButton unfinishedBtn;
    private RadioButton finishedBtn;
    private RadioButton canceledBtn;
    PullToRefreshListView listView;

    /**
     * Backing list handed to the adapter and changed in place by update: page-1 results clear it
     * and later pages append to it.
     */
    List<Order> orders;
    private OrderListAdapter adapter;
    /**
     * The adapter is given this same instance, so any notification raised on it also reaches
     * update.
     */
    OrderHttpUtil orderHttp;

    /**
     * Set when a page returns fewer than 10 orders; it stops the scroll listener from asking for
     * more.
     */
    boolean noMoreData;

    private EmptyLayout emptyLayout;
    /**
     * Loading footer. It is added to the list only while a load-more request runs and removed
     * again in update or onRefresh.
     */
    RelativeLayout footerView;
    /**
     * 1-based page number sent with the request. Load-more raises it before requesting, and a
     * failed load lowers it again.
     */
    int page = 1;

    /**
     * Null requests all orders; otherwise it holds one of the strings set in onCheckedChanged.
     */
    private String statusFilter = null;
    // 加载方式：1 加载更多，2 下拉刷新，3 普通加载
    int loadType = 3;
    /**
     * True while a request is pending that a load-more must not overlap; update clears it on any
     * type 1 result.
     */
    boolean loadingMore;

    public static OrderFrag newInstance() {
        return new OrderFrag();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderHttp = new OrderHttpUtil(activity);
        orderHttp.addObserver(this);
        page = 1;
    }

    /**
     * Requests one page for the current statusFilter and page, so callers set both first.
     */
    final void loadOrders() {
        orderHttp.getOrderList(statusFilter, page);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_order_manage, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        backLayout = (RelativeLayout) view.findViewById(R.id.rltBack);
        // Inside MainActivity the back row is hidden, and in OrderListAct it is shown and finishes
        // the screen. Any other host keeps the layout's default.
        if (activity instanceof MainActivity) {
            backLayout.setVisibility(View.GONE);
        } else if (activity instanceof OrderListAct) {
            backLayout.setVisibility(View.VISIBLE);
            backLayout.setOnClickListener(this);
        }
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText("我的订单");
        allBtn = (RadioButton) view.findViewById(R.id.rbAll);
        unfinishedBtn = (RadioButton) view.findViewById(R.id.rbUnfinished);
        finishedBtn = (RadioButton) view.findViewById(R.id.rbFinished);
        canceledBtn = (RadioButton) view.findViewById(R.id.rbCanceled);

        listView = (PullToRefreshListView) view.findViewById(R.id.lvOrders);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setPadding(0, AppUtils.dp2px(activity, 10.0F), 0, 0);
        emptyLayout = new EmptyLayout(getActivity(), (ListView) listView.getRefreshableView());

        // Inflated against the inner ListView but not attached, so it gets list layout params and
        // is added only when a load-more starts.
        footerView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.footer_load_more,
                (ViewGroup) listView.getRefreshableView(), false);
        footerView.setVisibility(View.GONE); // 初始状态隐藏
        orders = new ArrayList<Order>();
        adapter = new OrderListAdapter(activity, orders, orderHttp, progressDialog);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        ((ListView) listView.getRefreshableView()).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires when the last order row is on screen; for example, 20 orders with rows 12
                // to 19 visible gives 12 + 8 = 20.
                if (firstVisibleItem + visibleItemCount == orders.size()) {
                    // A pull-to-refresh is still running when the user reaches the bottom. Its
                    // request is cancelled and loadingMore cleared (onRefresh set it true), so the
                    // load-more below can start after the pages of 10 the list still holds.
                    if (loadType == 2 && !noMoreData) {
                        orderHttp.cancelRequestHandle();
                        // Sets page to the number of pages already held, rounded up. With 20
                        // orders, (20 + 9) / 10 = 2, and the increment below then asks for page 3.
                        page = (orders.size() + 9) / 10;
                        loadingMore = false;
                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }
                    }

                    // visibleItemCount != 0 stops a trigger on an empty list, where 0 + 0 equals a
                    // size of 0. loadingMore keeps repeated scroll callbacks from sending a second
                    // request before update answers.
                    if (!noMoreData && !loadingMore && visibleItemCount != 0) {
                        ((ListView) listView.getRefreshableView()).addFooterView(footerView);
                        footerView.setVisibility(View.VISIBLE);
                        // Raised before the request; update lowers it again if the request fails.
                        page++;
                        loadingMore = true;
                        loadType = 1;
                        loadOrders();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(activity, OrderDetailAct.class);
                // The item id, not the position, indexes orders, which relies on the adapter's id
                // matching the index in orders.
                intent.putExtra("orderNo", orders.get((int) id).getOrderNo());
                startActivity(intent);
            }
        });
        allBtn.setOnCheckedChangeListener(this);
        unfinishedBtn.setOnCheckedChangeListener(this);
        finishedBtn.setOnCheckedChangeListener(this);
        canceledBtn.setOnCheckedChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load: page 1 with no status filter, since both fields still hold their initial
        // values.
        progressDialog.setMessage("请稍候…");
        progressDialog.show();
        loadOrders();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (App.getApp().getLoginUser() != null) {
            // Flags.orderChanged is reset as soon as it is seen, so one change in order status triggers
            // exactly one reload. Both this method and onHiddenChanged check it because a shown
            // tab does not pass through onResume.
            if (!isHidden() && Flags.orderChanged) { // 页面可见且订单状态改变，刷新
                // Setting page to 1 and noMoreData to false makes update replace the list rather
                // than append to it.
                page = 1;
                noMoreData = false;
                Flags.orderChanged = false;
                progressDialog.setMessage("请稍候…");
                progressDialog.show();
                loadOrders();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (App.getApp().getLoginUser() != null && Flags.orderChanged) {
                // Same reload as in onResume, for a tab that becomes visible.
                page = 1;
                noMoreData = false;
                Flags.orderChanged = false;
                progressDialog.setMessage("请稍候…");
                progressDialog.show();
                loadOrders();
            }
        }
    }


    @Override
    public void update(Observable observable, Object data) {
        // The dialog is dismissed and any pull-to-refresh is finished for every result, whichever
        // request caused it.
        progressDialog.dismiss();
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }

        Bundle bundle = (Bundle) data;
        int type = bundle.getInt("type");
        if (type == 1) { // 获取订单列表
            // Any list result, success or failure, ends the pending load, so the scroll listener
            // may try again.
            loadingMore = false;
            if (footerView.getVisibility() == View.VISIBLE) {
                footerView.setVisibility(View.GONE);
                ((ListView) listView.getRefreshableView()).removeFooterView(footerView);
            }

            EOrder entity = (EOrder) bundle.getSerializable("result");

            if (entity != null && entity.getState() == 200) {
                // A first page replaces the list; this covers pull-to-refresh, filter changes and
                // the flagged reloads.
                if (page == 1) orders.clear();

                // 判断是否加载完啦
                if (entity.getResult().getOrders().size() < 10) {
                    // A short page ends paging: 7 orders set noMoreData. Exactly 10 leave it
                    // false, so one more request may still return an empty page.
                    noMoreData = true;
                } else {
                    noMoreData = false;
                }

                orders.addAll(entity.getResult().getOrders());
                refreshAdapter();

                // Only a fresh first page jumps back to the top; appended pages keep the scroll
                // position.
                if (page == 1) {
                    ((ListView) listView.getRefreshableView()).setSelection(0);
                }
            } else {
                // A failed load-more moves page back one step: if page 3 fails, page returns to 2
                // and the next scroll asks for 3 again. Page 1 stays 1.
                handleFailedResult(entity, null);
                if (page > 1) --page;
            }
        } else if (type == 2) { // 删除订单
            Entity entity = (Entity) bundle.getSerializable("result");
            if (entity != null && entity.getState() == 200) {
                ToastUtils.showShortToast(activity, "删除成功");
                // The deleted order is found by comparing its number with the id in the bundle.
                // Only the first match is removed, and the break ends the for-each loop before its
                // iterator could throw ConcurrentModificationException.
                long id = bundle.getLong("id");
                for (Order item : orders) {
                    if (item.getOrderNo() == id) {
                        orders.remove(item);
                        break;
                    }
                }
                refreshAdapter();
            } else {
                handleFailedResult(entity, null);
            }
        }
        // Reset for every result type, so the scroll listener no longer treats a pull-to-refresh
        // as running.
        loadType = 3;
    }

    private void refreshAdapter() {
        // With no orders, the adapter is dropped and the empty message shown. The next non-empty
        // result then builds a new adapter over the same orders list and sets it on the list view.
        if (orders.size() == 0) {
            adapter = null;
            ListViewNoContentLayout.setEmptyView(listView, emptyLayout, "没有对应的订单信息");
        } else if (adapter == null) {
            adapter = new OrderListAdapter(activity, orders, orderHttp, progressDialog);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Radio buttons in a group also report the button that becomes unchecked; only the newly
        // checked one triggers a load.
        if (isChecked) {
            progressDialog.setMessage("请稍候…");
            progressDialog.show();
            // As in onRefresh: no load-more from the old rows while the first page of the filter
            // loads, and a request still in flight for the old filter or page is cancelled.
            loadingMore = true;
            orderHttp.cancelRequestHandle();
            // A filter change counts as a normal load, so the scroll listener's pull-to-refresh
            // branch does not act on it.
            loadType = 3;

            switch (compoundButton.getId()) {
                case R.id.rbAll:
                    page = 1;
                    noMoreData = false;
                    statusFilter = null;
                    loadOrders();
                    break;
                case R.id.rbUnfinished:
                    page = 1;
                    noMoreData = false;
                    statusFilter = "unfinished";
                    loadOrders();
                    break;
                case R.id.rbFinished:
                    page = 1;
                    noMoreData = false;
                    statusFilter = "finished";
                    loadOrders();
                    break;
                case R.id.rbCanceled:
                    page = 1;
                    noMoreData = false;
                    statusFilter = "cancel";
                    loadOrders();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rltBack:
                returnFromPush();
                break;
            default:
                break;
        }
    }

    private void returnFromPush() {
        // 如果是推送过来的，先启动主界面，再退出
        if (activity.getIntent().getBooleanExtra("fromPush", false)) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("fromPush", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        activity.finish();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A visible footer means a load-more request is pending. It is cancelled and the footer
        // removed, so its page cannot be appended after the new first page.
        if (footerView.getVisibility() == View.VISIBLE) {
            orderHttp.cancelRequestHandle();
            footerView.setVisibility(View.GONE);
            ((ListView) listView.getRefreshableView()).removeFooterView(footerView);
        }
        // loadType 2 lets the scroll listener cancel this refresh if the user reaches the end
        // first. Setting loadingMore to true blocks a load-more until update answers.
        loadType = 2;
        page = 1;
        loadOrders();
        noMoreData = false;
        loadingMore = true;
    }

}
