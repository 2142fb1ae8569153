/*
 * Signs a user in with one POST and, when the server reports success, saves the returned user and
 * the account name locally before notifying observers with the parsed result.
 */
package com.obdera.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.obdera.act.App;
import com.obdera.bean.User;
import com.obdera.bean.entity.EUser;
import com.obdera.util.LogUtils;
import com.obdera.util.MD5util;
import com.obdera.util.SPUtils;

import org.apache.http.Header;

import java.util.TreeMap;

@SuppressWarnings("deprecation")
public class LoginHttpUtil extends BaseHttpUtil {

    public LoginHttpUtil(Context context) {
        super(context);
    }

    public void login(final String phone, String pwd, String imei) {
        // A TreeMap keeps keys sorted, so the toString hashed into md5 lists them in a fixed
        // order: account, baidu_user_id, openUDID, password.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("account", phone);
        map.put("password", pwd);
        map.put("openUDID", imei);
        // The push user id is added only when one is registered, and before hashing, so it is
        // covered by the md5 value.
        if (App.getApp().getPushUser() != null) {
            map.put("baidu_user_id", App.getApp().getPushUser().getUserId());
        }
        RequestParams entity = new RequestParams(map);
        // The digest is added after the params are built from the map, so md5 is not part of the
        // hashed string.
        entity.put("md5", MD5util.encode(map.toString()));
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        client.post(
                context,
                "https://m.shop.example/user/login",
                entity,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String result = new String(bytes);
                        LogUtils.d("登录:" + result);
                        EUser user = parseObject(result, EUser.class);
                        // State 200 in the body, not the HTTP status, decides whether the user is
                        // saved; other states still reach observers with the parsed object.
                        if (user != null && user.getState() == 200) {
                            User tempUser = user.getResult().getUserInfo();
                            SPUtils.saveUser(context, tempUser);
                            SPUtils.saveLastLogin(context, phone);
                        }
                        setChanged();
                        notifyObservers(user);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        setChanged();
                        notifyObservers();
                    }
                }
        );
    }
}
