/*
 * Fetches the payment methods and payment info for an order and requests cash on delivery, each as
 * one asynchronous call on the inherited client with the session cookies attached. Results reach
 * observers as a Bundle whose "type" is 1 for payment methods, 2 for cash on delivery and 3 for
 * payment info. Success adds the parsed entity under "result", and failure leaves it out. These
 * type numbers overlap those sent by OrderHttpUtil, so the number alone does not tell an observer
 * which helper answered.
 */
package com.obdera.http;

import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.obdera.bean.entity.EPayInfo;
import com.obdera.bean.entity.EPayMethod;
import com.obdera.bean.entity.Entity;
import com.obdera.util.LogUtils;

import org.apache.http.Header;

public class PayHttpUtil extends BaseHttpUtil {

	public PayHttpUtil(Context context) {
		super(context);

	}
	// 获取支付方式列表
	public void getPayMethod(long order_no)
	{
		// Each call rebuilds the cookie store from the context so the saved cookies are sent.
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		RequestParams requestParams = new RequestParams();
		requestParams.put("order_no", order_no);
		// This is a GET with order_no as the only query parameter.
		client.get(context,"https://m.shop.example/pay/ways/available",requestParams,new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
			{
				String result = new String(responseBody);
				LogUtils.d("获取支付方法列表："+result);
				// The parsed list of methods goes to observers unchanged, and the choice of method
				// is left to them.
				EPayMethod payMethod = parseObject(result, EPayMethod.class);
				Bundle data = new Bundle();
				data.putInt("type", 1);
				data.putSerializable("result", payMethod);
				setChanged();
				notifyObservers(data);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The failure Bundle has no "result", which observers can test for to show an
				// error.
				Bundle data = new Bundle();
				data.putInt("type", 1);
				setChanged();
				notifyObservers(data);
			}

		});
	}
	// 货到付款
	public void daoFu(long order_no)
	{
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		RequestParams requestParams = new RequestParams();
		requestParams.put("order_no", order_no);
		// This POST form body holds only order_no. The answer is a plain Entity, so observers read
		// its state to learn whether cash on delivery was accepted.
		client.post(context,"https://m.shop.example/pay/order/daofu",requestParams,new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.d("货到付款："+result);
				Entity entity = parseObject(result, Entity.class);
				Bundle data = new Bundle();
				data.putInt("type", 2);
				data.putSerializable("result", entity);
				setChanged();
				notifyObservers(data);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) 
			{
				Bundle data = new Bundle();
				data.putInt("type", 2);
				setChanged();
				notifyObservers(data);
			}
		});
	}
	// 支付订单信息
	public void getPayInfo(long order_no)
	{
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		RequestParams requestParams = new RequestParams();
		requestParams.put("order_no", order_no);
		// This GET sends only order_no. The reply parses into EPayInfo under type 3.
		client.get(context,"https://m.shop.example/pay/order/info",requestParams,new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.d("支付订单信息："+result);
				EPayInfo payInfo = parseObject(result, EPayInfo.class);
				Bundle data = new Bundle();
				data.putInt("type", 3);
				data.putSerializable("result", payInfo);
				setChanged();
				notifyObservers(data);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				Bundle data = new Bundle();
				data.putInt("type", 3);
				setChanged();
				notifyObservers(data);
			}
			
		});
	}
}
