/*
 * Binds a list of PayMethod entries into rows of item_pop_cart-style layout item_pay_method, one
 * row per method. Each row shows the method name, then an icon and description chosen by pay code
 * and by availability, greyed variants for unavailable ones. The trailing arrow is shown only when
 * the method is available. The adapter reads the list passed to the constructor directly, so
 * changes to that list show after notifyDataSetChanged.
 */
package com.obdera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.PayMethod;

import java.util.List;

public class PayMethodAdapter extends BaseAdapter {

	private Context context;
	private List<PayMethod> payMethods;
	
	public PayMethodAdapter(Context context,List<PayMethod>payMethods){
		this.context = context;
		this.payMethods = payMethods;
	}
	
	@Override
	public int getCount() {
		return payMethods.size();
	}

	@Override
	public Object getItem(int position) {
		return payMethods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts when entries are inserted or removed before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayMethodHolder holder;
		// Inflation and the four findViewById lookups run only for a new row; recycled rows get
		// the cached PayMethodHolder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pay_method, parent, false);
			holder = new PayMethodHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.ivImg);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
			holder.descText = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.arrowView = (ImageView)convertView.findViewById(R.id.ivArrow);
			convertView.setTag(holder);
		} else {
			holder = (PayMethodHolder) convertView.getTag();
		}
		final PayMethod item = (PayMethod) getItem(position);
		holder.nameText.setText(item.getPayName());
		// pay codes: 3 = Alipay, 4 = WeChat, 5 = cash on delivery
		if(item.getPayCode()==3){
			if(item.getAvailable()==1){
				holder.iconView.setImageResource(R.drawable.pay_alipay);
				holder.descText.setText("支付宝安全支付");
			}else{
				holder.iconView.setImageResource(R.drawable.pay_alipay_grey);
				holder.descText.setText("您选购的商品不支持支付宝支付");
			}			
		}else if(item.getPayCode()==4){
			if(item.getAvailable()==1){
				holder.iconView.setImageResource(R.drawable.pay_wechat);
				holder.descText.setText("微信安全支付");
			}else{
				holder.iconView.setImageResource(R.drawable.pay_wechat_grey);
				holder.descText.setText("您选购的商品不支持微信支付");
			}
		}else if(item.getPayCode()==5){
			if(item.getAvailable()==1){
				holder.iconView.setImageResource(R.drawable.pay_money);
				holder.descText.setText("到货后现金支付");
			}else{
				holder.iconView.setImageResource(R.drawable.pay_money_grey);
				holder.descText.setText("您选购的商品需要物流，不能货到付款");
			}
		}
		
		// INVISIBLE rather than GONE keeps the arrow's space, so available and unavailable rows
		// lay out the same.
		if(item.getAvailable()==1){
			holder.arrowView.setVisibility(View.VISIBLE);
		}else{
			holder.arrowView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

}
