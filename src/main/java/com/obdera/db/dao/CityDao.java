/*
 * Reads province and city lists from the city.db database, obtained through AssetsDatabaseManager.
 * Both methods follow the same cycle: they get the database by name, query inside a transaction
 * and copy the rows into beans. Then, in finally, they end the transaction and call closeDatabase
 * for city.db. A city belongs to a province when its province_code column matches that province's
 * code.
 */
package com.obdera.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.bean.City;
import com.obdera.bean.Province;
import com.obdera.db.AssetsDatabaseManager;
import com.obdera.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CityDao {
    /**
     * Set in the constructor and used by both queries. getManager() must already return a usable
     * manager when a CityDao is built.
     */
    AssetsDatabaseManager databaseManager;

    public CityDao(){
        //单例模式获取数据库管理器
        databaseManager = AssetsDatabaseManager.getManager();
    }

    /**
     * Returns every row of tab_province, with its code and name, in the order SQLite yields them.
     * An empty table gives an empty list, never null.
     */
    public List<Province> getAllProvince(){
        LogUtils.d("获取所有省份");
        SQLiteDatabase dataBase = databaseManager.getDatabase("city.db");
        dataBase.beginTransaction();
        List<Province> provinces = new ArrayList<>();
        try{
            Cursor cursor = dataBase.query("tab_province"/*table*/,
                                null/*columns*/,
                                null/*selection*/,
                                null/*selectionArgs*/,
                                null/*groupBy*/,
                                null/*having*/,
                                null/*orderBy*/);
            while(cursor.moveToNext()){
                Province p = new Province();
                p.setCode(cursor.getInt(cursor.getColumnIndex("code")));
                p.setName(cursor.getString(cursor.getColumnIndex("name")));
                provinces.add(p);
            }
            cursor.close();
            dataBase.setTransactionSuccessful();
            return provinces;
        } finally {
            dataBase.endTransaction();
            databaseManager.closeDatabase("city.db");
        }
    }

    /**
     * Selects the cities whose province_code equals p, bound as text through String.valueOf. A
     * code with no cities returns an empty list, and closeDatabase is still called for city.db.
     */
    public List<City> getCityByProvince(int p/*省份代码*/){
        SQLiteDatabase dataBase = databaseManager.getDatabase("city.db");
        dataBase.beginTransaction();
        List<City> citys = new ArrayList<>();
        try{
            Cursor cursor = dataBase.query("tab_city",
                                            null,
                                            "province_code=?",
                                            new String[]{String.valueOf(p)},
                                            null,
                                            null,
                                            null);
            while(cursor.moveToNext()){
                City c = new City();
                c.setCode(cursor.getInt(cursor.getColumnIndex("code")));
                c.setProvinceCode(cursor.getInt(cursor.getColumnIndex("province_code")));
                c.setName(cursor.getString(cursor.getColumnIndex("name")));
                citys.add(c);
            }
            cursor.close();
            dataBase.setTransactionSuccessful();
            return citys;
        } finally {
            dataBase.endTransaction();
            databaseManager.closeDatabase("city.db");
        }
    }
}
