/*
 * Common base for the HTTP helpers. Each instance owns one async client bound to a context and
 * parses JSON responses with fastjson. As an Observable, it lets screens subscribe to results that
 * subclasses push through setChanged and notifyObservers.
 */
package com.obdera.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.obdera.util.LogUtils;

import java.util.Observable;

/**
 * @Description 网络请求基础类
 */
public class BaseHttpUtil extends Observable {
    
    /**
     * 上下文
     */
    Context context;
    /**
     * 网络连接客户端
     */
    AsyncHttpClient client;
    
    /**
     * 构造
     * 
     * @param context
     *            上下文
     */
    public BaseHttpUtil(Context context) {
        this.context = context;
        client = new AsyncHttpClient();
        // Zero retries and an 8000 ms timeout, so a failed request reaches onFailure once without
        // being resent.
        client.setMaxRetriesAndTimeout(0, 8000);
    }
    
    /**
     * 取消网络请求
     */
    public void cancelRequest() {
        // Cancels every request this client started for the stored context, interrupting ones
        // already running.
        client.cancelRequests(context, true);
    }
    
    /**
     * json 解析
     * 
     * @param jsonStr
     *            json 字符串
     * @param cls
     *            解析Class类型
     * @return 解析对象
     */
    public <T> T parseObject(String jsonStr, Class<T> cls) {
        T obj = null;
        try {
            obj = JSON.parseObject(jsonStr, cls);
        } catch (Exception e) {
            // Parse errors are logged and swallowed, so callers receive null instead of an
            // exception.
            LogUtils.e(e);
        }
        return obj;
    }
}
