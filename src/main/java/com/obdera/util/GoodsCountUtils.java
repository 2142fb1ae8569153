package com.obdera.util;

/**
 *	商品购买数量校验：起购数量、限购数量和库存
 */
public class GoodsCountUtils {

	/**
	 * 校验要购买的数量
	 * @param count			要购买的数量（不足起购数量时按起购数量计）
	 * @param ifDistrGoods	1 为配送商品，库存充足，不校验库存
	 * @param remain		库存
	 * @param minBuyCount	起购数量
	 * @param maxBuyCount	限购数量，0 为不限
	 * @return 2 超过限购数量，1 超过库存，0 可以购买
	 */
	public static int handleGoodsCount(int count, int ifDistrGoods, int remain, int minBuyCount, int maxBuyCount) {
		// 从0添加时直接加到起购数量，所以按起购数量校验
		int buyCount = Math.max(count, minBuyCount);
		if (maxBuyCount > 0 && buyCount > maxBuyCount)
			return 2;
		if (ifDistrGoods != 1 && buyCount > remain)
			return 1;
		return 0;
	}

}
