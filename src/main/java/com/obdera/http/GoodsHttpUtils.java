/*
 * Fetches product data asynchronously: a keyword search inside one market, a site-wide search by
 * location and market type, one product's details, and a market's products by category. Each
 * method attaches a persistent cookie store to the shared client, sends a GET and hands the parsed
 * result to observers. The two market-list methods wrap their result in a Bundle tagged with
 * "type", 1 for the category listing and 2 for the in-market search, so one observer can route
 * both, while the other two notify with the bare entity on success and with no argument on
 * failure. Only the in-market search keeps a handle, so it alone can be cancelled.
 */
package com.obdera.http;

import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.obdera.bean.entity.EGoodsDetail;
import com.obdera.bean.entity.EGoodsInMarket;
import com.obdera.bean.entity.EGoodsSearch;
import com.obdera.util.LogUtils;

import org.apache.http.Header;

@SuppressWarnings("deprecation")
public class GoodsHttpUtils extends BaseHttpUtil {

    /**
     * Set only by searchGoodsList and holding the latest search request, so starting a new search
     * replaces the handle of an earlier one without cancelling that request.
     */
    private RequestHandle requestHandle;

    public GoodsHttpUtils(Context context) {
        super(context);
    }

    /**
     * Cancels the pending in-market search, with true allowing a request already running to be
     * interrupted, then clears the handle so a second call does nothing.
     */
    public void cancelRequestHandle() {
        if (requestHandle != null) {
            requestHandle.cancel(true);
            requestHandle = null;
        }
    }

    //根据市场id和商品名查询市场内的商品
    public void searchGoodsList(String marketId, String key, int page) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        RequestParams params = new RequestParams();
        params.put("market_id", marketId);
        params.put("key_words", key);
        params.put("page", page);
        requestHandle = client.get(context, "https://m.shop.example/goods/search/in/market", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                LogUtils.d("商品搜索：" + result);
                EGoodsInMarket eGoodsInMarket = parseObject(result, EGoodsInMarket.class);
                Bundle bundle = new Bundle();
                // Type 2 marks in-market search results; getGoods uses 1 for the same entity
                // class, and the failure bundle keeps the tag so observers can still route it.
                bundle.putInt("type", 2);
                bundle.putSerializable("result", eGoodsInMarket);
                setChanged();
                notifyObservers(bundle);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                setChanged();
                notifyObservers(bundle);
            }
        });
    }

    //查询全站商品
    public void searchGoods(String key, int page, double lng, double lat, int type) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        RequestParams params = new RequestParams();
        params.put("key_words", key);
        params.put("page", page);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("market_type", type);
        client.get(context, "https://m.shop.example/goods/search", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                LogUtils.d("搜索商品：" + result);
                EGoodsSearch eGoodsSearch = parseObject(result, EGoodsSearch.class);
                setChanged();
                notifyObservers(eGoodsSearch);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                setChanged();
                // The failure notification passes no argument, so observers receive no result and
                // must treat that as the failure signal.
                notifyObservers();
            }
        });
    }

    //根据商品id查找商品详情
    public void getGoodsDetail(String goodsId) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        RequestParams params = new RequestParams();
        params.put("goods_id", goodsId);
        client.get(context, "https://m.shop.example/goods/details", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                LogUtils.d("商品详情：" + result);
                EGoodsDetail eGoodsDetail = parseObject(result, EGoodsDetail.class);
                setChanged();
                // Success passes the parsed detail object directly, without a Bundle, so observers
                // check its class or nullness rather than a type tag.
                notifyObservers(eGoodsDetail);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                setChanged();
                notifyObservers();
            }
        });
    }

    //根据市场id和分类id获取商品
    public void getGoods(String marketId, String goodsType, int page) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        RequestParams params = new RequestParams();
        params.put("market_id", marketId);
        params.put("goods_type", goodsType);
        params.put("page", page);
        client.get(context, "https://m.shop.example/goods", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                LogUtils.d("分类获取商品列表：" + result);
                EGoodsInMarket eGoodsInMarket = parseObject(result, EGoodsInMarket.class);
                Bundle bundle = new Bundle();
                // Type 1 marks category listings; the failure bundle below keeps the same tag
                // without a result.
                bundle.putInt("type", 1);
                bundle.putSerializable("result", eGoodsInMarket);
                setChanged();
                notifyObservers(bundle);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                setChanged();
                notifyObservers(bundle);
            }
        });
    }
}
