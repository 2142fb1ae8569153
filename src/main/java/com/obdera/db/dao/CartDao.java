/*
 * Keeps the shopping cart in the tab_cart table as one row per goods id, with the owning market's
 * id, name, position, avatar and shipping values copied onto every row. Callers add or change
 * goods through insertOrUpdate, which checks whether the id already exists and then passes its own
 * database object on to the private insertCart or updateCart. Goods can be removed by goods id or
 * by market id, getGoodsCount reads one quantity, and getCartItems rebuilds the whole cart as
 * markets that hold their goods. Every path closes the database in finally, so each public call
 * starts by getting the database from dbHelper again.
 */
package com.obdera.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.bean.CartItem;
import com.obdera.bean.GoodsInCart;
import com.obdera.db.DBHelper;

import java.util.TreeMap;

public class CartDao {
    private DBHelper dbHelper;

    public CartDao(Context context){
        dbHelper = new DBHelper(context);
    }

    /**
     * The lookup selects only the id column for input.getGoodsId(), and only the number of rows
     * found is used. The query's transaction is ended before the branch so that insertCart or
     * updateCart can start its own transaction on the same object. Neither of them gets the
     * database again, and both close it when they finish.
     */
    public void insertOrUpdate(GoodsInCart input){
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
        dataBase.beginTransaction();
        Cursor cursor = dataBase.query("tab_cart",
                new String[]{"id"},
                "id=?",
                new String[]{String.valueOf(input.getGoodsId())},
                null,
                null,
                null);
        // 使游标指向第一条记录
        cursor.moveToFirst();
        //cursor.getCount(),得到查询到的行数
        int count = cursor.getCount();
        cursor.close();
        dataBase.endTransaction();
        // A count above zero means a row for this goods id exists, so all of its columns are
        // overwritten; otherwise a new row is inserted. For example, adding goods A1 twice, first
        // with count 1 and then with count 3, leaves one row whose count is 3, not 4.
        if(count > 0){
            //更新goodsId为输入参数Input中的所有数据
            updateCart(dataBase, input);
        } else {
            //若不存在该条记录则进行记录的插入
            insertCart(dataBase, input);
        }
    }

