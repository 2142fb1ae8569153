package com.obdera.adapter;

import android.view.View;

import com.obdera.R;
import com.obdera.bean.GoodsInCart;
import com.obdera.bean.GoodsInMarket;
import com.obdera.data.CartManager;
import com.obdera.util.AppUtils;
import com.obdera.util.GoodsCountUtils;
import com.obdera.util.ToastUtils;

/**
 * Add-button handler. It checks the raised count against the limits, then creates or bumps the
 * cart entry and reports the count button's screen position and size.
 */
class GoodsListAdapter$1
  implements View.OnClickListener
{
  final GoodsListAdapter adapter;
  final GoodsInMarket market;
  final RoundedImageHolder holder;

  GoodsListAdapter$1(GoodsListAdapter adapter, GoodsInMarket market, RoundedImageHolder holder)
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
    int count;
    if (goods == null)
      count = 0;
    else
      count = goods.getCount();
    count++; // 尝试添加1个
    // Flag 2 shows the max-buy warning and flag 1 the stock warning. Any other value lets the add
    // go through.
    int flag = GoodsCountUtils.handleGoodsCount(count, this.market.getIfDistrGoods(), this.market.getRemain(), this.market.getMinBuyCount(), this.market.getMaxBuyCount());
    if (flag == 2)
    {
      ToastUtils.showStaticShortToast(this.adapter.activity, R.string.warning_max_buy_count);
    }
    else if (flag == 1)
    {
      ToastUtils.showStaticShortToast(this.adapter.activity, R.string.warning_remain);
    }
    else
    {
      // A new cart entry copies goods fields from the item and shop fields (position, carriage,
      // shipping, range, manage type) from the adapter's marketInfo.
      if (goods == null)
      {
        goods = new GoodsInCart();
        goods.setGoodsId(this.market.getId());
        goods.setSpecification(this.market.getSpecification());
        goods.setUnit(this.market.getUnit());
        goods.setCostPrice(this.market.getCostPrice());
        goods.setPrice(this.market.getPrice());
        goods.setGoodsAvatar(this.market.getAvatar());
        goods.setGoodsName(this.market.getName());
        goods.setLat(this.adapter.marketInfo.getLat());
        goods.setLng(this.adapter.marketInfo.getLng());
        goods.setMarketAvatar(this.adapter.marketInfo.getAvatar());
        goods.setGoodsId(this.market.getId());
        goods.setMarketId(this.market.getMarketId());
        goods.setMarketName(this.adapter.marketInfo.getName());
        goods.setMaxBuyCount(this.market.getMaxBuyCount());
        goods.setMinBuyCount(this.market.getMinBuyCount());
        goods.setRemain(this.market.getRemain());
        goods.setIfDistrGoods(this.market.getIfDistrGoods());
        goods.setCarriage(this.adapter.marketInfo.getCarriage());
        goods.setShippingFree(this.adapter.marketInfo.getShippingFree());
        goods.setDeliveryRange(this.adapter.marketInfo.getDeliveryRange());
        goods.setManageType(this.adapter.marketInfo.getManageType());
      }
      // A first add stores minBuyCount, not 1, even though the check above used 1. With
      // minBuyCount 3, one tap shows 3; 0 (no minimum) stores 1.
      if (goods.getCount() == 0)
        goods.setCount(Math.max(goods.getMinBuyCount(), 1));
      else
        goods.setCount(goods.getCount() + 1);
      CartManager.getInstance(this.adapter.activity).addOrUpdateGoods(goods);
      this.holder.submitButton.setText(String.valueOf(goods.getCount()));
      if (goods.getCount() > 0)
        this.holder.submitButton.setTextColor(this.adapter.activity.getResources().getColorStateList(R.color.sel_txt_btn_delete));
      else
        this.holder.submitButton.setTextColor(this.adapter.activity.getResources().getColor(R.color.color_a5a9ad));
      // The position is read after the text is set, and width and height are passed along as a
      // two-item array.
      int[] location = new int[2];
      int[] size = { this.holder.submitButton.getWidth(), this.holder.submitButton.getHeight() };
      this.holder.submitButton.getLocationOnScreen(location);
      this.adapter.onChangeListener.onCountChange(location, this.market.getPrice(), size);
    }
  }
}
