package com.obdera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.entity.EMsg;
import com.obdera.bean.entity.EMsgType;
import com.obdera.constant.Constant;
import com.obdera.util.TimeUtil;

import java.util.List;

/**
 * One row per message type, showing that type's inner message, its time and a count badge.
 */
public class MsgTypeAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<EMsgType.InnerMsgCountVO> typeCounts;

	public MsgTypeAdapter(Context context, List<EMsgType.InnerMsgCountVO> typeCounts) {
		super();
		inflater = LayoutInflater.from(context);
		this.typeCounts = typeCounts;
	}

	@Override
	public int getCount() {
		return typeCounts.size();
	}

	@Override
	public Object getItem(int position) {
		return typeCounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMsgType.InnerMsgCountVO vo = (EMsgType.InnerMsgCountVO) getItem(position);
		ImageFourTextHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msg_type, parent, false);
			holder = new ImageFourTextHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.ivImg);
			holder.textOne = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.textTwo = (TextView) convertView.findViewById(R.id.tvTime);
			holder.textThree = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.textFour = (TextView) convertView.findViewById(R.id.tvMsgCount);
			convertView.setTag(holder);
		} else {
			holder = (ImageFourTextHolder) convertView.getTag();
		}
		// getInnerMsg() must not return null, since every row reads its type, time and content.
		EMsg.InnerMsgVO innerMsg = vo.getInnerMsg();
		// 根据消息类型填入相应的内容
		if (innerMsg.getType() == Constant.MSG_TYPE_ORDER) {
			holder.imageView.setImageResource(R.drawable.list_information);
			holder.textOne.setText("订单消息");
		} else if (vo.getInnerMsg().getType() == Constant.MSG_TYPE_DISCOUNT) {
			holder.imageView.setImageResource(R.drawable.list_favorable);
			holder.textOne.setText("优惠消息");
		} else if (vo.getInnerMsg().getType() == Constant.MSG_TYPE_PROMOTION) {
			holder.imageView.setImageResource(R.drawable.list_favorable);
			holder.textOne.setText("促销消息");
		} else if (vo.getInnerMsg().getType() == Constant.MSG_TYPE_LOGISTICS) {
			holder.imageView.setImageResource(R.drawable.list_logistics);
			holder.textOne.setText("物流消息");
		} else {
			holder.imageView.setImageResource(R.drawable.user_avatar_default);
			holder.textOne.setText(innerMsg.getTitle());
		}
		holder.textTwo.setText(TimeUtil.formatTimeDiff(innerMsg.getTime()));
		holder.textThree.setText(innerMsg.getContent());
		// 设置消息数字
		if (vo.getCount() != 0) {
			holder.textFour.setVisibility(View.VISIBLE);
			holder.textFour.setText(vo.getCount() + "");
		} else {
			holder.textFour.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
