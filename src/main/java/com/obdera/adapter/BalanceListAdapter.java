/*
 * Adapter for the checkout list: one row per BalanceItem, each with a nested GoodsAdapter listing
 * that shop's goods. The delivery mode is one shared value, timingSend, for every row. The radio
 * buttons, the time dialog and BalanceAct's reset listener all change or reopen it, then call
 * notifyDataSetChanged so every row redraws with the same mode. The text each row's message field
 * receives is written back into its BalanceItem, matched through the position stored in the
 * field's tag.
 */
package com.obdera.adapter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.act.BalanceAct;
import com.obdera.bean.BalanceItem;
import com.obdera.bean.GoodsInCart;
import com.obdera.util.AppUtils;
import com.obdera.view.MyListView;
import com.obdera.view.TimeSearchDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 确认订单页的结算项：每个商家的商品、配送费、配送方式（立即/定时）与买家留言。
 * 定时配送时 isTimingSend 返回所选 "HH:mm"，立即配送返回 null；留言写入 BalanceItem.userMsg。
 */
public class BalanceListAdapter extends BaseAdapter {

	private BalanceAct activity;
	private List<BalanceItem> balances;
	private DisplayImageOptions imageOptions;
	/**
	 * One picker shared by every row and by BalanceAct's reset callback.
	 */
	private TimeSearchDialog timeDialog;
	/** 定时配送时间 "HH:mm"，null 为立即配送 */
	String timingSend;

	public BalanceListAdapter(BalanceAct activity, List<BalanceItem> balances) {
		super();
		this.activity = activity;
		this.balances = balances;
		// Placeholder on loading, empty URI and failure, with memory and disk caching; used for
		// both shop and goods images.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.goods_default)
				.showImageForEmptyUri(R.drawable.goods_default).showImageOnFail(R.drawable.goods_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.resetViewBeforeLoading(true).build();
		timeDialog = new TimeSearchDialog(activity);
		timeDialog.setOnTimeSelectedListener(new TimeSearchDialog.OnTimeSelectedListener() {
			@Override
			public void onSelected(String time) {
				// Picking a time switches every row to timed delivery showing that time.
				timingSend = time;
				notifyDataSetChanged();
			}
		});
		timeDialog.setOnSelectTimeCancelListener(new TimeSearchDialog.OnSelectTimeCancelListener() {
			@Override
			public void onCancel() {
				// Nothing chosen: the mode in force stays, see the dismiss listener.
			}
		});
		// Redrawing on dismiss re-checks the radios from timingSend. For example, tapping the
		// timing radio and then cancelling returns the rows to "now" while timingSend is still
		// null.
		timeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// However the picker closes, the radio buttons go back to the mode in force.
				notifyDataSetChanged();
			}
		});
		// [重选] in BalanceAct's past-time dialog opens the time picker again.
		activity.setReSetTimeListener(new BalanceAct.ReSetTimeListener() {
			@Override
			public void onReSet() {
				timeDialog.show();
			}
		});
	}

	/**
	 * @return 定时配送所选时间 "HH:mm"；立即配送为 null
	 */
	public String isTimingSend() {
		return timingSend;
	}

	@Override
	public int getCount() {
		return balances.size();
	}

	@Override
	public Object getItem(int position) {
		return balances.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BalanceMarketHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_balance_list, parent, false);
			holder = new BalanceMarketHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.ivImg);
			holder.marketNameText = (TextView) convertView.findViewById(R.id.tvMarketName);
			holder.goodsList = (MyListView) convertView.findViewById(R.id.lvGoods);
			holder.marketCarriageText = (TextView) convertView.findViewById(R.id.tvMarketCarriage);
			holder.nowRadio = (RadioButton) convertView.findViewById(R.id.rbNow);
			holder.timingRadio = (RadioButton) convertView.findViewById(R.id.rbTiming);
			holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.rltTime);
			holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.ivArrow);
			holder.messageEdit = (EditText) convertView.findViewById(R.id.etMessage);
			holder.marketCountText = (TextView) convertView.findViewById(R.id.tvMarketCount);
			holder.marketPriceText = (TextView) convertView.findViewById(R.id.tvMarketPrice);
			// The watcher is attached once per inflated view, so it finds its item through the tag
			// rather than capturing a position that recycling would make stale.
			holder.messageEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The tag holds the position this row shows now.
					Object tag = holder.messageEdit.getTag();
					if (tag != null) {
						balances.get((Integer) tag).userMsg = s.toString();
					}
				}
			});
			OnClickListener timeClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					timeDialog.show();
				}
			};
			holder.timingRadio.setOnClickListener(timeClick);
			holder.timeLayout.setOnClickListener(timeClick);
			holder.nowRadio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the time switches every row back to immediate delivery.
					timingSend = null;
					notifyDataSetChanged();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (BalanceMarketHolder) convertView.getTag();
		}
		BalanceItem item = (BalanceItem) getItem(position);
		ImageLoader.getInstance().displayImage(item.img, holder.image, imageOptions);
		holder.marketNameText.setText(item.marketName);
		holder.goodsList.setAdapter(new GoodsAdapter(item.goodses));
		// The same rule as BalanceAct's total: the fee is charged while the sum is under the threshold.
		if (item.priceSum < item.carriageFreePrice) {
			holder.marketCarriageText.setText("配送费：" + AppUtils.convertFloat(item.carriage) + " 元");
		} else {
			holder.marketCarriageText.setText("配送费：0 元");
		}
		if (timingSend == null) {
			holder.nowRadio.setChecked(true);
			holder.timeLayout.setVisibility(View.GONE);
		} else {
			holder.timingRadio.setChecked(true);
			holder.timeLayout.setVisibility(View.VISIBLE);
			holder.timeText.setText("配送时间：" + timingSend);
		}
		// The tag must change before setText, because setText fires afterTextChanged; with the old
		// tag, this item's text would be written into the previous item.
		holder.messageEdit.setTag(position);
		// A null userMsg shows as empty, and the watcher then stores "" back into the item.
		holder.messageEdit.setText(item.userMsg);
		holder.marketCountText.setText("共" + item.goodsCount + "件商品");
		holder.marketPriceText.setText("小计：￥" + AppUtils.convertFloat(item.priceSum));
		return convertView;
	}

	/**
	 * 一个商家的商品行（item_balance_item）
	 */
	class GoodsAdapter extends BaseAdapter {

		private List<GoodsInCart> goodses;

		GoodsAdapter(List<GoodsInCart> goodses) {
			super();
			this.goodses = goodses;
		}

		@Override
		public int getCount() {
			return goodses.size();
		}

		@Override
		public Object getItem(int position) {
			return goodses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BalanceGoodsHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_balance_item, parent, false);
				holder = new BalanceGoodsHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.ivImg);
				holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.countText = (TextView) convertView.findViewById(R.id.tvCount);
				// The state label in this row layout is hidden on the checkout page.
				convertView.findViewById(R.id.tvState).setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (BalanceGoodsHolder) convertView.getTag();
			}
			GoodsInCart goods = (GoodsInCart) getItem(position);
			ImageLoader.getInstance().displayImage(goods.getGoodsAvatar(), holder.image, imageOptions);
			holder.titleText.setText(goods.getGoodsName());
			// Shows the formatted unit price followed by "/" and the unit.
			holder.priceText.setText("￥" + AppUtils.convertFloat(goods.getPrice()) + "/" + goods.getUnit());
			holder.countText.setText("x" + goods.getCount());
			return convertView;
		}
	}
}
