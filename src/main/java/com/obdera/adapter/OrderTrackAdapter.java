/*
 * Shows an order's tracking entries as a timeline, one row per OrderTrackDetailVO, with each
 * entry's time and content text. Rows reuse views through a holder kept in the view tag. Position
 * 0 gets the checked dot and a hidden connecting line, and every later row gets the normal dot and
 * a visible line.
 */
package com.obdera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.entity.EOrderTack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderTrackAdapter extends BaseAdapter {
    private Context context;
    private List<EOrderTack.OrderTrackDetailVO> details;
    private SimpleDateFormat dateFormat ;

    public OrderTrackAdapter(Context ctx, List<EOrderTack.OrderTrackDetailVO> details) {
        this.context = ctx;
        this.details = details;
        // Unlike the order list, this format shows the time of day to the minute.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LogisticsHolder holder ;
        if(view == null){
            holder = new LogisticsHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_logistics, viewGroup, false);

            holder.courierText = (TextView) view.findViewById(R.id.tvCourier);
            holder.logisticsTimeText = (TextView) view.findViewById(R.id.tvLogisticsTime);
            holder.logisticsMsgText = (TextView) view.findViewById(R.id.tvLogisticsMsg);
            holder.phoneText = (TextView) view.findViewById(R.id.tvPhone);
            holder.timeDotImage = (ImageView) view.findViewById(R.id.ivTimeDot);
            holder.lineView = view.findViewById(R.id.vLine1);
            holder.contactLayout = (LinearLayout) view.findViewById(R.id.lineContact);

            view.setTag(holder);
        }else{
            holder = (LogisticsHolder) view.getTag();
        }
        // Read straight from details; getItem would return the same element.
        EOrderTack.OrderTrackDetailVO item = details.get(i);

        // Both branches set the line, the dot and the contact area, because a recycled row can
        // move between the first and later positions; the contact area is hidden either way.
        if(i == 0){
            holder.lineView.setVisibility(View.INVISIBLE);
            holder.timeDotImage.setImageResource(R.drawable.time_dot_checked);
            holder.contactLayout.setVisibility(View.GONE);
        }else{
            holder.lineView.setVisibility(View.VISIBLE);
            holder.timeDotImage.setImageResource(R.drawable.time_dot_normal);
            holder.contactLayout.setVisibility(View.GONE);
        }

        // getTime() is read as milliseconds since the epoch and formatted in the default time
        // zone.
        holder.logisticsTimeText.setText(dateFormat.format(new Date(item.getTime())));
        holder.logisticsMsgText.setText(item.getContent());

        return view;
    }
}
