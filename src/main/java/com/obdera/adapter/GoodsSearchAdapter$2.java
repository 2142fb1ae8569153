package com.obdera.adapter;

import android.content.Intent;
import android.view.View;

import com.obdera.R;
import com.obdera.act.MarketIndexAct;
import com.obdera.bean.GoodsInCart;
import com.obdera.bean.GoodsSearch;
import com.obdera.data.CartManager;
import com.obdera.util.GoodsCountUtils;
import com.obdera.util.ToastUtils;

/**
 * Add handler for a search row. It uses the same limit check and first-add rule as the shop list,
 * then opens the goods' market.
 */
class GoodsSearchAdapter$2
  implements View.OnClickListener
{
  final GoodsSearchAdapter adapter;
  final GoodsSearch market;

  GoodsSearchAdapter$2(GoodsSearchAdapter adapter, GoodsSearch market)
  {
    this.adapter = adapter;
    this.market = market;
  }

  @Override
  public void onClick(View view)
  {
    GoodsInCart goods = CartManager.getInstance(this.adapter.context).getGoods(this.market.getMarketId(), this.market.getId());
    int count;
    if (goods == null)
      count = 0;
    else
      count = goods.getCount();
    count++; // 尝试添加1个
    // Flag 2 shows the max-buy warning and flag 1 the stock warning. Only other values add to the
    // cart and navigate.
    int flag = GoodsCountUtils.handleGoodsCount(count, this.market.getIfDistrGoods(), this.market.getRemain(), this.market.getMinBuyCount(), this.market.getMaxBuyCount());
    if (flag == 2)
    {
      ToastUtils.showStaticShortToast(this.adapter.context, R.string.warning_max_buy_count);
    }
    else if (flag == 1)
    {
      ToastUtils.showStaticShortToast(this.adapter.context, R.string.warning_remain);
    }
    else
    {
      // Shop fields come from the search item itself, because this adapter holds no MarketInfo.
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
        goods.setLat(this.market.getLat());
        goods.setLng(this.market.getLng());
        goods.setMarketAvatar(this.market.getMarketAvatar());
        goods.setGoodsId(this.market.getId());
        goods.setMarketId(this.market.getMarketId());
        goods.setMarketName(this.market.getMarketName());
        goods.setMaxBuyCount(this.market.getMaxBuyCount());
        goods.setMinBuyCount(this.market.getMinBuyCount());
        goods.setRemain(this.market.getRemain());
        goods.setIfDistrGoods(this.market.getIfDistrGoods());
        goods.setCarriage(this.market.getCarriage());
        goods.setShippingFree(this.market.getShippingFree());
        goods.setDeliveryRange(this.market.getDeliveryRange());
        goods.setManageType(this.market.getManageType());
      }
      // A first add stores minBuyCount (0, no minimum, stores 1).
      if (goods.getCount() == 0)
        goods.setCount(Math.max(goods.getMinBuyCount(), 1));
      else
        goods.setCount(goods.getCount() + 1);
      CartManager.getInstance(this.adapter.context).addOrUpdateGoods(goods);
      // Must be set before a tap, because it is called without a null check.
      this.adapter.onChangeListener.onChange();
      // No NEW_TASK flag is added, so the context given to the adapter should be an Activity.
      Intent intent = new Intent(this.adapter.context, MarketIndexAct.class);
      intent.putExtra("marketId", this.market.getMarketId());
      intent.putExtra("marketName", this.market.getMarketName());
      this.adapter.context.startActivity(intent);
    }
  }
}
