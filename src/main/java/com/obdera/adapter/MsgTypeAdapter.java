/*
 * Binds per-type message summaries to rows. Each summary's inner message chooses an icon and a
 * title by its type and supplies the time and content text, while the summary's count drives a
 * badge. Four known types map to fixed icons and Chinese titles, with the discount and promotion
 * types sharing one icon. Any other type falls back to the default avatar and the message's own
 * title.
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
import com.obdera.bean.entity.EMsg;
import com.obdera.bean.entity.EMsgType;
import com.obdera.constant.Constant;
import com.obdera.util.TimeUtil;

import java.util.List;

public class MsgTypeAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<EMsgType.InnerMsgCountVO> typeCounts;

	public MsgTypeAdapter(Context context, List<EMsgType.InnerMsgCountVO> typeCounts) {
		super();
		// Created once here and reused for every inflation in getView.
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
		MsgTypeHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msg_type, parent, false);
			holder = new MsgTypeHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.ivImg);
			holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
			holder.descText = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.msgCountText = (TextView) convertView.findViewById(R.id.tvMsgCount);
			convertView.setTag(holder);
		} else {
			holder = (MsgTypeHolder) convertView.getTag();
		}
		// Each summary must carry a non-null inner message, since its type, time and content are
		// read without a check.
		EMsg.InnerMsgVO innerMsg = vo.getInnerMsg();
		// 根据消息类型填入相应的内容
		if (innerMsg.getType() == Constant.MSG_TYPE_ORDER) {
			holder.image.setImageResource(R.drawable.list_information);
			holder.titleText.setText("订单消息");
		} else if (vo.getInnerMsg().getType() == Constant.MSG_TYPE_DISCOUNT) {
			holder.image.setImageResource(R.drawable.list_favorable);
			holder.titleText.setText("优惠消息");
		} else if (vo.getInnerMsg().getType() == Constant.MSG_TYPE_PROMOTION) {
			holder.image.setImageResource(R.drawable.list_favorable);
			holder.titleText.setText("促销消息");
		} else if (vo.getInnerMsg().getType() == Constant.MSG_TYPE_LOGISTICS) {
			holder.image.setImageResource(R.drawable.list_logistics);
			holder.titleText.setText("物流消息");
		} else {
			holder.image.setImageResource(R.drawable.user_avatar_default);
			holder.titleText.setText(innerMsg.getTitle());
		}
		holder.timeText.setText(TimeUtil.formatTimeDiff(innerMsg.getTime()));
		holder.descText.setText(innerMsg.getContent());
		// 设置消息数字
		if (vo.getCount() != 0) {
			holder.msgCountText.setVisibility(View.VISIBLE);
			holder.msgCountText.setText(vo.getCount() + "");
		} else {
			holder.msgCountText.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
