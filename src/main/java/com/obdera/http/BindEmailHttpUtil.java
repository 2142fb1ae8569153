/*
 * Sends the two requests of email binding and reports both through one shared path. The first
 * fetches a verification code for an address, and the second submits that address with the code.
 * Each handler, on success or failure, calls deliverResult, which parses whatever body arrived and
 * notifies observers with a Bundle typed 1 for the code request and 2 for the bind.
 */
package com.obdera.http;

import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.obdera.bean.entity.Entity;
import com.obdera.util.LogUtils;

import org.apache.http.Header;

/**
 * 绑定邮箱接口
 */
public class BindEmailHttpUtil extends BaseHttpUtil {

    public BindEmailHttpUtil(Context context) {
        super(context);
    }

    /**
     * Failure responses also come through here, so an error body that is valid JSON still reaches
     * observers as an Entity. A null body leaves "result" null, and the type is sent either way.
     */
    final void deliverResult(byte[] responseBody, int type) {
        Entity paser = null;
        if (responseBody != null) {
            String data = new String(responseBody);
            LogUtils.e("邮箱--->" + data);
            try {
                paser = parseObject(data, Entity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("result", paser);
        setChanged();
        notifyObservers(bundle);
    }

    /**
     * 绑定邮箱
     */
    public void bindEmail(String email, String code) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("code", code);//验证码
        // The bind goes out as a POST carrying "_method" put, the same pattern the address edit
        // uses.
        params.put("_method", "put");
        LogUtils.e("https://m.shop.example/bind/email");
        client.post(context, "https://m.shop.example/bind/email", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogUtils.e("发送邮件成功了");
                deliverResult(responseBody, 2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.e("发送邮件失败！！！");
                // Type 2 is reported for failure as well as success, so observers must check the
                // parsed Entity rather than the type to learn the outcome.
                deliverResult(responseBody, 2);
            }

        });
    }

    /**
     * 获取邮件验证码
     */
    public void getEmailCode(String email) {

        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("email", email);
        LogUtils.e("https://m.shop.example/register/verification/code/to/email");
        client.get(context, "https://m.shop.example/register/verification/code/to/email", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogUtils.e("获取验证码成功了");
                deliverResult(responseBody, 1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.e("获取验证码失败！！！" + error.getCause());
                // Type 1 is likewise sent on both paths; only the contents of "result" differ.
                deliverResult(responseBody, 1);
            }
        });
    }
}
