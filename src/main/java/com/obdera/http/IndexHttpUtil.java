/*
 * Loads the home screen data with one parameterless GET, using the shared client and a persistent
 * cookie store, and notifies observers with the parsed EIndex on success or with no argument on
 * failure. Observers tell failure from success only by the missing result.
 */
package com.obdera.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.obdera.bean.entity.EIndex;
import com.obdera.util.LogUtils;

import org.apache.http.Header;

@SuppressWarnings("deprecation")
public class IndexHttpUtil extends BaseHttpUtil {

    public IndexHttpUtil(Context context) {
        super(context);
    }

    public void getIndexInfo() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        client.get(
                context,
                "https://m.shop.example/mobile/side/index",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String result = new String(bytes);
                        LogUtils.d("首页数据：" + result);
                        EIndex indexInfo = parseObject(result, EIndex.class);
                        setChanged();
                        notifyObservers(indexInfo);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // setChanged must come first or notifyObservers skips observers; this
                        // notification carries no data.
                        setChanged();
                        notifyObservers();
                    }
                }
        );
    }
}
