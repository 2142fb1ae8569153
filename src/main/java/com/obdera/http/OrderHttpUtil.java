/*
 * Sends the order requests (place, list, detail, delete, cancel, track) and a market-info request
 * through the shared client inherited from BaseHttpUtil, and reports each outcome to observers as
 * a Bundle. Every method first attaches a PersistentCookieStore built from the context, so the
 * saved session cookies go out with the request. The Bundle's "type" int tells observers which
 * call answered: 1 list, 2 delete, 3 market, 4 detail, 5 place, 6 track, 7 cancel. On success the
 * parsed entity sits under "result". On failure the Bundle carries only "type", so a missing
 * "result" marks an error.
 */
package com.obdera.http;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.obdera.bean.CartToSend;
import com.obdera.bean.CartToSend.MarketOrder;
import com.obdera.bean.entity.EMarketInfo;
import com.obdera.bean.entity.EOrder;
import com.obdera.bean.entity.EOrderDetail;
import com.obdera.bean.entity.EOrderPlace;
import com.obdera.bean.entity.EOrderTack;
import com.obdera.bean.entity.Entity;
import com.obdera.util.LogUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class OrderHttpUtil extends BaseHttpUtil
{
	/**
	 * Holds only the handle of the latest order-list request, because getOrderList is the one
	 * method that stores its handle. The other calls cannot be cancelled through this field.
	 */
	private RequestHandle requestHandle;
	public OrderHttpUtil(Context context)
	{
		super(context);
	}
	/**
	 * Cancels a pending order-list fetch, interrupting it if it is already running. It then clears
	 * the field, so a second call does nothing.
	 */
	public void cancelRequestHandle()
	{
		if(requestHandle != null)
		{
			requestHandle.cancel(true);
			requestHandle = null;
		}
	}
	// 下订单
	public void placeOrder(String deliveryAddressId,long deliveryAppointmentTime,MarketOrder marketOrder)
	{
		// A fresh cookie store for each call reads the cookies persisted for this context, so the
		// logged-in session rides along with the request.
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		CartToSend cartToSend = new CartToSend();
		cartToSend.setDeliveryAddressId(deliveryAddressId);
		cartToSend.setDeliveryAppointmentTime(deliveryAppointmentTime);
		cartToSend.setMarketOrder(marketOrder);
		StringEntity stringEntity = null;
		try {
			// fastjson serialises the cart, holding the address id, the appointment time and the
			// market order, into the request body.
			String json = JSON.toJSONString(cartToSend);
			stringEntity = new StringEntity(json,"utf-8");
			stringEntity.setContentType(new BasicHeader("Content-Type","text/html")); 
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		client.post(context,"https://m.shop.example/order/place",stringEntity,"text/html",new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
			{
				// The body is decoded with the platform default charset before parseObject turns
				// it into an EOrderPlace.
				String result = new String(responseBody);
				LogUtils.d("下订单："+result);
				EOrderPlace order = parseObject(result, EOrderPlace.class);
				Bundle data = new Bundle();
				data.putInt("type", 5);
				data.putSerializable("result", order);
				// setChanged comes before notifyObservers so that the notification is actually
				// delivered to observers.
				setChanged();
				notifyObservers(data);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
			{
				// Every failure, whatever the status code, sends only the type with no result.
				Bundle data = new Bundle();
				data.putInt("type", 5);
				setChanged();
				notifyObservers(data);
			}
		});
	}
	// 获取客户订单列表
	public void getOrderList(String str_order_state,int page)
	{
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		RequestParams requestParams = new RequestParams();
		requestParams.put("str_order_state", str_order_state);
		requestParams.put("page", page);
		// Storing the handle lets cancelRequestHandle abort this request. A new call overwrites
		// the handle of an earlier list request without cancelling that earlier request.
		requestHandle = client.get(context,"https://m.shop.example/order/list",requestParams,new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
			{
				String result = new String(responseBody);
				LogUtils.d("订单列表："+result);
				EOrder order = parseObject(result, EOrder.class);
				Bundle data = new Bundle();
				data.putInt("type", 1);
				data.putSerializable("result", order);
				setChanged();
				notifyObservers(data);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) 
			{
				Bundle data = new Bundle();
				data.putInt("type", 1);
				setChanged();
				notifyObservers(data);
			}
		});
	}
	// 删除订单
	public void deleteOrder(final long order_no)
	{
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		RequestParams params = new RequestParams();
		params.put("order_no", order_no);
		// The request goes out as a POST whose form body carries _method=delete alongside the
		// order number.
		params.put("_method", "delete");
		client.post(context,"https://m.shop.example/order",params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) 
			{
				String result = new String(responseBody);
				LogUtils.d("订单删除："+result);
				Entity entity = parseObject(result, Entity.class);
				Bundle data = new Bundle();
				data.putInt("type", 2);
				// On success the order number travels back under "id", so observers know which
				// order the answer refers to. The failure Bundle leaves it out.
				data.putLong("id", order_no);
				data.putSerializable("result", entity);
				setChanged();
				notifyObservers(data);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Bundle data = new Bundle();
				data.putInt("type", 2);
				setChanged();
				notifyObservers(data);
			}
			
		});
	}
	// 订单详情
	public void getOrderDetail(long order_no)
	{
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		RequestParams requestParams = new RequestParams();
		requestParams.put("order_no", order_no);
		// This GET targets the same path that deleteOrder posts to, with only order_no in the
		// query string.
		client.get(context,"https://m.shop.example/order",requestParams,new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
			{
				String result = new String(responseBody);
				LogUtils.d("订单详情："+result);
				EOrderDetail orderDetail = parseObject(result, EOrderDetail.class);
				Bundle data = new Bundle();
				data.putInt("type", 4);
				data.putSerializable("result", orderDetail);
				setChanged();
				notifyObservers(data);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) 
			{
				Bundle data = new Bundle();
				data.putInt("type", 4);
				setChanged();
				notifyObservers(data);
			}
		});
	}
	// 超市信息
	public void getMarketInfo(String market_id)
	{
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		RequestParams requestParams = new RequestParams();
		// Unlike the order calls, which take a long order number, this one sends the market id as
		// a String.
		requestParams.put("market_id", market_id);
		client.get(context,"https://m.shop.example/market",requestParams,new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
			{
				String result = new String(responseBody);
				LogUtils.d("超市信息："+result);
				EMarketInfo marketInfo = parseObject(result, EMarketInfo.class);
				Bundle data = new Bundle();
				data.putInt("type", 3);
				data.putSerializable("result", marketInfo);
				setChanged();
				notifyObservers(data);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) 
			{
				Bundle data = new Bundle();
				data.putInt("type", 3);
				setChanged();
				notifyObservers(data);
			}
		});
	}
	
	// 订单运输轨迹
	public void getOrderTrack(long order_no)
	{
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		RequestParams requestParams = new RequestParams();
		requestParams.put("order_no", order_no);
		client.get(context,"https://m.shop.example/order/track",requestParams,new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
			{
				String result = new String(responseBody);
				LogUtils.d("订单追踪："+result);
				EOrderTack orderTack = parseObject(result, EOrderTack.class);
				Bundle data = new Bundle();
				data.putInt("type", 6);
				data.putSerializable("result", orderTack);
				setChanged();
				notifyObservers(data);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) 
			{
				Bundle data = new Bundle();
				data.putInt("type", 6);
				setChanged();
				notifyObservers(data);
			}
		});
	}
	// 取消订单
	public void cancelOrder(long order_no)
	{
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		RequestParams requestParams = new RequestParams();
		requestParams.put("order_no", order_no);
		// Like deleteOrder, this is a POST whose form body names a method, here _method=put, next
		// to the order number.
		requestParams.put("_method", "put");
		client.post(context,"https://m.shop.example/order/daofu/cancel",requestParams,new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
			{
				String result = new String(responseBody);
				LogUtils.d("取消订单："+result);
				Entity entity = parseObject(result,Entity.class);
				Bundle data = new Bundle();
				// Type 7 lets observers tell the cancel answer apart from the delete answer (type
				// 2), although both parse into a plain Entity.
				data.putInt("type", 7);
				data.putSerializable("result", entity);
				setChanged();
				notifyObservers(data);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) 
			{
				Bundle data = new Bundle();
				data.putInt("type", 7);
				setChanged();
				notifyObservers(data);
			}
		});
	}
	
}
