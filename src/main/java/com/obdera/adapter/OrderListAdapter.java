/*
 * Binds a list of Order objects to rows of an order list, each showing a status label, order
 * number, market name, date, a one-row strip of goods images and the total price. getView fills a
 * recycled row through a holder kept in the view tag. It picks the label colours and the action
 * button's target screen from the order state, and builds a fresh OrderImgAdapter for that order's
 * goods, which loads images with the shared imageOptions. The delete button opens
 * showDeleteDialog, whose confirm action shows the injected progressDialog and passes the order
 * number to the injected OrderHttpUtil. The context passed in must be an Activity, since it is
 * cast and then used to start screens and read resources.
 */
package com.obdera.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.act.MarketIndexAct;
import com.obdera.act.OrderTrackAct;
import com.obdera.act.PayMethodSelectAct;
import com.obdera.bean.Order;
import com.obdera.http.OrderHttpUtil;
import com.obdera.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so rows follow changes the owner makes to this list once the
     * adapter is notified.
     */
    private List<Order> orders;
    /**
     * Shown by this adapter when a deletion is confirmed; nothing here dismisses it, so its owner
     * controls when it goes away.
     */
    ProgressDialog progressDialog;
    /**
     * Receives the deleteOrder call; this adapter does not read any result from it.
     */
    OrderHttpUtil httpUtil;
    /**
     * Built once and shared by every OrderImgAdapter, so all goods images use the same
     * placeholder, caching and scaling.
     */
    DisplayImageOptions imageOptions;
    /**
     * Used to inflate rows, read dimensions and colours, and start the screens opened by each
     * action button.
     */
    Activity activity;

    /**
     * Formats order times as year.month.day with no time of day, so two orders from the same day
     * show the same text.
     */
    private SimpleDateFormat dateFormat;

    public OrderListAdapter(Context ctx, List<Order> orders, OrderHttpUtil httpUtil, ProgressDialog progressDialog) {
        // The cast throws ClassCastException if ctx is not an Activity, so callers must pass one.
        this.activity = (Activity) ctx;
        this.orders = orders;
        this.httpUtil = httpUtil;
        this.progressDialog = progressDialog;
        // The goods_default drawable is shown while loading, for an empty URI and on failure;
        // resetViewBeforeLoading clears a recycled image view so it does not keep showing the
        // previous order's goods while the new image loads.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.goods_default)
                .showImageForEmptyUri(R.drawable.goods_default)
                .showImageOnFail(R.drawable.goods_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .resetViewBeforeLoading(true)
                .build();
        dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    }

    @Override
    public int getCount() {
        // Each order gives one row; an empty list shows no rows.
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, so it shifts when orders before it are removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OrderHolder holder ;
        // Views are inflated and looked up only once per row; a recycled view brings its holder in
        // its tag, so every field below must be reset for the current order rather than assumed
        // blank.
        if(view == null){
            view = LayoutInflater.from(activity).inflate(R.layout.item_order, viewGroup, false);
            holder = new OrderHolder();
            holder.stateText = (TextView) view.findViewById(R.id.tvState);
            holder.orderIdText = (TextView) view.findViewById(R.id.tvOrderId);
            holder.deleteButton = (ImageButton) view.findViewById(R.id.btnDelete);
            holder.marketNameText = (TextView) view.findViewById(R.id.tvMarketName);
            holder.timeText = (TextView) view.findViewById(R.id.tvTime);
            holder.goodsGrid = (GridView) view.findViewById(R.id.gvwGoods);
            holder.priceText = (TextView) view.findViewById(R.id.tvPrice);
            holder.functionButton = (Button) view.findViewById(R.id.btnFunction);

            view.setTag(holder);
        }else {
            holder = (OrderHolder) view.getTag();
        }
        // Captured as final so the click listeners created below act on this order; each bind
        // installs new listeners, so a recycled row never keeps handlers for its old order.
        final Order item = (Order) getItem(i);

        //不同状态下显示的文本信息
        if(item.getState() == 2){
            holder.stateText.setText("已付款");
            holder.deleteButton.setVisibility(View.GONE);
            holder.stateText.setBackgroundResource(R.drawable.order_state_blue);
            holder.functionButton.setBackgroundResource(R.drawable.sel_btn_order_blue);
            holder.functionButton.setTextColor(activity.getResources().getColorStateList(R.color.sel_txt_collect_btn_cancel));
            holder.functionButton.setText("订单追踪");
            holder.functionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, OrderTrackAct.class);
                    intent.putExtra("orderNo", item.getOrderNo());
                    activity.startActivity(intent);
                }
            });
        }else if(item.getState() == 3) {
            holder.stateText.setText("待配送");
            holder.deleteButton.setVisibility(View.GONE);
            holder.stateText.setBackgroundResource(R.drawable.order_state_blue);
            holder.functionButton.setBackgroundResource(R.drawable.sel_btn_order_blue);
            holder.functionButton.setTextColor(activity.getResources().getColorStateList(R.color.sel_txt_collect_btn_cancel));
            holder.functionButton.setText("订单追踪");
            holder.functionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, OrderTrackAct.class);
                    intent.putExtra("orderNo", item.getOrderNo());
                    activity.startActivity(intent);
                }
            });
        }else if(item.getState() == 4){
            holder.stateText.setText("配送中");
            holder.deleteButton.setVisibility(View.GONE);
            holder.stateText.setBackgroundResource(R.drawable.order_state_blue);
            holder.functionButton.setBackgroundResource(R.drawable.sel_btn_order_blue);
            holder.functionButton.setTextColor(activity.getResources().getColorStateList(R.color.sel_txt_collect_btn_cancel));
            holder.functionButton.setText("订单追踪");
            holder.functionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, OrderTrackAct.class);
                    intent.putExtra("orderNo", item.getOrderNo());
                    activity.startActivity(intent);
                }
            });
        }else if(item.getState() == 5){
            holder.stateText.setText("已完成");
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.stateText.setBackgroundResource(R.drawable.order_state_blue);
            holder.functionButton.setBackgroundResource(R.drawable.sel_btn_order_blue);
            holder.functionButton.setTextColor(activity.getResources().getColorStateList(R.color.sel_txt_collect_btn_cancel));
            holder.functionButton.setText("再次购买");
            holder.functionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reordering passes both the id and the name of the order's market, read from
                    // the order when the button is tapped.
                    Intent intent = new Intent(activity, MarketIndexAct.class);
                    intent.putExtra("marketId", item.getOrderMarket().getMarketId());
                    intent.putExtra("marketName", item.getOrderMarket().getName());
                    activity.startActivity(intent);
                }
            });
        }else if(item.getState() == 1){
            holder.stateText.setText("未付款");
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.stateText.setBackgroundResource(R.drawable.order_state_red);
            holder.functionButton.setBackgroundResource(R.drawable.sel_btn_order_red);
            holder.functionButton.setTextColor(activity.getResources().getColorStateList(R.color.sel_txt_addr_delete));
            holder.functionButton.setText("立即付款");
            holder.functionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Payment is started from the order number alone.
                    Intent intent = new Intent(activity, PayMethodSelectAct.class);
                    intent.putExtra("orderNo", item.getOrderNo());
                    activity.startActivity(intent);
                }
            });
        }else if(item.getState() == 6){
            holder.stateText.setText("退货中");
            holder.deleteButton.setVisibility(View.GONE);
            holder.stateText.setBackgroundResource(R.drawable.order_state_gray);
            holder.functionButton.setBackgroundResource(R.drawable.sel_btn_order_blue);
            holder.functionButton.setTextColor(activity.getResources().getColorStateList(R.color.sel_txt_collect_btn_cancel));
            holder.functionButton.setText("退货追踪");
            holder.functionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, OrderTrackAct.class);
                    intent.putExtra("orderNo", item.getOrderNo());
                    activity.startActivity(intent);
                }
            });
        }else if(item.getState() == 7){
            holder.stateText.setText("退款中");
            holder.deleteButton.setVisibility(View.GONE);
            holder.stateText.setBackgroundResource(R.drawable.order_state_gray);
            holder.functionButton.setBackgroundResource(R.drawable.sel_btn_order_blue);
            holder.functionButton.setTextColor(activity.getResources().getColorStateList(R.color.sel_txt_collect_btn_cancel));
            holder.functionButton.setText("退款追踪");
            holder.functionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, OrderTrackAct.class);
                    intent.putExtra("orderNo", item.getOrderNo());
                    activity.startActivity(intent);
                }
            });
        }else if(item.getState() == 8){
            holder.stateText.setText("已退款");
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.stateText.setBackgroundResource(R.drawable.order_state_gray);
            holder.functionButton.setBackgroundResource(R.drawable.sel_btn_order_blue);
            holder.functionButton.setTextColor(activity.getResources().getColorStateList(R.color.sel_txt_collect_btn_cancel));
            holder.functionButton.setText("再次购买");
            holder.functionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, MarketIndexAct.class);
                    intent.putExtra("marketId", item.getOrderMarket().getMarketId());
                    intent.putExtra("marketName", item.getOrderMarket().getName());
                    activity.startActivity(intent);
                }
            });
        }else if(item.getState() == 9){
            holder.stateText.setText("已取消");
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.stateText.setBackgroundResource(R.drawable.order_state_gray);
            holder.functionButton.setBackgroundResource(R.drawable.sel_btn_order_blue);
            holder.functionButton.setText("再次购买");
            holder.functionButton.setTextColor(activity.getResources().getColorStateList(R.color.sel_txt_collect_btn_cancel));
            holder.functionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, MarketIndexAct.class);
                    intent.putExtra("marketId", item.getOrderMarket().getMarketId());
                    intent.putExtra("marketName", item.getOrderMarket().getName());
                    activity.startActivity(intent);
                }
            });
        }

        holder.orderIdText.setText("订单号：" + item.getOrderNo());
        holder.marketNameText.setText(item.getOrderMarket().getName());

        // The Date constructor takes getTime() as milliseconds since the epoch, and the format
        // uses the device's default time zone.
        holder.timeText.setText(dateFormat.format(new Date(item.getTime())));

        // A new image adapter is built on every bind, because the grid is reused across orders
        // with different goods lists.
        List<Order.OrderGoods> data = item.getOrderGoodsList();
        OrderImgAdapter adapter = new OrderImgAdapter(data, activity);

        //计算一共占用了多少宽度
        int width = data.size() * activity.getResources().getDimensionPixelSize(R.dimen.order_goods_img_width)
                + data.size() * activity.getResources().getDimensionPixelSize(R.dimen.order_goods_img_space)
                + AppUtils.dp2px(activity, 20);
        // One image width tall, leaving room for a single row of goods.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.order_goods_img_width);
        // The goods grid is sized to hold one row. Width is n × (image width + spacing) plus the
        // 10dp side paddings, and height is one image width. For example, 3 goods with a 60px
        // image width, 8px spacing and 10px paddings give 3×60 + 3×8 + 20 = 224px wide and 60px high.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        holder.goodsGrid.setLayoutParams(params);
        // A fixed column width and spacing with NO_STRETCH keep cells at the sizes the width sum
        // assumed, instead of spreading them over spare space.
        holder.goodsGrid.setColumnWidth(Math.round(activity.getResources().getDimension(R.dimen.order_goods_img_width)));
        holder.goodsGrid.setHorizontalSpacing(Math.round(activity.getResources().getDimension(R.dimen.order_goods_img_space)));
        holder.goodsGrid.setStretchMode(GridView.NO_STRETCH);
        // One column per goods item puts every image on the single row; with an empty goods list
        // the width is only the 20dp of padding.
        holder.goodsGrid.setNumColumns(data.size());
        // These two 10dp side paddings are the 20dp added in the width sum.
        holder.goodsGrid.setPadding(AppUtils.dp2px(activity, 10), 0, AppUtils.dp2px(activity, 10), 0);
        holder.goodsGrid.setAdapter(adapter);

        // The total price is formatted by AppUtils.convertFloat and shown after a yuan sign.
        holder.priceText.setText("￥" + AppUtils.convertFloat(item.getTotalPrice()));
        // Set on every bind, even when the button is hidden, so a visible delete button always
        // refers to the order now shown.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(item.getOrderNo());
            }
        });
        return view;
    }

    /**
     * Adapter for one order's goods strip; it reads the outer adapter's imageOptions, so it can
     * only exist as an inner instance of OrderListAdapter.
     */
    class OrderImgAdapter extends BaseAdapter {
        private final List<Order.OrderGoods> goodsList;
        private Activity activity;
        /**
         * ctx must be an Activity because of the cast; the outer adapter passes its own.
         */
        OrderImgAdapter(List<Order.OrderGoods> data, Context ctx){
            this.goodsList = data;
            activity = (Activity) ctx;
        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int i) {
            return goodsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Final so the loading listener below can reach the same image view.
            final PhotoHolder holder ;
            if(view == null){
                view = LayoutInflater.from(activity).inflate(R.layout.item_photo_grid, viewGroup, false);
                holder = new PhotoHolder();
                holder.image = (ImageView) view.findViewById(R.id.ivImg);

                view.setTag(holder);
            }else {
                holder = (PhotoHolder) view.getTag();
            }
            Order.OrderGoods item = (Order.OrderGoods) getItem(i);

            // On success the listener replaces the loaded bitmap with a rounded-corner copy from
            // AppUtils, passing 2; placeholders are not rounded, since this callback runs only
            // when loading completes.
            ImageLoader.getInstance().displayImage(item.getAvatar(), holder.image, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    holder.image.setImageBitmap(AppUtils.getRoundedCornerBitmap(loadedImage, 2));
                }
            });
            return view;
        }
    }

    /**
     * 弹出删除订单确认Dialog
     * @param i 订单号
     */
    final void showDeleteDialog(final long i){
        // A new dialog is built for each delete tap, using the BottomDialog style and the
        // dialog_normal layout, whose left and right buttons serve as cancel and confirm.
        final Dialog dialog = new Dialog(activity, R.style.BottomDialog);
        View view = View.inflate(activity, R.layout.dialog_normal, null);

        TextView tvMsg = (TextView) view.findViewById(R.id.tvRow2);
        tvMsg.setText("确定要删除此订单？");

        Button btnCancel = (Button) view.findViewById(R.id.btnLeft);
        Button btnConfirm = (Button) view.findViewById(R.id.btnRight);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation closes before the progress dialog appears, so only one dialog
                // is on screen while the request runs.
                dialog.dismiss();
                //显示正在加载对话框并发送删除请求
                progressDialog.setMessage("请稍候……");
                progressDialog.show();
                // i is the order number from the row's delete button; this adapter does not wait
                // for the request and leaves orders unchanged.
                httpUtil.deleteOrder(i);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
