/*
 * Shows the message categories from MsgHttpUtil.getMsgType, which runs on each onResume and on
 * pull-down. The result comes back through the observer callback update as an EMsgType. update
 * then refills the shared msgTypes list, or shows an empty view when there are no categories.
 * Tapping a category opens MsgListAct with that category's type.
 */
package com.obdera.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdera.R;
import com.obdera.adapter.MsgTypeAdapter;
import com.obdera.bean.entity.EMsgType;
import com.obdera.http.MsgHttpUtil;
import com.obdera.util.EmptyLayout;
import com.obdera.util.ListViewNoContentLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MsgTypeAct extends BaseAct implements Observer {

    private RelativeLayout backLayout;
    private TextView titleView;

    private PullToRefreshListView listView;
    private MsgTypeAdapter adapter;

    MsgHttpUtil httpUtil;
    List<EMsgType.InnerMsgCountVO> msgTypes;

    private EmptyLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_type);
        httpUtil = new MsgHttpUtil(this);
        httpUtil.addObserver(this);
        initViews();
        msgTypes = new ArrayList<EMsgType.InnerMsgCountVO>();
        adapter = new MsgTypeAdapter(this, msgTypes);
        listView.setAdapter(adapter);
        progressDialog.setMessage("正在查询消息…");
        progressDialog.show();

        // showEmptyView uses this layout to put the empty message over the list.
        emptyLayout = new EmptyLayout(this, listView.getRefreshableView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate refetches the categories each time the screen
        // returns to the foreground, for example after MsgListAct.
        httpUtil.getMsgType();
    }

    private void initViews() {

        backLayout = (RelativeLayout) findViewById(R.id.rltBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        listView = (PullToRefreshListView) findViewById(R.id.lvMsgType);

        // Only pull-down refresh is enabled, and there is no load-more at the end.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MsgTypeAct.this, MsgListAct.class);
                // The position is offset by one against msgTypes, so the row at position 1 opens
                // msgTypes index 0.
                intent.putExtra("type", msgTypes.get(position - 1).getInnerMsg().getType());
                startActivity(intent);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setText("我的消息");

        // 下拉刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                httpUtil.getMsgType();
            }
        });
    }


    @Override
    public void update(Observable observable, Object data) {

        EMsgType msgType = (EMsgType) data;
        progressDialog.cancel();
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        if (msgType != null && msgType.getState() == 200) {
            if (msgType.getResult() != null) {
                // The list is refilled in place because the adapter holds this same list object.
                msgTypes.clear();
                msgTypes.addAll(msgType.getResult().getInnerMsgTypes());
                if (msgTypes.size() == 0) {
                    showEmptyView("您目前还没有消息");
                } else if (adapter == null) {
                    adapter = new MsgTypeAdapter(this, msgTypes);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else {
            handleFailedResult(msgType, null);
        }
    }

    private void showEmptyView(String emptyMessage) {
        // Setting the adapter to null marks the empty state for the next update.
        adapter = null;
        ListViewNoContentLayout.setEmptyView(listView, emptyLayout, emptyMessage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        httpUtil.cancelRequest(); // 取消网络请求
    }
}
