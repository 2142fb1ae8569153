/*
 * Stores delivery addresses in the tab_address table of the app's database, reached through a
 * DBHelper that each AddressDao instance creates for itself. Each method gets a writable database,
 * does its work inside a transaction, and ends the transaction and closes the database in a
 * finally block, so no connection is kept between calls. Rows are matched by the id column:
 * updateAddr and isAdded select on it, insertAddr writes it, and clear removes every row.
 * insertAllAddr builds on insertAddr, one address at a time.
 */
package com.obdera.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.bean.Address;
import com.obdera.db.DBHelper;

import java.util.List;

public class AddressDao {
    private DBHelper dbHelper;

    public AddressDao(Context context){
        dbHelper = new DBHelper(context);
    }

    /**
     * Copies thirteen fields of the address into one new row. The transaction is marked successful
     * only after insert returns, so an exception while the values are built leaves nothing
     * committed and still closes the database.
     */
    public void insertAddr(Address addr){
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put("id",addr.getId());
            values.put("tel", addr.getTelephone());
            values.put("province", addr.getProvince());
            values.put("provinceName", addr.getProvinceName());
            values.put("city", addr.getCity());
            values.put("cityName", addr.getCityName());
            values.put("county", addr.getCounty());
            values.put("countyName", addr.getCountyName());
            values.put("addr", addr.getDetailAddress());
            values.put("longitude", addr.getLongitude());
            values.put("latitude", addr.getLatitude());
            values.put("receiver", addr.getReceiver());
            values.put("type", addr.getAddressType());
            database.insert("tab_address", null, values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Each address gets its own transaction and its own open and close. If one insert throws, the
     * addresses before it stay stored and the rest of the list is not written. An empty list does
     * nothing.
     */
    public void insertAllAddr(List<Address> aList){
        for(Address addr : aList){
            insertAddr(addr);
        }
    }

    public void clear(){
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try{
            database.delete("tab_address", null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Writes every column, including id, onto the row whose id equals
     * String.valueOf(addr.getId()). If no row matches, the update changes nothing and no row is
     * added.
     */
    public void updateAddr(Address addr){
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put("id",addr.getId());
            values.put("tel", addr.getTelephone());
            values.put("province", addr.getProvince());
            values.put("provinceName", addr.getProvinceName());
            values.put("city", addr.getCity());
            values.put("cityName", addr.getCityName());
            values.put("county", addr.getCounty());
            values.put("countyName", addr.getCountyName());
            values.put("addr", addr.getDetailAddress());
            values.put("longitude", addr.getLongitude());
            values.put("latitude", addr.getLatitude());
            values.put("receiver", addr.getReceiver());
            values.put("type", addr.getAddressType());
            database.update("tab_address", values, "id=?", new String[]{String.valueOf(addr.getId())});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Returns true when at least one row has this id. The result is computed and the cursor closed
     * before finally ends the transaction and closes the database.
     */
    public boolean isAdded(Address addr){
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try{
            Cursor cursor = database.query("tab_address",
                    null,
                    "id=?",
                    new String[]{String.valueOf(addr.getId())},
                    null,
                    null,
                    null);
            boolean result = cursor.getCount() != 0;
            cursor.close();
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
            database.close();
        }
    }
}
