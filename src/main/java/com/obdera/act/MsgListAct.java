/*
 * Shows one type of message, taken from the "type" extra, as a paged list of 10 rows per page,
 * with pull-to-refresh, load-more on scrolling to the bottom, swipe-to-delete with a confirm
 * dialog, and a "read all" action. Every network call goes through MsgHttpUtil, and its observer
 * callback update receives a Bundle and branches on its "type" value: 1 for the list query, 2 for
 * delete, 3 for marking one message read, and 4 for read-all. The fields page, loadType,
 * loadingMore and noMoreData coordinate refresh and load-more: the listeners set them before a
 * request, and update settles them when the result arrives. Clicking an unread row sends a read
 * request and keeps its id. Once the server confirms, onResume marks that row read in place
 * without reloading.
 */
package com.obdera.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdera.R;
import com.obdera.adapter.MsgListAdapter;
import com.obdera.bean.entity.EMsg;
import com.obdera.bean.entity.Entity;
import com.obdera.constant.Constant;
import com.obdera.http.MsgHttpUtil;
import com.obdera.util.AppUtils;
import com.obdera.util.EmptyLayout;
import com.obdera.util.ToastUtils;
import com.obdera.view.PullToRefreshSlideListView;
import com.obdera.view.swipeMenuListView.SwipeMenu;
import com.obdera.view.swipeMenuListView.SwipeMenuCreator;
import com.obdera.view.swipeMenuListView.SwipeMenuItem;
import com.obdera.view.swipeMenuListView.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MsgListAct extends BaseAct implements Observer {

    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView actionView;

    PullToRefreshSlideListView listView;
    private MsgListAdapter adapter;

    int msgType; // 消息类型
    int page = 1; // 当前第几页
    /**
     * update reads this to decide whether to scroll to the top, then resets it to 3 after every
     * result.
     */
    int loadType = 3; // 加载类型：1 加载更多  2 下拉刷新  3 默认类型
    boolean noMoreData; // 没有更多数据
    boolean loadingMore; // 正在加载更多数据

    MsgHttpUtil httpUtil;
    /**
     * The adapter is built on this same list object, so changes to it show after
     * notifyDataSetChanged.
     */
    List<EMsg.InnerMsgVO> msgs; // 消息列表

    private EmptyLayout emptyLayout;
    private boolean emptyShown; // 数据 是否显示空白页面

    RelativeLayout footerLayout; // 加载更多
    /**
     * An empty string means the last clicked row was already read. It is null before any click.
     */
    String selectedMsgId; // 被选中消息的ID

    /**
     * This is set only by a successful type 3 result, and it is cleared on each new click.
     */
    boolean needMarkRead; // 标记已读接口成功后，返回页面时刷新已读状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_list);
        // This must be read before initViews, which picks the title from msgType.
        msgType = getIntent().getIntExtra("type", 0);
        httpUtil = new MsgHttpUtil(this);
        // Registering the observer before the first request lets update receive every result.
        httpUtil.addObserver(this);
        initViews();
        msgs = new ArrayList<EMsg.InnerMsgVO>();
        adapter = new MsgListAdapter(this, msgs);
        // The footer is inflated here but is only attached to the list while a load-more request
        // runs.
        footerLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.footer_load_more, listView.getRefreshableView(), false);
        footerLayout.setVisibility(View.GONE);

        listView.setAdapter(adapter);

        // 底部加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This runs on every scroll callback, so the flags below are what stop duplicate
                // page requests while the bottom stays in view.
                if (firstVisibleItem + visibleItemCount == msgs.size()) {

                    // Bottom reached during a pull refresh: the refresh request is dropped and
                    // loadingMore cleared so the next check can start loading more. The list still
                    // holds its pages of 10, so the next page follows them, not the refresh's 1.
                    if (loadType == 2 && !noMoreData) { // 下拉刷新过程中，如果用户拉到底部滚动加载更多
                        httpUtil.cancelRequestHandle();
                        // With 20 rows, (20 + 9) / 10 gives 2, so the increment below requests
                        // page 3.
                        page = (msgs.size() + 9) / 10;
                        loadingMore = false;
                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }
                    }

                    // With an empty list, 0 + 0 equals the size 0, so the visibleItemCount check
                    // stops a load-more before anything is shown. loadingMore also blocks a second
                    // request until update clears it.
                    if (!noMoreData && !loadingMore && visibleItemCount != 0) {

                        ((SwipeMenuListView) listView.getRefreshableView()).addFooterView(footerLayout); // 添加尾部view
                        footerLayout.setVisibility(View.VISIBLE);

                        // If this page fails or comes back empty, update undoes the increment.
                        page++; // 当前页加1
                        loadingMore = true;
                        requestMsgList(); // 加载下一页请求
                        loadType = 1;
                    }
                }
            }
        });

        // 侧滑删除菜单
        listView.getRefreshableView().setMenuCreator(new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.drawable.sel_foot_btn);
                deleteItem.setWidth(AppUtils.dp2px(MsgListAct.this, 90));
                deleteItem.setHeight(AppUtils.dp2px(MsgListAct.this, 100));
                deleteItem.setIcon(R.drawable.fav_del_icon);
                menu.addMenuItem(deleteItem);
            }
        });

        // 删除点击事件
        listView.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        showDeleteDialog(position);
                        break;
                }
                // The dialog only asks for confirmation. Nothing is removed from msgs until the
                // delete result comes back in update.
                return false;
            }
        });

        // update cancels this dialog for every kind of result, whether it succeeds or fails.
        progressDialog.setMessage("正在查询消息…");
        progressDialog.show();
        requestMsgList();
    }

    private void initViews() {

        backLayout = (RelativeLayout) findViewById(R.id.rltBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        actionView = (TextView) findViewById(R.id.tvAction);
        listView = (PullToRefreshSlideListView) findViewById(R.id.lvList);

        // 全部已读
        actionView.setText("全部已读");
        // The action stays hidden until updateReadAllButton finds an unread message in a loaded
        // list.
        actionView.setVisibility(View.GONE);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setMessage("请稍候…");
                progressDialog.show();
                // The reply comes back in update as type 4, which reloads page 1 when it succeeds.
                httpUtil.setReadAll(); // 调用全部已读接口
            }
        });

        // 全部已读
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionView.getLayoutParams();
        // Wrap content lets the wider text fit in the title bar action slot.
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        actionView.setLayoutParams(params);
        actionView.setPadding(AppUtils.dp2px(this, 5), 0, AppUtils.dp2px(this, 5), 0);

        // 设置标题
        if (msgType == Constant.MSG_TYPE_ORDER) {
            titleView.setText("订单消息");
        } else if (msgType == Constant.MSG_TYPE_DISCOUNT) {
            titleView.setText("优惠消息");
        } else if (msgType == Constant.MSG_TYPE_PROMOTION) {
            titleView.setText("促销消息");
        } else if (msgType == Constant.MSG_TYPE_LOGISTICS) {
            titleView.setText("物流消息");
        } else {
            titleView.setText("我的消息");
        }

        // 点击监听事件
        setItemClickListener();

        // 消息列表的下拉刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {

                // A visible footer means a load-more request is in flight. It is cancelled and the
                // footer dropped so the refresh result replaces the list cleanly.
                if (footerLayout.getVisibility() == View.VISIBLE) { // 下拉刷新过程中，如果用户点击加载更多
                    httpUtil.cancelRequestHandle();
                    footerLayout.setVisibility(View.GONE);
                    ((SwipeMenuListView) listView.getRefreshableView()).removeFooterView(footerLayout);
                }

                // Page 1 makes update clear msgs before adding rows. loadingMore stays true so
                // that scrolling does not start a load-more until the refresh ends or the loadType
                // 2 branch in onScroll cancels it.
                page = 1;
                requestMsgList();
                loadType = 2;
                noMoreData = false;
                loadingMore = true;
            }
        });

        // refreshEmptyState uses this to show the empty message over the list.
        emptyLayout = new EmptyLayout(this, listView.getRefreshableView());
    }

    /**
     * 正常点击后才能跳转
     */
    final void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked message decides both the read request and where the user goes next.
                EMsg.InnerMsgVO msg = msgs.get((int) id); // 所点击的消息

                String orderNo = msg.getTargetId(); // 订单号
                // MSG_UNREAD marks an unread message. Only then is a read request sent and
                // selectedMsgId kept, so onResume can update the row once the server confirms.
                if (msg.getRead() == Constant.MSG_UNREAD) { // 未读
                    selectedMsgId = msg.getObjectId(); // 消息ID
                    httpUtil.setRead(msg.getObjectId());
                } else {
                    selectedMsgId = "";
                }
                // Clearing this stops a confirmation from an earlier click marking the new
                // selection as read.
                needMarkRead = false;

                if (msgType == Constant.MSG_TYPE_ORDER) { // 订单消息
                    Intent intent = new Intent(MsgListAct.this, OrderDetailAct.class);
                    if (!TextUtils.isEmpty(orderNo)) {
                        // The target id is sent as a long order number under "orderNo".
                        intent.putExtra("orderNo", Long.parseLong(orderNo));
                        startActivityForResult(intent, 107);
                    } else {
                        ToastUtils.showStaticShortToast(MsgListAct.this, "数据错误");
                    }

                } else if (msgType == Constant.MSG_TYPE_DISCOUNT || msgType == Constant.MSG_TYPE_PROMOTION) { // 优惠消息或促销消息
                    Intent intent = new Intent(MsgListAct.this, MsgWebViewAct.class);
                    // The whole message object is passed, and MsgWebViewAct reads it back under
                    // "msg" to show its HTML content.
                    intent.putExtra("msg", msg);
                    startActivity(intent);
                }

                else if (msgType == Constant.MSG_TYPE_LOGISTICS) { // 物流消息
                    Intent intent = new Intent(MsgListAct.this, OrderTrackAct.class);
                    if (!TextUtils.isEmpty(msg.getTargetId())) {
                        intent.putExtra("orderNo", Long.parseLong(msg.getTargetId()));
                        startActivity(intent);
                    } else {
                        ToastUtils.showStaticShortToast(MsgListAct.this, "数据错误");
                    }
                }
            }
        });
    }

    /**
     * 查询消息列表
     */
    final void requestMsgList() {
        // Callers set page before calling this, and msgType is fixed for the life of the screen.
        httpUtil.getMsgList(msgType, page);
    }

    /**
     * 删除弹出框
     *
     * @param position
     */
    final void showDeleteDialog(final int position) {
        // position comes from the swipe menu callback and indexes msgs when the user confirms.
        final Dialog dialog = new Dialog(MsgListAct.this, R.style.BottomDialog);
        View contentView = View.inflate(MsgListAct.this, R.layout.dialog_normal, null);
        TextView tvRow1 = (TextView) contentView.findViewById(R.id.tvRow1);
        TextView tvRow2 = (TextView) contentView.findViewById(R.id.tvRow2);

        tvRow1.setText("确定要删除此条消息？");
        tvRow2.setVisibility(View.GONE);

        Button leftBtn = (Button) contentView.findViewById(R.id.btnLeft);
        Button rightBtn = (Button) contentView.findViewById(R.id.btnRight);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Both buttons reinstall the row click listener after the dialog closes.
                setItemClickListener(); // 正常点击后才能跳转
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                progressDialog.setMessage("正在删除消息…");
                progressDialog.show();

                // update later removes the row by matching the "id" string returned in the Bundle,
                // not by position.
                httpUtil.deleteMsg(msgs.get(position).getObjectId()); // 点击删除
                setItemClickListener(); // 正常点击后才能跳转
            }
        });

        dialog.setContentView(contentView);
        dialog.show();
    }


    @Override
    public void update(Observable observable, Object data) {
        progressDialog.cancel();
        Bundle bundle = (Bundle) data;
        // Any result, including a failure, ends a pull-to-refresh that is in progress.
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        int type = bundle.getInt("type");
        if (type == 1) { // 查询消息请求
            // Clearing this lets the scroll listener request the next page again.
            loadingMore = false;
            // 底部加载更多部分
            if (footerLayout.getVisibility() == View.VISIBLE) {
                footerLayout.setVisibility(View.GONE);
                listView.getRefreshableView().removeFooterView(footerLayout);
            }

            EMsg msgData = (EMsg) bundle.getSerializable("data");
            if (msgData != null && msgData.getState() == 200) {
                if (msgData.getResult().getInnerMsgs() != null) {
                    // Page 1 replaces the list, and any later page is appended.
                    if (page == 1) {
                        msgs.clear();
                    }
                    List<EMsg.InnerMsgVO> innerMsgs = msgData.getResult().getInnerMsgs();
                    // For example, 7 rows on page 3 set noMoreData. 0 rows on page 3 also move
                    // page back to 2, so page points at the last page that held data.
                    if (innerMsgs.size() < 10) { // 不满10条，说明是最后一页了
                        if (innerMsgs.size() == 0 && page > 1) { // 没有了
                            page--;
                        }
                        noMoreData = true;
                    } else {
                        noMoreData = false;
                    }
                    msgs.addAll(innerMsgs);
                    adapter.notifyDataSetChanged();
                    // loadType is still 2 here because it is only reset at the end of update.
                    if (loadType == 2) {
                        listView.getRefreshableView().setSelection(0); // 下拉刷新，列表滑动到顶部
                    }

                    updateReadAllButton();
                }

                // This runs even when the server returned no message array, so an empty list still
                // shows the empty page.
                refreshEmptyState();

            } else {
                handleFailedResult(msgData, null);
                // This undoes the increment made by load-more, so the same page is asked for again
                // on the next scroll.
                if (page > 1) {
                    page--;
                }
            }

        } else if (type == 2) { // 删除消息
            Entity result = (Entity) bundle.getSerializable("result");
            if (result != null && result.getState() == 200) {
                String objectId = bundle.getString("id");
                // The loop breaks right after remove, so the for-each iterator is not advanced
                // after the list changes, which would throw a ConcurrentModificationException.
                for (EMsg.InnerMsgVO msg : msgs) {
                    if (msg.getObjectId().equals(objectId)) {
                        msgs.remove(msg);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();

                refreshEmptyState();
                ToastUtils.showShortToast(this, "删除消息成功");
            } else {
                handleFailedResult(result, null);
            }
        } else if (type == 3) {
            Entity result = (Entity) bundle.getSerializable("result");
            if (result != null && result.getState() == 200) {
                // A non-empty selectedMsgId means the clicked row was unread. onResume applies the
                // change when the user comes back from the detail screen.
                if (!TextUtils.isEmpty(selectedMsgId)) {
                    needMarkRead = true;
                }
            }
        } else if (type == 4) { // 全部已读
            Entity result = (Entity) bundle.getSerializable("result");
            if (result != null && result.getState() == 200) {
                // A reload from page 1 replaces all rows with their new read state, and
                // updateReadAllButton then hides the action.
                page = 1;
                noMoreData = false;
                requestMsgList(); // 重新请求消息列表
            }
            else {
                handleFailedResult(result, null);
            }
        }

        // Every result, whether handled or failed, ends the load in progress, so the next update
        // treats the list as not refreshing.
        loadType = 3;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start selectedMsgId is null and TextUtils.isEmpty returns true, so nothing is
        // marked.
        if (!TextUtils.isEmpty(selectedMsgId) && needMarkRead) {
            markSelectedRead();
        }
    }

    /**
     * 消息列表中点消息后，在页面没刷新情况下将消息标记成已读
     */
    private void markSelectedRead() {
        // Only the first row with a matching id is changed, and the list is then redrawn from
        // msgs.
        for (EMsg.InnerMsgVO msg : msgs) { // 消息列表里找到该消息
            if (msg.getObjectId().equals(selectedMsgId)) {
                msg.setRead(Constant.MSG_READ); // 标记为已读
                break;
            }
        }
        adapter.notifyDataSetChanged();
        updateReadAllButton();
    }

    /**
     * emptyShown records that the empty page replaced the list, so a fresh adapter is attached
     * only when rows come back after that.
     */
    private void refreshEmptyState() {
        if (msgs.size() == 0) {
            emptyShown = true;
            adapter = new MsgListAdapter(this, new ArrayList<EMsg.InnerMsgVO>());
            emptyLayout.setEmptyMessage("目前没有您的消息");
            emptyLayout.showEmpty();
        }
        else if (emptyShown) {
            emptyShown = false;
            adapter = new MsgListAdapter(this, msgs);
            listView.setAdapter(adapter);
        }
    }


    private void updateReadAllButton() {
        // 判断消息列表里是否都已读
        for (EMsg.InnerMsgVO msg : msgs) {
            // The first unread message is enough to show the action, and the loop stops there.
            if (msg.getRead() == Constant.MSG_UNREAD) { // 有消息需要被设置成已读
                actionView.setVisibility(View.VISIBLE);
                return;
            }
        }

        actionView.setVisibility(View.GONE);
    }
}
