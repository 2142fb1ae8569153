/*
 * Per-market checkout data kept in public fields with no accessors; goodsCount and priceSum are
 * stored values, not worked out from goodses here.
 */
package com.obdera.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 结算项：一个商家的待结算商品
 */
public class BalanceItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String marketId;
	public String marketName;
	/** 运费 */
	public float carriage;
	/** 免运费的商品金额 */
	public float carriageFreePrice;
	/** 商家头像 */
	public String img;
	public List<GoodsInCart> goodses;
	public int goodsCount;
	public float priceSum;
	/** 买家留言 */
	public String userMsg;
}
