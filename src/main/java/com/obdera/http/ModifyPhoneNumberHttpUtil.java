/*
 * Requests an SMS verification code and changes the user's phone number. Both success and failure
 * callbacks go through dispatchResult, which parses any body into an Entity and notifies observers
 * with a Bundle typed 1 for the code request or 2 for the number change. Failure bundles also
 * carry "result" when the server sent a body, so observers must inspect the Entity rather than the
 * type to tell the outcome.
 */
package com.obdera.http;

import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.obdera.act.App;
import com.obdera.bean.entity.Entity;
import com.obdera.util.LogUtils;

import org.apache.http.Header;

public class ModifyPhoneNumberHttpUtil extends BaseHttpUtil {

    public ModifyPhoneNumberHttpUtil(Context context) {
        super(context);
    }

    /**
     * Shared by all four callbacks. With a null body, "result" is null. Otherwise the body is
     * decoded with the default charset and parsed as an Entity, so a failure response with a body
     * also yields a non-null result.
     */
    final void dispatchResult(byte[] responseBody, int messageType) {
        Entity entity = null;
        if (responseBody != null) {
            String data = new String(responseBody);
            entity = parseObject(data, Entity.class);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("type", messageType);
        bundle.putSerializable("result", entity);
        ModifyPhoneNumberHttpUtil.this.setChanged();
        ModifyPhoneNumberHttpUtil.this.notifyObservers(bundle);
    }

    /**
     * POSTs the new phone, its verification code and the current user's id. It uses the same URL
     * as getPhoneCode, but with a PUT override instead of a GET.
     */
    public void modifyNumber(String phone, String verification_code) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        // 添加参数
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("code", verification_code);
        // Reads the id of the user that App reports as logged in at the moment of the call.
        params.put("user_id", App.getApp().getLoginUser().getId());
        // The "_method" field set to "put" marks this POST as an update of the code resource,
        // which distinguishes it from the GET in getPhoneCode.
        params.put("_method", "put");

        LogUtils.e("https://m.shop.example/register/verification/code");
        client.post(context, "https://m.shop.example/register/verification/code", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                LogUtils.e("修改手机号码成功返回信息");
                dispatchResult(responseBody, 2);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                LogUtils.e("修改手机号码失败 返回信息！！！");
                // Failure also reports type 2. Observers cannot tell it from success by type alone
                // and must check "result".
                dispatchResult(responseBody, 2);
            }
        });
    }

    public void getPhoneCode(String phone) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        // 添加参数
        RequestParams params = new RequestParams();
        // The phone goes out as "tel" here, while modifyNumber sends it as "phone".
        params.put("tel", phone);

        LogUtils.e("https://m.shop.example/register/verification/code");
        client.get(context, "https://m.shop.example/register/verification/code", params, new AsyncHttpResponseHandler() { // 获取手机验证码的请求
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) { // 验证码获取成功则返回改消息
                LogUtils.e("获取手机验证码成功返回信息");
                dispatchResult(responseBody, 1);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) { // 验证码获取失败则返回改消息
                // The cause can be null, in which case the log shows "null".
                LogUtils.e("获取手机验证码失败返回信息！！！"+throwable.getCause());
                dispatchResult(responseBody, 1);
            }
        });
    }
}
