/*
 * Updates the user's nickname and, optionally, avatar. With no avatar file it posts the profile at
 * once. With a file it chains three asynchronous steps: fetch an upload token from the server,
 * upload the file with the Qiniu UploadManager, then post the nickname with the returned key as
 * the avatar. A failure at any step ends the chain through notifyFailure, which notifies observers
 * with null. Only the last step passes a parsed Entity, so each branch shown ends in one
 * notification.
 */
package com.obdera.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.obdera.bean.entity.EQiniuToken;
import com.obdera.bean.entity.Entity;
import com.obdera.util.LogUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class UserInfoUploadHttpUtil extends BaseHttpUtil {

    public UserInfoUploadHttpUtil(Context context) {
        super(context);
    }

    /**
     * 修改昵称与头像
     *
     * @param nickName   昵称
     * @param avatarFile 头像文件
     */
    public void updateUserInfo(String nickName, File avatarFile) {
        // A null file skips the token and upload steps entirely, and the avatar value passed on is
        // null.
        if (avatarFile == null) {
            postUserInfo(nickName, null);
        } else {
            getQiNiuToken(nickName, avatarFile);
        }
    }

    /**
     * Uses the same no-argument form as a transport failure, so observers see null for every
     * failing step.
     */
    final void notifyFailure() {
        setChanged();
        notifyObservers();
    }

    /**
     * 获取七牛云图片上传token
     */
    public void getQiNiuToken(final String nickName, final File avatarFile) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        // A new token is fetched for each upload; none is kept between calls.
        client.get(context, "https://m.mall.example/upload/image/token/", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                LogUtils.d("七牛token：" + json);
                EQiniuToken token = parseObject(json, EQiniuToken.class);
                // The upload starts only when the token response has state 200; otherwise the
                // chain stops here.
                if (token != null && token.getState() == 200) {
                    uploadFile(nickName, avatarFile, token.getResult().getUptoken());
                } else {
                    notifyFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                notifyFailure();
            }
        });
    }

    /**
     * 上传文件
     */
    final void uploadFile(final String nickName, File avatarFile, String token) {
        UploadManager uploadManager = new UploadManager();
        // The key argument is null and the trailing argument is null; the stored name is read back
        // from the completion response.
        uploadManager.put(avatarFile, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
                LogUtils.d("上传完毕");
                // The upload counts as done only when responseInfo reports OK.
                if (responseInfo.isOK()) {
                    try {
                        // The value sent as avatar is the response's key field; if that field is
                        // missing, a JSONException sends the chain to notifyFailure.
                        String url = response.getString("key");
                        postUserInfo(nickName, url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFailure();
                    }
                } else {
                    notifyFailure();
                }
            }
        }, null);
    }

    /**
     * 修改用户信息
     */
    final void postUserInfo(String nickName, String url) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("nick_name", nickName);
        params.put("avatar", url);
        // The request goes out as a POST and carries _method=put as a form field.
        params.put("_method", "put");
        client.post(context, "https://m.mall.example/update/personal/info", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                LogUtils.d("修改用户信息：" + json);
                // Observers get the parsed Entity and must check its state to know whether the
                // server accepted the change.
                Entity eO = parseObject(json, Entity.class);
                setChanged();
                notifyObservers(eO);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setChanged();
                notifyObservers();
            }
        });
    }
}
