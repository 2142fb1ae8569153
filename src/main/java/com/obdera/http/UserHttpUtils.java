/*
 * Sends the user-account requests: fetching the profile, changing the password, logging out,
 * sending feedback and binding to an agent. Each one goes through the shared async client with a
 * cookie store rebuilt from the context, so saved cookies accompany it. Every method except
 * bindAgent reports back through the inherited observer mechanism. On success observers receive
 * whatever parseObject returned, and on transport failure they get the no-argument notification,
 * which arrives as null. getUserInfo also updates the in-memory and saved user on state 200.
 * bindAgent notifies no one and only changes local user state and the saved market id.
 */
package com.obdera.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.obdera.act.App;
import com.obdera.bean.entity.EUser;
import com.obdera.bean.entity.Entity;
import com.obdera.util.LogUtils;
import com.obdera.util.MD5util;
import com.obdera.util.SPUtils;

import org.apache.http.Header;

import java.util.TreeMap;

public class UserHttpUtils extends BaseHttpUtil {

    public UserHttpUtils(Context context) {
        super(context);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // The cookie store is rebuilt per request so the stored session cookies are sent.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        client.get(context, "https://m.mall.example/user/info", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                LogUtils.d("获取用户数据：" + json);
                EUser eUser = parseObject(json, EUser.class);
                // Only state 200 replaces the user held by App and the copy saved through SPUtils.
                // Observers still get eUser in every case and must check its state themselves.
                if (eUser != null && eUser.getState() == 200) {
                    App.getApp().setUser(eUser.getResult().getUserInfo());
                    SPUtils.saveUser(context, eUser.getResult().getUserInfo());
                }
                setChanged();
                notifyObservers(eUser);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setChanged();
                // Observers receive null, which is how every method here signals a network
                // failure.
                notifyObservers();
            }
        });
    }

    /**
     * 修改用户密码
     */
    public void modifyPwd(String oldPwd, String newPwd) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("old_pwd", oldPwd);
        params.put("new_pwd", newPwd);
        // The request goes out as a POST and carries _method=put as an ordinary form field.
        params.put("_method", "put");
        client.post(context, "https://m.mall.example/update/personal/pwd", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                LogUtils.d("修改密码：" + json);
                // No local user state changes here; the observer gets the parsed Entity and
                // decides what to do.
                Entity eUser = parseObject(json, Entity.class);
                setChanged();
                notifyObservers(eUser);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setChanged();
                notifyObservers();
            }
        });
    }

    /**
     * 注销
     */
    public void logout() {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        client.post(context, "https://m.mall.example/user/logout", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                LogUtils.d("注销：" + json);
                // Only the parsed Entity is forwarded, and this method touches neither the App
                // user nor the saved copy.
                Entity eUser = parseObject(json, Entity.class);
                setChanged();
                notifyObservers(eUser);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setChanged();
                notifyObservers();
            }
        });
    }


    /**
     * 反馈与建议
     */
    public void feedback(String tel, String name, String content) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        // A TreeMap keeps its keys sorted, so toString always yields the same order, for example
        // "{content=hi, name=a, tel=1}", whatever order the puts ran in.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("tel", tel);
        treeMap.put("name", name);
        treeMap.put("content", content);

        // The three fields are sent as form params.
        RequestParams params = new RequestParams(treeMap);
        // The md5 field is added after the map is filled, so it is not part of the string it
        // hashes; the hash covers the sorted map's toString output.
        params.put("md5", MD5util.encode(treeMap.toString()));
        client.post(context, "https://m.mall.example/user/feedback", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                LogUtils.d("反馈与建议：" + json);
                Entity eUser = parseObject(json, Entity.class);
                setChanged();
                notifyObservers(eUser);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setChanged();
                notifyObservers();
            }
        });
    }

    /**
     * 绑定代理商
     *
     * @param market_id 商户id
     */
    public void bindAgent(String market_id) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("market_id", market_id);
        client.post(context, "https://m.mall.example/user/bind/agent", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                LogUtils.d("绑定代理商：" + json);
                Entity entity = parseObject(json, Entity.class);
                // Only success marks the login user as bound and saves it again. Both branches
                // clear the cached first market id, so the cache is dropped whether or not binding
                // succeeded.
                if (entity != null && entity.getState() == 200) {
                    App.getApp().getLoginUser().setBoundAgent(true);
                    SPUtils.saveUser(context, App.getApp().getLoginUser());

                    SPUtils.saveFirstMarketId(context, "");//删除商户码缓存
                } else {
                    SPUtils.saveFirstMarketId(context, "");//删除商户码缓存
                }
            }

            // A transport failure changes nothing: no observer is notified and the cached market
            // id is kept.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
