/*
 * Fetches the latest server data for a set of cart goods by id. It hands observers the parsed
 * ECartInfo directly, or no argument when the request fails.
 */
package com.obdera.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.obdera.bean.entity.ECartInfo;
import com.obdera.util.AppUtils;
import com.obdera.util.LogUtils;

import java.util.List;

import org.apache.http.Header;

public class CartHttpUtil extends BaseHttpUtil {

    public CartHttpUtil(Context context) {
        super(context);
    }

    /**
     * 获取购物车每个商品的信息
     *
     * @param goodsIds List{ 商品ID }
     */
    public void getCartGoodsLatestInfo(List<String> goodsIds) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        // The ids are joined into one goods_ids parameter by AppUtils.toSplitString before the
        // GET.
        params.put("goods_ids", AppUtils.toSplitString(goodsIds));
        client.get(context, "https://m.shop.example/cart/market/goods/by/ids", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                LogUtils.d("刷新购物车信息：" + result);
                ECartInfo entity = parseObject(result, ECartInfo.class);
                setChanged();
                // Observers receive the entity itself, which is null if parseObject could not read
                // the body.
                notifyObservers(entity);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setChanged();
                // With no argument, observers get null, the same value they see for an unreadable
                // body.
                notifyObservers();
            }
        });
    }
}
