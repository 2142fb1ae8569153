/*
 * Defines the app's local SQLite schema: obdera.db at version 2, with a cart table and an address
 * table. onCreate builds both tables on a fresh install. onUpgrade handles only the step from 1 to
 * 2 and rebuilds just the cart table. It renames the old table, creates the new one, copies the
 * rows across with the old isExperience column feeding manageType, drops the old table, then
 * remaps the manageType values.
 */
package com.obdera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 类名：数据库帮助者
 * 描述：创建并操作数据库
 */

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // Raising this version makes SQLiteOpenHelper call onUpgrade on devices with the older
        // file.
        this(context, "obdera.db", null, 2);
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        createCartTable(db);
        createAddressTable(db);
    }

    /**
     * The copy statement in onUpgrade lists these columns by name, so the two must be changed
     * together.
     */
    private void createCartTable(SQLiteDatabase db) {
        db.execSQL("create table tab_cart(_id integer primary key autoincrement," +
                " id text, market_id text, market_name varchar(50), market_avatar text," +
                " market_lng double, market_lat double, name varchar(50), price float," +
                " price_cost float, unit varchar(50), specification varchar(50), carriage float," +
                " shippingFree float, avatar text, minBuyCount integer, maxBuyCount integer," +
                " remain integer, ifDistrGoods integer, deliveryNeedDay integer, deliveryRange integer," +
                " manageType integer, count integer)");
    }

    private void createAddressTable(SQLiteDatabase db) {
        db.execSQL("create table tab_address(_id integer primary key autoincrement," +
                " id varchar(100), tel varchar(50), province integer," +
                " provinceName varchar(20), city integer, cityName varchar(20)," +
                " county integer, countyName varchar(20), addr text," +
                " longitude double, latitude double, receiver receiver, type integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any other version pair leaves the database unchanged; for example 1 to 3 runs nothing.
        if (oldVersion == 1 && newVersion == 2) {
            // 表名改名
            String alter_cart = "ALTER TABLE tab_cart RENAME TO tab_cart_temp";
            // Renaming first frees the name for the new table while keeping the old rows readable
            // for the copy.
            db.execSQL(alter_cart);

            // 创建新表
            createCartTable(db);

            // 数据复制
            String copy_cart = "insert into tab_cart(_id, id, market_id, market_name, market_avatar," +
                    " market_lng, market_lat, name, price, price_cost, unit, specification," +
                    " carriage, shippingFree, avatar, minBuyCount, maxBuyCount, remain," +
                    " ifDistrGoods, deliveryNeedDay, deliveryRange, manageType, count) select" +
                    " _id, id, market_id, market_name, market_avatar, market_lng, market_lat," +
                    " name, price, price_cost, unit, specification, carriage, shippingFree," +
                    " avatar, minBuyCount, maxBuyCount, remain, ifDistrGoods, deliveryNeedDay," +
                    " deliveryRange, isExperience, count from tab_cart_temp";

            // _id values are copied, so row ids are kept, and each old isExperience value lands in
            // manageType.
            db.execSQL(copy_cart);
            // 删除临时表
            db.execSQL("DROP TABLE tab_cart_temp");

            // 转换旧的经营类型取值：1 -> 3，2 -> 1
            Cursor cursor = db.query("tab_cart", null, null, null, null, null, null);
            // For values other than 1 and 2, cv stays empty and no update runs.
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                int manageType = cursor.getInt(cursor.getColumnIndex("manageType"));
                ContentValues cv = new ContentValues(1);
                if (manageType == 1) {
                    cv.put("manageType", 3);
                } else if (manageType == 2) {
                    cv.put("manageType", 1);
                }
                if (cv.size() > 0) {
                    // Matches on the goods id column, not _id, so every row that shares the id
                    // gets the same value.
                    db.update("tab_cart", cv, "id=?", new String[]{id});
                }
            }

            // Closed only after every row has been visited.
            cursor.close();

        }
    }
}
