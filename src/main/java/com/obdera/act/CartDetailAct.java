/*
 * Shows the goods of one market's cart, found in CartManager by the "marketId" extra, with a
 * bottom bar for the price and delivery fee. Every onResume reads the cart again, closes the
 * screen if it is gone, rebuilds goodsList from the cart's goods map and recomputes the bottom
 * bar. The adapter works over goodsList and calls back when a count changes, so the bottom bar
 * follows edits made in the rows. Checkout packs the list into a BalanceItem for CartManager and
 * opens BalanceAct, asking the user to log in first if needed; clearing deletes every listed item
 * and closes the screen.
 */
package com.obdera.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.adapter.CartDetailListAdapter;
import com.obdera.bean.BalanceItem;
import com.obdera.bean.CartItem;
import com.obdera.bean.GoodsInCart;
import com.obdera.data.CartManager;
import com.obdera.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CartDetailAct extends BaseAct implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView titleView, actionView, carriageView, priceView;
    private ListView listView;
    private Button balanceButton;

    private String marketId;
    private CartItem cartItem;

    /**
     * Rows shown and billed; only refreshGoodsList fills it, and it clears and refills this same
     * object rather than assigning a new one.
     */
    List<GoodsInCart> goodsList;
    CartDetailListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cart_detail);

        marketId = getIntent().getStringExtra("marketId");
        // Read here so initViews can set the title; onResume reads it again, since the cart may
        // change while the screen is away.
        cartItem = CartManager.getInstance(this).getCartItem(marketId);

        initViews();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rltBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        actionView = (TextView) findViewById(R.id.tvAction);
        listView = (ListView) findViewById(R.id.lvCartDetail);

        // Without a cart for the market there is no title; onResume closes the screen.
        if (cartItem != null)
            titleView.setText(cartItem.getMarketName() + "购物车");

        goodsList = new ArrayList<GoodsInCart>();

        // The adapter also gets marketId, and its count callback makes the bottom bar follow each
        // change.
        adapter = new CartDetailListAdapter(this, goodsList, marketId);
        listView.setAdapter(adapter);
        adapter.setOnChangeListener(new CartDetailListAdapter.OnChangeListener() {
            @Override
            public void onCountChange() {
                refreshBottomInfo();
            }
        });

        backLayout.setOnClickListener(this);
        actionView.setOnClickListener(this);

        carriageView = (TextView) findViewById(R.id.tvCarriage);
        priceView = (TextView) findViewById(R.id.tvPrice);

        balanceButton = (Button) findViewById(R.id.btnBalance);
        balanceButton.setOnClickListener(this);

        // Starting text for the delivery fee (zero), shown until refreshBottomInfo puts in the
        // real value.
        carriageView.setText(Html.fromHtml("<font color=\"#52585d\">配送费：</font>"
                + "<font color=\"#ff4a79\">"
                + "0" + "</font>"
                + "<font color=\"#52585d\"> 元</font>"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        cartItem = CartManager.getInstance(this).getCartItem(marketId);
        if (cartItem == null) {
            finish();
        } else {
            refreshGoodsList();
            refreshBottomInfo();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only redraws the rows; marketId is not read from the new intent, so the screen keeps
        // showing the same market.
        adapter.notifyDataSetChanged();
    }

    private void refreshGoodsList() {
        goodsList.clear();

        // Goods whose count is 0 stay in the cart's map but are left out here, so they are neither
        // shown nor billed.
        for (Map.Entry<String, GoodsInCart> entry : cartItem.getGoodsMap().entrySet()) {
            if (entry.getValue().getCount() != 0) goodsList.add(entry.getValue());
        }
        // The adapter is told after the list is rebuilt, so the rows match the new contents.
        adapter.notifyDataSetChanged();
    }

    public void refreshBottomInfo() {
        int total = 0;

        int count = goodsList.size();
        // Sums count times unit price over the rows, e.g. 2 at 3.5 plus 1 at 4 gives 11.0.
        float price = 0f;
        for (int i = 0; i < count; i++) {
            total += goodsList.get(i).getCount();
            price += goodsList.get(i).getCount() * goodsList.get(i).getPrice();
        }
        priceView.setText(AppUtils.convertFloat(price));

        // The test includes the threshold: with a free-delivery amount of 11, a total of exactly
        // 11.0 pays no fee, while 10.9 shows the cart's carriage fee.
        if (price >= cartItem.getShippingFree()) { // 包邮
            carriageView.setText(Html.fromHtml("<font color=\"#52585d\">配送费：</font>"
                    + "<font color=\"#ff4a79\">" + "0" + "</font>"
                    + "<font color=\"#52585d\"> 元</font>"));
        } else { // 收配送费
            carriageView.setText(Html.fromHtml("<font color=\"#52585d\">配送费：</font>"
                    + "<font color=\"#ff4a79\">"
                    + AppUtils.convertFloat(cartItem.getCarriage())
                    + "</font>" + "<font color=\"#52585d\"> 元</font>"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBalance:
                // With no logged-in user, checkout waits for the login success callback; a failed
                // or cancelled login never reaches it.
                if (App.getApp().getLoginUser() == null) {
                    toLogin(new LoginAct.LoginListener() {
                        @Override
                        public void onSuccess() {
                            checkout();
                        }
                    });
                } else {
                    checkout();
                }
                break;
            case R.id.rltBack:
                finish();
                break;
            case R.id.tvAction:
                showClearCartDialog();
                break;
        }
    }

    /**
     * 结算
     */
    final void checkout() {
        // An empty list does nothing, so BalanceAct is never opened with no goods.
        if (!goodsList.isEmpty()) {
            BalanceItem balanceItem = new BalanceItem();
            balanceItem.marketId = cartItem.getMarketId();
            balanceItem.marketName = cartItem.getMarketName();
            balanceItem.carriage = cartItem.getCarriage();
            balanceItem.carriageFreePrice = cartItem.getShippingFree();
            balanceItem.img = cartItem.getMarketAvatar();
            balanceItem.goodses = new ArrayList<GoodsInCart>();

            // Totals the count and the count-times-price sum the same way refreshBottomInfo does,
            // and passes the same GoodsInCart objects on.
            for (int i = 0; i < goodsList.size(); i++) {
                balanceItem.goodsCount = balanceItem.goodsCount + goodsList.get(i).getCount();
                balanceItem.goodses.add(goodsList.get(i));
                balanceItem.priceSum = balanceItem.priceSum + goodsList.get(i).getPrice() * goodsList.get(i).getCount();
            }

            // 把所有要结算的商品都结算
            CartManager.getInstance(this).clearBalance();
            // Called after clearBalance, so the new item is added after the clear rather than
            // removed by it.
            CartManager.getInstance(this).addBalance(balanceItem);

            startActivity(new Intent(this, BalanceAct.class));
        }
    }

    private void showClearCartDialog() {
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View view = View.inflate(this, R.layout.dialog_normal, null);
        TextView row1 = (TextView) view.findViewById(R.id.tvRow1);
        TextView row2 = (TextView) view.findViewById(R.id.tvRow2);
        row2.setVisibility(View.GONE);

        row1.setText("您确定要删除所有商品吗？");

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
                // Removes the listed goods from CartManager first, then empties the local list and
                // resets the bottom bar before the screen closes.
                CartManager.getInstance(CartDetailAct.this).deleteGoodsAll(goodsList);
                goodsList.clear();
                refreshBottomInfo();
                adapter.notifyDataSetChanged();
                finish();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

}
