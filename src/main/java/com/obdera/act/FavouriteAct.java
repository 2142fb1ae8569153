/*
 * Lists the user's favourite markets and lets them unfavourite one by swiping a row. Both requests
 * go through FavouriteMarketHttpUtil, and results come back through the Observer update method as
 * a Bundle whose "type" is 1 for the list and 2 for a deletion. The list is fetched again on every
 * onResume with a progress dialog, and update closes that dialog. A deletion that the server
 * confirms removes the matching market from the local list instead of fetching again. Tapping a
 * row opens MarketIndexAct for that market unless it is marked as deleted.
 */
package com.obdera.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.adapter.FavouriteListAdapter;
import com.obdera.bean.Market;
import com.obdera.bean.entity.EFavourite;
import com.obdera.bean.entity.Entity;
import com.obdera.http.FavouriteMarketHttpUtil;
import com.obdera.util.AppUtils;
import com.obdera.util.EmptyLayout;
import com.obdera.util.ToastUtils;
import com.obdera.view.swipeMenuListView.SwipeMenu;
import com.obdera.view.swipeMenuListView.SwipeMenuCreator;
import com.obdera.view.swipeMenuListView.SwipeMenuItem;
import com.obdera.view.swipeMenuListView.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FavouriteAct extends BaseAct implements View.OnClickListener, Observer {
    private RelativeLayout backLayout;
    private TextView titleView, noDataView;
    private SwipeMenuListView listView;
    private RelativeLayout emptyLayout;

    private FavouriteListAdapter adapter;
    /**
     * Shared with the adapter; update changes this same list in place, then notifies the adapter.
     */
    List<Market> markets;

    private EmptyLayout emptyView;

    FavouriteMarketHttpUtil favouriteHttpUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_favourite);

        favouriteHttpUtil = new FavouriteMarketHttpUtil(this);
        favouriteHttpUtil.addObserver(this);

        initViews();

        // Made after initViews because it needs listView to exist.
        emptyView = new EmptyLayout(this, listView);
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rltBack);
        titleView = (TextView) findViewById(R.id.tvTitle);

        titleView.setText("我的收藏");

        listView = (SwipeMenuListView) findViewById(R.id.lvList);

        noDataView = (TextView) findViewById(R.id.tvNoData);
        noDataView.setText("您目前没有收藏超市");

        markets = new ArrayList<Market>();
        adapter = new FavouriteListAdapter(this, markets);

        listView.setAdapter(adapter);

        emptyLayout = (RelativeLayout) findViewById(R.id.rltNoData);

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(R.drawable.sel_foot_btn);
                // set item width
                deleteItem
                        .setWidth(AppUtils.dp2px(FavouriteAct.this, 90));
                // set item icon
                deleteItem.setIcon(R.drawable.fav_del_icon);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
        // set creator
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the single item that the creator adds, the delete button.
                switch (index) {
                    case 0:
                        showCancelDialog(position);
                        break;
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Markets flagged as deleted stay in the list but only show a toast; they cannot
                // be opened.
                if (markets.get(position).isIfDeleted()) {
                    ToastUtils.showStaticShortToast(FavouriteAct.this, "该超市已关闭");
                } else {
                    Intent intent = new Intent(FavouriteAct.this, MarketIndexAct.class);
                    intent.putExtra("marketId", markets.get(position).getId());
                    intent.putExtra("marketName", markets.get(position).getName());
                    startActivity(intent);
                }
            }
        });

        backLayout.setOnClickListener(this);
    }

    private void loadFavourites() {
        // progressDialog comes from BaseAct; update dismisses it whatever the result.
        progressDialog.setMessage("正在获取收藏列表，请稍候…");
        progressDialog.show();
        favouriteHttpUtil.getFavouriteMarketList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次打开选收藏，都刷新Adapter数据
        loadFavourites();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rltBack:
                finish();
                break;
        }
    }

    // =======================取消收藏=======================================

    final void showCancelDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View view = View.inflate(this, R.layout.dialog_normal, null);
        TextView row1 = (TextView) view.findViewById(R.id.tvRow1);
        TextView row2 = (TextView) view.findViewById(R.id.tvRow2);

        row1.setText("确定要取消收藏此超市？");
        row2.setVisibility(View.GONE);
        Button left = (Button) view.findViewById(R.id.btnLeft);
        Button right = (Button) view.findViewById(R.id.btnRight);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                progressDialog.setMessage("正在取消收藏…");
                progressDialog.show();
                // The market id is read from the list when the user confirms; the answer comes
                // back in update with type 2 and that id.
                favouriteHttpUtil.deleteFavouriteMarket(markets.get(position).getId());
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void update(Observable observable, Object data) {
        progressDialog.dismiss();
        // The Bundle tells the two request kinds apart by "type"; any other value is ignored apart
        // from closing the dialog.
        Bundle bundle = (Bundle) data;
        int act = bundle.getInt("type");
        if (act == 1) {
            EFavourite result = (EFavourite) bundle.getSerializable("result");
            // A missing result or any state other than 200 is passed to handleFailedResult and the
            // list is left unchanged.
            if (result != null && result.getState() == 200) {
                markets.clear();
                // The list is replaced as a whole, so markets removed on the server disappear on
                // the next resume.
                markets.addAll(result.getResult().getMarkets());
                updateEmptyView();
                adapter.notifyDataSetChanged();
            } else {
                handleFailedResult(result, null);
            }

        } else if (act == 2) {
            Entity result = (Entity) bundle.getSerializable("result");
            if (result != null && result.getState() == 200) {
                // The market is matched by the id returned with the result rather than by row
                // position, so the row removed is the one the request was for.
                String id = bundle.getString("id");
                for (Market market : markets) {
                    if (market.getId().equals(id)) {
                        // The break after remove is needed: going on with the for-each loop after
                        // removing from the ArrayList would throw ConcurrentModificationException.
                        markets.remove(market);
                        break;
                    }
                }
                updateEmptyView();
                adapter.notifyDataSetChanged();
                ToastUtils.showShortToast(this, "取消收藏成功");
            } else {
                handleFailedResult(result, null);
            }
        }
    }

    /**
     * Shows the "no data" layout when the list is empty and hides it again once markets appear.
     */
    private void updateEmptyView() {
        if (markets.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            if (emptyLayout.getVisibility() == View.VISIBLE) {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

}