    /**
     * Expects an open database whose earlier transaction has already ended. Writes twenty-two
     * columns from the goods and closes the database in finally, so the caller must not use
     * dataBase afterwards.
     */
    private void insertCart(SQLiteDatabase dataBase, GoodsInCart goods){
        dataBase.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put("id", goods.getGoodsId());
            values.put("market_id", goods.getMarketId());
            values.put("market_name", goods.getMarketName());
            values.put("market_lng", goods.getLng());
            values.put("market_lat", goods.getLat());
            values.put("market_avatar", goods.getMarketAvatar());
            values.put("name", goods.getGoodsName());
            values.put("price", goods.getPrice());
            values.put("price_cost", goods.getCostPrice());
            values.put("unit", goods.getUnit());
            values.put("specification", goods.getSpecification());
            values.put("avatar", goods.getGoodsAvatar());
            values.put("minBuyCount", goods.getMinBuyCount());
            values.put("maxBuyCount", goods.getMaxBuyCount());
            values.put("remain", goods.getRemain());
            values.put("ifDistrGoods", goods.getIfDistrGoods());
            values.put("deliveryNeedDay", goods.getDeliveryNeedDay());
            values.put("deliveryRange", goods.getDeliveryRange());
            values.put("manageType", goods.getManageType());
            values.put("carriage", goods.getCarriage());
            values.put("shippingFree", goods.getShippingFree());
            values.put("count", goods.getCount());
            dataBase.insert("tab_cart", null, values);
            dataBase.setTransactionSuccessful();
        } finally {
            dataBase.endTransaction();
            dataBase.close();
        }
    }
    /**
     * Uses the same column set as insertCart, applied to the row whose id matches the goods id. It
     * also closes the database it was given.
     */
    private void updateCart(SQLiteDatabase dataBase, GoodsInCart goods){
        dataBase.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put("id", goods.getGoodsId());
            values.put("market_id", goods.getMarketId());
            values.put("market_name", goods.getMarketName());
            values.put("market_lng", goods.getLng());
            values.put("market_lat", goods.getLat());
            values.put("market_avatar", goods.getMarketAvatar());
            values.put("name", goods.getGoodsName());
            values.put("price", goods.getPrice());
            values.put("price_cost", goods.getCostPrice());
            values.put("unit", goods.getUnit());
            values.put("specification", goods.getSpecification());
            values.put("avatar", goods.getGoodsAvatar());
            values.put("minBuyCount", goods.getMinBuyCount());
            values.put("maxBuyCount", goods.getMaxBuyCount());
            values.put("remain", goods.getRemain());
            values.put("ifDistrGoods", goods.getIfDistrGoods());
            values.put("deliveryNeedDay", goods.getDeliveryNeedDay());
            values.put("deliveryRange", goods.getDeliveryRange());
            values.put("manageType", goods.getManageType());
            values.put("carriage", goods.getCarriage());
            values.put("shippingFree", goods.getShippingFree());
            values.put("count", goods.getCount());
            dataBase.update("tab_cart", values, "id=?", new String[]{String.valueOf(goods.getGoodsId())});
            dataBase.setTransactionSuccessful();
        } finally {
            dataBase.endTransaction();
            dataBase.close();
        }
    }
    /**
     * Removes the row for one goods id. An id with no matching row deletes nothing.
     */
    public void deleteGoods(String goodsId){
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
        dataBase.beginTransaction();
        try{
            dataBase.delete("tab_cart", "id=?", new String[]{goodsId});
            dataBase.setTransactionSuccessful();
        } finally {
            dataBase.endTransaction();
            dataBase.close();
        }
    }
    /**
     * Removes every goods row of one market in a single delete, so getCartItems no longer builds
     * an entry for that market.
     */
    public void deleteGoodsForMarket(String marketId){
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
        dataBase.beginTransaction();
        try{
            dataBase.delete("tab_cart", "market_id=?", new String[]{marketId});
            dataBase.setTransactionSuccessful();
        } finally {
            dataBase.endTransaction();
            dataBase.close();
        }
    }

    /**
     * Starts at 0, so goods that are not in the cart report 0. The loop keeps the count of the
     * last row read. insertOrUpdate keeps at most one row per id, so a row stored with count 3
     * returns 3.
     */
    public int getGoodsCount(String goodsId){
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
        dataBase.beginTransaction();
        int count = 0;
        try{
            Cursor cursor = dataBase.query("tab_cart",
                    new String[]{"count"},
                    "id=?",
                    new String[]{goodsId},
                    null,
                    null,
                    null);
            while (cursor.moveToNext()){
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            cursor.close();
            dataBase.setTransactionSuccessful();
            return count;
        } finally {
            dataBase.endTransaction();
            dataBase.close();
        }
    }

    /**
     * Groups every cart row by market_id into a TreeMap, so markets come out ordered by their id
     * string and goods within a market by goods id. For example, the rows (m1,g2), (m2,g5),
     * (m1,g1) give m1 -> {g1,g2} and m2 -> {g5}. An empty table yields an empty map.
     */
    public TreeMap<String, CartItem> getCartItems(){
        SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
        dataBase.beginTransaction();
        TreeMap<String, CartItem> map = new TreeMap<>();
        try{
            Cursor cursor = dataBase.query("tab_cart", null, null, null, null, null, null);
            while (cursor.moveToNext()){
                String marketId = cursor.getString(cursor.getColumnIndex("market_id"));
                String goodsId = cursor.getString(cursor.getColumnIndex("id"));
                // 判断有没有此店铺的货物信息项,若有,直接存入此店铺的Map<goodsId,goods>中
                //若没有此项,创建一个新的CartItem项,并把该货物添加到其中
                if(map.containsKey(marketId)){
                    // Goods built here carry the same fields as the goods built in the else
                    // branch, including the market fields copied from each row. A column added to
                    // the table must be read in both branches.
                    GoodsInCart goods = new GoodsInCart();
                    goods.setGoodsId(goodsId);
                    goods.setGoodsName(cursor.getString(cursor.getColumnIndex("name")));
                    goods.setGoodsAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                    goods.setPrice(cursor.getFloat(cursor.getColumnIndex("price")));
                    goods.setCostPrice(cursor.getFloat(cursor.getColumnIndex("price_cost")));
                    goods.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                    goods.setCarriage(cursor.getFloat(cursor.getColumnIndex("carriage")));
                    goods.setShippingFree(cursor.getFloat(cursor.getColumnIndex("shippingFree")));
                    goods.setMarketId(cursor.getString(cursor.getColumnIndex("market_id")));
                    goods.setMarketName(cursor.getString(cursor.getColumnIndex("market_name")));
                    goods.setLng(cursor.getDouble(cursor.getColumnIndex("market_lng")));
                    goods.setLat(cursor.getDouble(cursor.getColumnIndex("market_lat")));
                    goods.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    goods.setSpecification(cursor.getString(cursor.getColumnIndex("specification")));
                    goods.setMinBuyCount(cursor.getInt(cursor.getColumnIndex("minBuyCount")));
                    goods.setMaxBuyCount(cursor.getInt(cursor.getColumnIndex("maxBuyCount")));
                    goods.setRemain(cursor.getInt(cursor.getColumnIndex("remain")));
                    goods.setIfDistrGoods(cursor.getInt(cursor.getColumnIndex("ifDistrGoods")));
                    goods.setDeliveryNeedDay(cursor.getInt(cursor.getColumnIndex("deliveryNeedDay")));
                    goods.setDeliveryRange(cursor.getInt(cursor.getColumnIndex("deliveryRange")));
                    goods.setManageType(cursor.getInt(cursor.getColumnIndex("manageType")));
                    goods.setSpecification(cursor.getString(cursor.getColumnIndex("specification")));
                    map.get(marketId).getGoodsMap().put(goodsId,goods);
                } else {
                    // The first row seen for a market supplies the CartItem's avatar, name,
                    // shippingFree and carriage. Later rows of the same market keep their own
                    // carriage and shippingFree only on their GoodsInCart.
                    CartItem cartItem = new CartItem();
                    cartItem.setMarketAvatar(cursor.getString(cursor.getColumnIndex("market_avatar")));
                    cartItem.setMarketName(marketId);
                    cartItem.setMarketId(marketId);
                    cartItem.setMarketName(cursor.getString(cursor.getColumnIndex("market_name")));
                    cartItem.setShippingFree(cursor.getFloat(cursor.getColumnIndex("shippingFree")));
                    cartItem.setCarriage(cursor.getFloat(cursor.getColumnIndex("carriage")));
                    TreeMap<String, GoodsInCart> goodsMap = new TreeMap<>();
                    GoodsInCart goods = new GoodsInCart();
                    goods.setGoodsId(goodsId);
                    goods.setGoodsName(cursor.getString(cursor.getColumnIndex("name")));
                    goods.setGoodsAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                    goods.setPrice(cursor.getFloat(cursor.getColumnIndex("price")));
                    goods.setCostPrice(cursor.getFloat(cursor.getColumnIndex("price_cost")));
                    goods.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                    goods.setCarriage(cursor.getFloat(cursor.getColumnIndex("carriage")));
                    goods.setShippingFree(cursor.getFloat(cursor.getColumnIndex("shippingFree")));
                    goods.setMarketId(cursor.getString(cursor.getColumnIndex("market_id")));
                    goods.setMarketName(cursor.getString(cursor.getColumnIndex("market_name")));
                    goods.setLng(cursor.getDouble(cursor.getColumnIndex("market_lng")));
                    goods.setLat(cursor.getDouble(cursor.getColumnIndex("market_lat")));
                    goods.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    goods.setMinBuyCount(cursor.getInt(cursor.getColumnIndex("minBuyCount")));
                    goods.setMaxBuyCount(cursor.getInt(cursor.getColumnIndex("maxBuyCount")));
                    goods.setRemain(cursor.getInt(cursor.getColumnIndex("remain")));
                    goods.setIfDistrGoods(cursor.getInt(cursor.getColumnIndex("ifDistrGoods")));
                    goods.setDeliveryNeedDay(cursor.getInt(cursor.getColumnIndex("deliveryNeedDay")));
                    goods.setDeliveryRange(cursor.getInt(cursor.getColumnIndex("deliveryRange")));
                    goods.setManageType(cursor.getInt(cursor.getColumnIndex("manageType")));
                    goods.setSpecification(cursor.getString(cursor.getColumnIndex("specification")));
                    goodsMap.put(goodsId, goods);
                    // The goods map is attached before the CartItem goes into map, so the branch
                    // above can reach it through getGoodsMap() when the next row of this market is
                    // read.
                    cartItem.setGoodsMap(goodsMap);
                    map.put(marketId, cartItem);
                }
            }
            // The cursor is closed and the transaction marked successful before returning. finally
            // then ends the transaction and closes the database, while the map that was built
            // stays usable in memory.
            cursor.close();
            dataBase.setTransactionSuccessful();
            return map;
        } finally {
            dataBase.endTransaction();
            dataBase.close();
        }
    }
}
