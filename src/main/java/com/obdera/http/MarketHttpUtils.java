/*
 * Wraps the market HTTP calls: the nearby-market list, a market's index page, adding and removing
 * a favourite market, and the banner above the market list. Every public request method installs a
 * new persistent cookie store on the inherited client, builds its parameters and sends the request
 * asynchronously. Both the success and failure callbacks notify observers with a Bundle whose
 * "type" int names the call: 1 index, 2 add favourite, 3 delete favourite, 4 nearby list, 5
 * banner. On success "result" holds the parsed object; on failure the bundle carries only "type".
 * Only the nearby-list request is kept so it can be cancelled.
 */
package com.obdera.http;

import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.obdera.bean.entity.EBanner;
import com.obdera.bean.entity.EMarket;
import com.obdera.bean.entity.EMarketIndex;
import com.obdera.bean.entity.Entity;
import com.obdera.util.LogUtils;

import org.apache.http.Header;

public class MarketHttpUtils extends BaseHttpUtil {

    /**
     * Handle of the most recent getMarketList request only. Each new call overwrites it, so an
     * earlier list request can no longer be cancelled through it.
     */
    private RequestHandle requestHandle;

    public MarketHttpUtils(Context context) {
        super(context);
    }

    /**
     * Cancels the pending nearby-list request, allowing the running thread to be interrupted. It
     * then clears the handle, so a second call does nothing. Requests from the other methods are
     * never stored and are not affected.
     */
    public void cancelRequestHandle(){
        if(requestHandle != null){
            requestHandle.cancel(true);
            requestHandle = null;
        }
    }

    /**
     * Sends lng, lat, page and the market type sk, which goes out as "market_type". Observers
     * receive type 4.
     */
    public void getMarketList(int page, double lng, double lat, int sk){
        // A fresh PersistentCookieStore loads the cookies saved on the device, so the request
        // carries the session kept by earlier responses.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("lng", lng);
        params.put("lat", lat);
        params.put("page", page);
        params.put("market_type", sk);
        // The returned handle is stored so that cancelRequestHandle can abort this request.
        requestHandle = client.get(context, "https://m.shop.example/market/near", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String data = new String(responseBody);
                LogUtils.d("获取附近超市："+data);
                // Unlike getMarketIndex, this parse has no try/catch around it. If parseObject
                // throws, the bundle below is never built and observers are not notified.
                EMarket eMarket = parseObject(data, EMarket.class);

                Bundle bundle = new Bundle();
                bundle.putInt("type", 4);
                bundle.putSerializable("result", eMarket);
                MarketHttpUtils.this.setChanged();
                MarketHttpUtils.this.notifyObservers(bundle);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                // A failure bundle has no "result" key, so observers reading it get null. That
                // null is how they tell a failed request from a successful one.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 4);
                MarketHttpUtils.this.setChanged();
                MarketHttpUtils.this.notifyObservers(bundle);
            }
        });
    }

    /**
     * The request is not stored in requestHandle, so it cannot be cancelled. Observers receive
     * type 1.
     */
    public void getMarketIndex(String market_id){
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("market_id", market_id);
        client.get(context,"https://m.shop.example/market/index", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                String datas = new String(responseBody);
                LogUtils.d("超市首页："+datas);
                EMarketIndex eMarketIndex = null;
                // A parse exception is caught and only printed. Observers still get a type-1
                // bundle, with a null "result", just as on a network failure.
                try {
                    eMarketIndex = parseObject(datas,EMarketIndex.class);
                }catch (Exception e){
                    e.printStackTrace();
                }

                Bundle b = new Bundle();
                b.putInt("type", 1);
                b.putSerializable("result", eMarketIndex);
                MarketHttpUtils.this.setChanged();
                MarketHttpUtils.this.notifyObservers(b);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Bundle b = new Bundle();
                b.putInt("type", 1);
                MarketHttpUtils.this.setChanged();
                MarketHttpUtils.this.notifyObservers(b);
            }
        });
    }

    /**
     * The POST carries only market_id, and observers receive type 2. The server's reply is parsed
     * as a generic Entity.
     */
    public void addFavourite(String market_id){
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("market_id", market_id);

        client.post(context, "https://m.shop.example/new/favourite/market", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                LogUtils.d("添加收藏超市："+data);
                Entity entity = parseObject(data, Entity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putSerializable("result", entity);
                MarketHttpUtils.this.setChanged();
                MarketHttpUtils.this.notifyObservers(bundle);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                MarketHttpUtils.this.setChanged();
                MarketHttpUtils.this.notifyObservers(bundle);
            }
        });
    }

    /**
     * Observers receive type 3, with the parsed Entity on success.
     */
    public void deleteFavourite(String market_id){
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("market_id", market_id);
        // The request goes out as a POST whose "_method" field is "delete", rather than as an HTTP
        // DELETE.
        params.put("_method", "delete");

        client.post(context, "https://m.shop.example/delete/favourite/market", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                LogUtils.d("删除收藏超市："+data);
                Entity entity = parseObject(data, Entity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                bundle.putSerializable("result", entity);
                MarketHttpUtils.this.setChanged();
                MarketHttpUtils.this.notifyObservers(bundle);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                MarketHttpUtils.this.setChanged();
                MarketHttpUtils.this.notifyObservers(bundle);
            }
        });
    }

    //超市列表头部banner
    public void getBanner(double lng, double lat,int sk){
        // Fetches the banner shown at the head of the market list, using the same lng, lat and
        // market_type filter as getMarketList but with no page. Observers receive type 5.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("lng",lng);
        params.put("lat",lat);
        params.put("market_type",sk);

        client.get(context, "https://m.shop.example/mobile/side/market/banner", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String data = new String(bytes);
                LogUtils.d("超市列表banner：" + data);
                // This parse is also unguarded, so if it throws, no type-5 notification is sent.
                EBanner eBanner = parseObject(data, EBanner.class);

                Bundle b = new Bundle();
                b.putInt("type", 5);
                b.putSerializable("result", eBanner);
                MarketHttpUtils.this.setChanged();
                MarketHttpUtils.this.notifyObservers(b);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Bundle b = new Bundle();
                b.putInt("type", 5);
                MarketHttpUtils.this.setChanged();
                MarketHttpUtils.this.notifyObservers(b);
            }
        });
    }
}
