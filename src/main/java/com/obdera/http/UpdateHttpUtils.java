/*
 * Requests the app's version record from the server and passes the parsed result to observers
 * through the setChanged/notifyObservers pair that BaseHttpUtil provides. A successful response is
 * parsed into an EUpdate. Observers receive null if parsing throws, and also when the request
 * itself fails.
 */
package com.obdera.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.obdera.bean.entity.EUpdate;
import com.obdera.util.LogUtils;

import org.apache.http.Header;

/**
 * 检查更新
 */
public class UpdateHttpUtils extends BaseHttpUtil {

    /**
     * Overwritten on each checkUpdate call, so it only refers to the most recent version request.
     */
    private RequestHandle requestHandle;

    public UpdateHttpUtils(Context context) {
        super(context);
    }

    /**
     * 检查app版本
     */
    public void checkUpdate() {
        // A cookie store is rebuilt from the context on every call and set on the shared client,
        // so cookies saved earlier go out with this request.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        requestHandle = client.get(context, "https://m.mall.example/app/android/version", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                LogUtils.d("检查更新：" + json);
                EUpdate eUpdate = null;
                try {
                    eUpdate = parseObject(json, EUpdate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Observers are notified even when parsing threw, so they must treat a null
                // argument as failure.
                setChanged();
                notifyObservers(eUpdate);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setChanged();
                // The no-argument notifyObservers passes null, so observers see a transport
                // failure the same way as a parse failure.
                notifyObservers();
            }
        });
    }
}
