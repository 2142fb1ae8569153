/*
 * Binds a list of message value objects to rows that show the title, the time as formatted by
 * TimeUtil.formatTimeDiff, and the content, then styles each row by its read state. Rows whose
 * read value equals Constant.MSG_UNREAD get bold text in the darker color on all four text views,
 * and any other value gets normal weight in the lighter color. A recycled row keeps its TextViews
 * in a MsgViewHolder stored as the view's tag.
 */
package com.obdera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.entity.EMsg;
import com.obdera.constant.Constant;
import com.obdera.http.MsgHttpUtil;
import com.obdera.util.TimeUtil;

import java.util.List;

public class MsgListAdapter extends BaseAdapter {

	private Context context;

	private List<EMsg.InnerMsgVO> messages;

	// 消息http工具类
	private MsgHttpUtil msgHttpUtil;

	public MsgListAdapter(Context context, List<EMsg.InnerMsgVO> messages) {
		super();
		this.messages = messages;
		this.context = context;

		msgHttpUtil = new MsgHttpUtil(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not stay with a message if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fetched before the recycling branch; the holder only caches views and holds no data, so
		// every row is refilled from this object.
		EMsg.InnerMsgVO vo = (EMsg.InnerMsgVO) getItem(position);
		MsgViewHolder msgViewHolder;
		if (convertView == null) {
			msgViewHolder = new MsgViewHolder(this);
			// Inflating against the parent without attaching lets the row use the layout
			// parameters that the list gives it.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_list, parent, false);
			msgViewHolder.titleText = (TextView) convertView.findViewById(R.id.tvMsgTitle);
			msgViewHolder.timeText = (TextView) convertView.findViewById(R.id.tvMsgTime);
			msgViewHolder.contentText = (TextView) convertView.findViewById(R.id.tvMsgContent);
			msgViewHolder.detailText = (TextView) convertView.findViewById(R.id.tvGetDetail);
			convertView.setTag(msgViewHolder);
		} else {
			msgViewHolder = (MsgViewHolder) convertView.getTag();
		}
		msgViewHolder.titleText.setText(vo.getTitle());
		msgViewHolder.timeText.setText(TimeUtil.formatTimeDiff(vo.getTime()));
		msgViewHolder.contentText.setText(vo.getContent());
		// 根据阅读状态进行UI设置
		if (vo.getRead() == Constant.MSG_UNREAD) {
			msgViewHolder.titleText.getPaint().setFakeBoldText(true);
			msgViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.color_52585d));
			msgViewHolder.contentText.getPaint().setFakeBoldText(true);
			msgViewHolder.contentText.setTextColor(context.getResources().getColor(R.color.color_52585d));
			msgViewHolder.timeText.getPaint().setFakeBoldText(true);
			msgViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.color_52585d));
			msgViewHolder.detailText.getPaint().setFakeBoldText(true);
			msgViewHolder.detailText.setTextColor(context.getResources().getColor(R.color.color_52585d));
		} else {
			msgViewHolder.titleText.getPaint().setFakeBoldText(false);
			msgViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.color_a5a9ad));
			msgViewHolder.contentText.getPaint().setFakeBoldText(false);
			msgViewHolder.contentText.setTextColor(context.getResources().getColor(R.color.color_a5a9ad));
			msgViewHolder.timeText.getPaint().setFakeBoldText(false);
			msgViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.color_a5a9ad));
			msgViewHolder.detailText.getPaint().setFakeBoldText(false);
			msgViewHolder.detailText.setTextColor(context.getResources().getColor(R.color.color_a5a9ad));
		}
		return convertView;
	}
}
