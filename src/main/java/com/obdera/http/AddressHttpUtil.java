/*
 * Wraps the shop server's delivery-address requests and reports each outcome to registered
 * observers. Every method attaches a persistent cookie store to the inherited client and sends one
 * asynchronous request. Its response handler parses the body with parseObject and pushes a Bundle
 * whose "type" integer tells observers which call finished: 1 for list, 2 for add, 3 for edit and
 * 4 for delete. getDefaultAddress instead notifies with the parsed object itself, or with no
 * argument on failure. Failure bundles carry only the type, so observers must treat a missing
 * "result" as a failed request.
 */
package com.obdera.http;

import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.obdera.act.App;
import com.obdera.bean.entity.EAddAddress;
import com.obdera.bean.entity.EAddress;
import com.obdera.bean.entity.EDefaultAddress;
import com.obdera.bean.entity.Entity;
import com.obdera.util.AppUtils;
import com.obdera.util.LogUtils;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 地址相关接口
 */
public class AddressHttpUtil extends BaseHttpUtil {

    public AddressHttpUtil(Context context) {
        super(context);
    }

    /**
     * 获取地址列表
     */
    public void getAddressList() {
        RequestParams params = new RequestParams();
        // Scopes the list to the user held by the application, so getLoginUser() must return a
        // user here or this line throws before any request is sent.
        params.put("user_id", App.getApp().getLoginUser().getId());
        // A fresh cookie store is set on the shared client before each request, so cookies kept on
        // the device from earlier responses go out with this one and new ones are stored.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        client.get(context, "https://m.shop.example/delivery/address/list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                LogUtils.d("获取地址列表：" + result);
                // parseObject yields null when the body cannot be read as EAddress, so "result"
                // may be null even after an HTTP success.
                EAddress entity = parseObject(result, EAddress.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putSerializable("result", entity);
                // Observable ignores notifyObservers unless setChanged was called first; without
                // this line no listener would hear the result.
                setChanged();
                notifyObservers(bundle);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the type is sent; an observer reading "result" gets null, the
                // same as for a parse failure.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                setChanged();
                notifyObservers(bundle);
            }
        });
    }

    /**
     * 添加地址
     */
    public void addAddress(int addressType, String telephone, int province, int city, int county, String detailAddress, String receiver, Double lng, Double lat) {

        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        // The nine address fields go up as form parameters of a POST, and the reply is parsed as
        // EAddAddress.
        RequestParams params = new RequestParams();
        params.put("addressType", addressType);
        params.put("telephone", telephone);
        params.put("province", province);
        params.put("city", city);
        params.put("county", county);
        params.put("detailAddress", detailAddress);
        params.put("receiver", receiver);
        params.put("lng", lng);
        params.put("lat", lat);
        client.post(context, "https://m.shop.example/delivery/address", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                LogUtils.d("添加地址：" + result);
                EAddAddress entity = parseObject(result, EAddAddress.class);
                Bundle bundle = new Bundle();
                // Type 2 marks an add result for observers that share this helper with the list
                // call.
                bundle.putInt("type", 2);
                bundle.putSerializable("result", entity);
                setChanged();
                notifyObservers(bundle);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                setChanged();
                notifyObservers(bundle);
            }
        });
    }

    /**
     * 修改地址
     *
     * @param id 地址id
     */
    public void editAddress(String id, int addressType, String telephone, int province, int city, int county, String detailAddress, String receiver, Double lng, Double lat) {

        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        // Edit sends the same fields as addAddress plus the id that selects which stored address
        // to change.
        params.put("id", id);
        params.put("addressType", addressType);
        params.put("telephone", telephone);
        params.put("province", province);
        params.put("city", city);
        params.put("county", county);
        params.put("detailAddress", detailAddress);
        params.put("receiver", receiver);
        params.put("lng", lng);
        params.put("lat", lat);
        // The request is a POST to the same path as addAddress; it differs from an add only by the
        // id and this "_method" value of put, which names the intended verb while the transport
        // stays POST.
        params.put("_method", "put");
        client.post(context, "https://m.shop.example/delivery/address", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                LogUtils.d("修改地址：" + result);
                // Edit replies are parsed only as the base Entity, so observers of type 3 get no
                // address data back.
                Entity entity = parseObject(result, Entity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                bundle.putSerializable("result", entity);
                setChanged();
                notifyObservers(bundle);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                setChanged();
                notifyObservers(bundle);
            }
        });
    }

    /**
     * 删除地址
     *
     * @param ids 地址ID
     */
    public void deleteAddress(final ArrayList<String> ids) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        // The id list is joined into a single parameter by AppUtils.toSplitString; an empty list
        // still sends the request.
        params.put("ids", AppUtils.toSplitString(ids));
        // As with edit, the delete travels as a POST to the shared address path with "_method"
        // naming the verb.
        params.put("_method", "delete");
        client.post(context, "https://m.shop.example/delivery/address", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                LogUtils.d("删除地址：" + result);
                Entity entity = parseObject(result, Entity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 4);
                // The requested ids are echoed back on success so observers can remove those rows
                // locally; the failure bundle omits them, and ids is final so this handler can
                // capture it.
                bundle.putStringArrayList("ids", ids);
                bundle.putSerializable("result", entity);
                setChanged();
                notifyObservers(bundle);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 4);
                setChanged();
                notifyObservers(bundle);
            }
        });
    }

    /**
     * 获取默认地址
     */
    public void getDefaultAddress() {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        // No parameters are sent here, unlike getAddressList, which passes user_id.
        client.get(context, "https://m.shop.example/delivery/address/default", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                LogUtils.d("获取默认地址：" + result);
                EDefaultAddress entity = parseObject(result, EDefaultAddress.class);
                setChanged();
                // Unlike the other methods in this class, the parsed object itself is the
                // notification argument, with no Bundle or type code.
                notifyObservers(entity);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setChanged();
                // The no-argument form passes null to observers, which is how they tell a failed
                // request from a parsed one.
                notifyObservers();
            }
        });
    }
}
