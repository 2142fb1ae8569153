/*
 * Drives a two-step password reset over HTTP: one call asks the server to send a verification code
 * to a phone number or email address, and a later call submits that code with the new password.
 * Every request attaches a persistent cookie store to the shared client, runs asynchronously, and
 * reports back by notifying observers with a Bundle. The Bundle's "type" key says which step
 * finished, and a parsed "result" entity is present only when the server answered, so observers
 * read a bundle without it as a failed request.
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

@SuppressWarnings("deprecation")
public class ForgetPwdHttpUtils extends BaseHttpUtil {

    /**
     * Observers compare the Bundle's "type" against these values, so the success and failure
     * callbacks of one request always put the same value.
     */
    public static int sendCodeType = 1;//发送验证码请求
    public static int newPwdType = 2;//设置新密码

    public ForgetPwdHttpUtils(Context context) {
        super(context);
    }

    //发送手机验证码
    public void sendVerifyCodeByTel(String tel) {
        // The cookie store keeps cookies in persistent storage, so cookies the server set on
        // earlier requests go out with this one too.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        RequestParams params = new RequestParams();
        params.put("tel", tel);
        client.get(
                context,
                "https://m.shop.example/reset/password/verification/code",
                params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // The body is decoded with the platform default charset, logged, then
                        // parsed into an Entity.
                        String result = new String(bytes);
                        LogUtils.d("发送验证码:" + result);
                        Entity entity = parseObject(result, Entity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", sendCodeType);
                        // Only the phone path sets "way"; the email variant leaves it out, so
                        // observers reading it get null for email requests.
                        bundle.putString("way", "tel");
                        bundle.putString("account", tel);
                        bundle.putSerializable("result", entity);
                        // notifyObservers reaches observers only after setChanged marks the object
                        // changed, so these two calls must stay in this order.
                        setChanged();
                        notifyObservers(bundle);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // The failure bundle carries only "type", with no account or result, which
                        // is how observers tell a failed send from an answered one.
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", sendCodeType);
                        setChanged();
                        notifyObservers(bundle);
                    }
                }
        );
    }

    //发送邮箱验证码
    public void sendVerifyCodeByEmail(String email){
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        RequestParams params = new RequestParams();
        params.put("email",email);
        client.get(
                context,
                "https://m.shop.example/send/verification/code/to/email",
                params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String result = new String(bytes);
                        LogUtils.d("发送验证码:" + result);
                        Entity entity = parseObject(result, Entity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", sendCodeType);
                        bundle.putString("account", email);
                        bundle.putSerializable("result", entity);
                        setChanged();
                        notifyObservers(bundle);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", sendCodeType);
                        setChanged();
                        notifyObservers(bundle);
                    }
                }
        );
    }

    //设置新密码
    public void newPwdByTel(String tel, String inputCode, String newPassword) {
        RequestParams params = new RequestParams();
        params.put("tel", tel);
        params.put("inputCode", inputCode);
        params.put("newPassword", newPassword);
        // The request goes out as a POST but carries a _method field set to put, the common
        // form-field convention for asking a server to handle it as a PUT.
        params.put("_method", "put");
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        client.post(context, "https://m.shop.example/reset/password", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded twice, once for the log line and once for parsing, both with
                // the platform default charset.
                LogUtils.d("设置新密码:" + new String(bytes));
                String result = new String(bytes);
                Entity entity = parseObject(result, Entity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", newPwdType);
                bundle.putSerializable("result", entity);
                setChanged();
                notifyObservers(bundle);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", newPwdType);
                setChanged();
                notifyObservers(bundle);
            }
        });
    }

    /**
     * Email counterpart of newPwdByTel: email replaces tel, the form goes to a separate endpoint,
     * and the failure path also logs the throwable's cause.
     */
    public void newPwdByEmail(String email,String inputCode, String newPassword){
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("inputCode", inputCode);
        params.put("newPassword", newPassword);
        params.put("_method", "put");
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        client.post(context, "https://m.shop.example/reset/password/by/email", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                LogUtils.d("设置新密码:" + new String(bytes));
                String result = new String(bytes);
                Entity entity = parseObject(result, Entity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", newPwdType);
                bundle.putSerializable("result", entity);
                setChanged();
                notifyObservers(bundle);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // getCause returns null when the throwable wraps nothing, in which case the log
                // shows null.
                LogUtils.d("失败:"+throwable.getCause());
                Bundle bundle = new Bundle();
                bundle.putInt("type", newPwdType);
                setChanged();
                notifyObservers(bundle);
            }
        });
    }
}
