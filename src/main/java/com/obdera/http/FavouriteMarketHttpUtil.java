/*
 * Lists and removes the user's favourite markets and notifies observers with a Bundle whose "type"
 * is 1 for the list and 2 for a delete. Both calls attach a persistent cookie store to the shared
 * client before sending, so the request carries cookies stored on the device. Failure bundles
 * carry only the type, so a missing "result" signals failure.
 */
package com.obdera.http;

import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.obdera.bean.entity.EFavourite;
import com.obdera.bean.entity.Entity;
import com.obdera.util.LogUtils;

import org.apache.http.Header;

public class FavouriteMarketHttpUtil extends BaseHttpUtil {

    public FavouriteMarketHttpUtil(Context context) {
        super(context);
    }

    /**
     * 获取我的收藏市场列表
     */
    public void getFavouriteMarketList() {
        // The params object stays empty; unlike the address list, no user id is sent.
        RequestParams params = new RequestParams();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        client.get(context, "https://m.shop.example/query/all/favourite/market", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                LogUtils.d("获取收藏列表：" + result);
                // The parsed EFavourite may be null if the body does not match, even though the
                // HTTP call succeeded.
                EFavourite entity = parseObject(result, EFavourite.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putSerializable("result", entity);
                setChanged();
                notifyObservers(bundle);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                setChanged();
                notifyObservers(bundle);
            }
        });
    }

    /**
     * 删除收藏的市场
     */
    public void deleteFavouriteMarket(final String marketId) {
        RequestParams params = new RequestParams();
        params.put("market_id", marketId);
        // The delete is sent as a POST with "_method" naming the delete verb.
        params.put("_method", "delete");
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        client.post(context, "https://m.shop.example/delete/favourite/market", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                LogUtils.d("删除收藏列表：" + result);
                Entity entity = parseObject(result, Entity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                // marketId is final so this handler can capture it; it is returned under "id" on
                // success so the observer knows which market to remove, while the failure bundle
                // lacks it.
                bundle.putString("id", marketId);
                bundle.putSerializable("result", entity);
                setChanged();
                notifyObservers(bundle);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only the type is reported here, so an observer cannot tell from this bundle
                // which market failed to delete.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                setChanged();
                notifyObservers(bundle);
            }
        });
    }
}
