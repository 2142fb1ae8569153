/*
 * Records goods that failed when an order was placed, in a two-level TreeMap from market id to
 * goods id to GoodsInfo. putGoodsInfo adds entries, isGoodsFailed and getFailedGoodsInf look one
 * up by both ids, and clear drops them all.
 */
package com.obdera.data;

import com.obdera.bean.entity.EOrderPlace.GoodsInfo;

import java.util.Map;
import java.util.TreeMap;

/**
 * 类描述：
 * 功能描述：失败订单商品管理
 */

public class OrderFailedManager {

    /**
     * Created lazily by getInstance with no locking.
     */
    private static OrderFailedManager instance;

    /**
     * 失败的商品集合，按商家分组，以商品id为key
     */
    private Map<String, Map<String, GoodsInfo>> failedGoods = new TreeMap<>();

    /**
     * 获取实例
     *
     * @return
     */
    public static OrderFailedManager getInstance() {

        if (instance == null) {
            instance = new OrderFailedManager();
        }

        return instance;
    }

    /**
     * 添加商品到失败的商品集合中
     *
     * @param marketId 商品所属商家id
     * @param info     商品信息
     */
    public void putGoodsInfo(String marketId, GoodsInfo info) {

        // A later GoodsInfo for the same market and goods id replaces the earlier one.
        if (failedGoods.containsKey(marketId)) {
            failedGoods.get(marketId).put(info.getGoodsId(), info);
        } else {
            Map<String, GoodsInfo> infoMap = new TreeMap<>();
            infoMap.put(info.getGoodsId(), info);
            failedGoods.put(marketId, infoMap);
        }

    }

    /**
     * 判断商品是否在失败的商品集合中
     *
     * @param marketId 商品所属商家id
     * @param goodId   商品id
     * @return
     */
    public boolean isGoodsFailed(String marketId, String goodId) {

        // The && stops before get, so an unknown market never dereferences a null inner map.
        return failedGoods.containsKey(marketId) && failedGoods.get(marketId).containsKey(goodId);
    }

    /**
     * 获取商品失败信息
     *
     * @param marketId
     * @param goodId
     * @return
     */
    public GoodsInfo getFailedGoodsInf(String marketId, String goodId) {

        // null when no failure is recorded for that pair.
        if (isGoodsFailed(marketId, goodId))
            return failedGoods.get(marketId).get(goodId);
        else return null;
    }

    /**
     * Empties every market at once.
     */
    public void clear() {
        failedGoods.clear();
    }

}
