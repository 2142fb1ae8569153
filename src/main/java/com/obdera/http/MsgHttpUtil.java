/*
 * Wraps the in-app message HTTP calls: the message-type list, a paged message list, deleting a
 * message, and marking one or all messages read. Every method installs a new persistent cookie
 * store on the inherited client and sends asynchronously. getMsgType notifies observers with the
 * parsed object itself, or with no argument on failure. The other four send a Bundle typed 1 list,
 * 2 delete, 3 read one, 4 read all. Only the paged list request is kept for cancelling.
 */
package com.obdera.http;

import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.obdera.bean.entity.EMsg;
import com.obdera.bean.entity.EMsgType;
import com.obdera.bean.entity.Entity;
import com.obdera.util.LogUtils;

import org.apache.http.Header;

public class MsgHttpUtil extends BaseHttpUtil {

    /**
     * Holds only the latest getMsgList request. It is replaced on each call.
     */
    private RequestHandle requestHandle;

    public MsgHttpUtil(Context context) {
        super(context);
    }

    /**
     * Cancels the pending list request and clears the handle, so a repeat call does nothing.
     */
    public void cancelRequestHandle() {
        if (requestHandle != null) {
            requestHandle.cancel(true);
            requestHandle = null;
        }
    }

    /**
     * No parameters are sent, so the overload of get without RequestParams is used.
     */
    public void getMsgType() {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        client.get(context, "https://m.shop.example/inner/message/type/list", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                LogUtils.e("消息类型列表--->" + data.toString());
                EMsgType eMsgType = parseObject(data, EMsgType.class);
                MsgHttpUtil.this.setChanged();
                // Observers get the EMsgType directly rather than a Bundle, so they must check the
                // argument's class to tell this result from the Bundle results.
                MsgHttpUtil.this.notifyObservers(eMsgType);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                MsgHttpUtil.this.setChanged();
                // On failure the argument is null, not an empty Bundle.
                MsgHttpUtil.this.notifyObservers();
            }
        });
    }

    /**
     * Sends the message type and page number. Observers receive type 1.
     */
    public void getMsgList(int type, int page) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("page", page);

        // The handle is stored so that cancelRequestHandle can abort this request.
        requestHandle = client.get(context, "https://m.shop.example/inner/message/list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                LogUtils.d("消息列表-->" + data);
                EMsg eMsg = parseObject(data, EMsg.class);

                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                // The parsed list is stored under "data", not the "result" key the other methods
                // use.
                bundle.putSerializable("data", eMsg);
                MsgHttpUtil.this.setChanged();
                MsgHttpUtil.this.notifyObservers(bundle);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                MsgHttpUtil.this.setChanged();
                MsgHttpUtil.this.notifyObservers(bundle);
            }
        });
    }

    /**
     * msg_id is final so the anonymous handler can capture it and echo it back.
     */
    public void deleteMsg(final String msg_id) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("inner_msg_id", msg_id);
        // Sent as a POST whose "_method" is "delete", rather than as an HTTP DELETE.
        params.put("_method", "delete");

        client.post(context, "https://m.shop.example/inner/message/delete", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                Entity entity = parseObject(data, Entity.class);
                LogUtils.e("删除消息： " + data);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                // On success the deleted id is echoed back under "id", which lets observers know
                // which message to remove. The failure bundle below omits it.
                bundle.putString("id", msg_id);
                bundle.putSerializable("result", entity);
                MsgHttpUtil.this.setChanged();
                MsgHttpUtil.this.notifyObservers(bundle);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                MsgHttpUtil.this.setChanged();
                MsgHttpUtil.this.notifyObservers(bundle);
            }
        });
    }

    /**
     * Observers receive type 3, with the parsed Entity on success.
     */
    public void setRead(String msg_id) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("inner_msg_id", msg_id);
        // A POST with a "put" override marks the single message read.
        params.put("_method", "put");

        client.post(context, "https://m.shop.example/inner/message/read", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                LogUtils.d("设置消息为已读：" + data);
                Entity entity = parseObject(data, Entity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                bundle.putSerializable("result", entity);
                MsgHttpUtil.this.setChanged();
                MsgHttpUtil.this.notifyObservers(bundle);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                MsgHttpUtil.this.setChanged();
                MsgHttpUtil.this.notifyObservers(bundle);
            }
        });
    }

    /**
     * Sends only the PUT override, with no message id, and observers receive type 4.
     */
    public void setReadAll() {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("_method", "put");
        client.post(context, "https://m.shop.example/inner/message/read/all", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                LogUtils.d("设置消息为已读：" + data);
                Entity entity = parseObject(data, Entity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("type", 4);
                bundle.putSerializable("result", entity);
                MsgHttpUtil.this.setChanged();
                MsgHttpUtil.this.notifyObservers(bundle);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 4);
                MsgHttpUtil.this.setChanged();
                MsgHttpUtil.this.notifyObservers(bundle);
            }
        });
    }
}
