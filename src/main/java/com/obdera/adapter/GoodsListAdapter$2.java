package com.obdera.adapter;

import android.view.View;

import com.obdera.R;
import com.obdera.bean.GoodsInCart;
import com.obdera.bean.GoodsInMarket;
import com.obdera.data.CartManager;
import com.obdera.util.AppUtils;

/**
 * Reduce handler. Above minBuyCount it removes one; at or below it the whole entry is deleted.
 * With minBuyCount 3, count 4 becomes 3 and count 3 is removed.
 */
class GoodsListAdapter$2
  implements View.OnClickListener
{
  final GoodsListAdapter adapter;
  final GoodsInMarket market;
  final RoundedImageHolder holder;

  GoodsListAdapter$2(GoodsListAdapter adapter, GoodsInMarket market, RoundedImageHolder holder)
  {
    this.adapter = adapter;
    this.market = market;
    this.holder = holder;
  }

  @Override
  public void onClick(View view)
  {
    GoodsInCart goods = CartManager.getInstance(this.adapter.activity).getGoods(this.market.getMarketId(), this.market.getId());
    AppUtils.hideImm(this.adapter.activity, view.getWindowToken());
    if (goods != null)
    {
      if (goods.getCount() > goods.getMinBuyCount())
      {
        goods.setCount(goods.getCount() - 1);
        // Zero is reached here only if minBuyCount is 0 or less.
        if (goods.getCount() == 0)
          CartManager.getInstance(this.adapter.activity).deleteGoods(goods);
        else
          CartManager.getInstance(this.adapter.activity).addOrUpdateGoods(goods);
        this.holder.submitButton.setText(String.valueOf(goods.getCount()));
        if (goods.getCount() > 0)
          this.holder.submitButton.setTextColor(this.adapter.activity.getResources().getColorStateList(R.color.sel_txt_btn_delete));
        else
          this.holder.submitButton.setTextColor(this.adapter.activity.getResources().getColor(R.color.color_a5a9ad));
      }
      else
      {
        CartManager.getInstance(this.adapter.activity).deleteGoods(goods);
        // Rebinding makes the row read its count from the cart again instead of setting the text
        // here.
        this.adapter.notifyDataSetChanged();
      }
    }
    // Reports with null location and size, so the listener must accept nulls.
    if (!this.holder.submitButton.getText().toString().trim().equals("0"))
      this.adapter.onChangeListener.onCountChange(null, this.market.getPrice(), null);
  }
}
