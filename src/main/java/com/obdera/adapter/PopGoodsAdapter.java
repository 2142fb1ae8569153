/*
 * Shows the goods in a cart list, each with name, price, count and plus and minus buttons. Every
 * count change is written to the shared CartManager and reported through OnChangeListener.
 * Reducing a goods item already at its minimum buy count instead runs a short collapse-and-fade
 * animation, after which the item is removed from the list and deleted from the cart. The public
 * removing flag lets only one such removal run at a time.
 */
package com.obdera.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.GoodsInCart;
import com.obdera.data.CartManager;
import com.obdera.util.AppUtils;
import com.obdera.util.GoodsCountUtils;
import com.obdera.util.ToastUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class PopGoodsAdapter extends BaseAdapter {

	public interface OnChangeListener {
		public void onChange();
	}
	/**
	 * Called after each count change and each removal with no null check, so it must be set before
	 * the user taps any button.
	 */
	OnChangeListener changeListener;
	
	public void setOnChangeListener(OnChangeListener l){
		changeListener = l;
	}
	
	Context context;
	List<GoodsInCart> goodsList;
	/**
	 * True from the start of a removal animation until its end callback, during which further
	 * removal taps are ignored.
	 */
	public boolean removing;

	public PopGoodsAdapter(Context context, List<GoodsInCart> goodsList) {
		this.context = context;
		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		final CartItemHolder holder;

		// The holder is created and tagged only when inflating; view is kept final so the click
		// listeners and the removal animation can capture it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pop_cart_goods, parent, false);
			view = convertView;

			holder = new CartItemHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.tvPrice);
			holder.countText = (TextView) convertView
					.findViewById(R.id.tvCount);
			holder.addButton = (ImageButton) convertView
					.findViewById(R.id.btnAdd);
			holder.reduceButton = (ImageButton) convertView
					.findViewById(R.id.btnReduce);
			convertView.setTag(holder);
		} else {
			view = convertView;
			holder = (CartItemHolder) convertView.getTag();
		}

		final GoodsInCart item = (GoodsInCart) getItem(position);
		holder.nameText.setText(item.getGoodsName());
		holder.priceText.setText("￥" + AppUtils.convertFloat(item.getPrice()));
		holder.countText.setText(String.valueOf(item.getCount()));
		// Listeners are reattached on every bind, so a recycled row always acts on the goods item
		// and position it currently shows.
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The check is made on the count the tap would produce, so nothing changes when it
				// reports a limit.
				int result = GoodsCountUtils.handleGoodsCount(
						item.getCount() + 1, item.getIfDistrGoods(),
						item.getRemain(), item.getMinBuyCount(),
						item.getMaxBuyCount());
				// 2: over the max buy count, 1: over the remaining stock
				if (result == 2) {
					ToastUtils.showStaticShortToast(context,
							R.string.warning_max_buy_count);
				} else if (result == 1) {
					ToastUtils.showStaticShortToast(context,
							R.string.warning_remain);
				} else {
					// A count of zero jumps straight to the minimum buy count, at least 1: with
					// minimum 3 the first tap gives 3, with minimum 0 it gives 1.
					if (item.getCount() == 0) {
						item.setCount(Math.max(item.getMinBuyCount(), 1));
					} else {
						item.setCount(item.getCount() + 1);
					}
					// The cart is updated before the count text and the listener, so the listener
					// sees the stored count.
					CartManager.getInstance(context).addOrUpdateGoods(item);
					holder.countText.setText(String.valueOf(item.getCount()));
					changeListener.onChange();
				}
			}
		});

		holder.reduceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only counts above the minimum are decremented: with minimum 2, count 3 becomes 2
				// and the next tap removes the row; with minimum 0, count 1 becomes 0 and stays
				// listed until one more tap.
				if (item.getCount() > item.getMinBuyCount()) {
					item.setCount(item.getCount() - 1);
					holder.countText.setText(String.valueOf(item.getCount()));
					CartManager.getInstance(context).addOrUpdateGoods(item);
					changeListener.onChange();
				} else {
					// While another removal is animating this tap does nothing, so the count stays
					// as it was.
					if(removing)
						return;
					removing=true;
					view.clearAnimation();
					animateRemove(view, position, item);
				}
			}
		});

		return view;
	}

	final void animateRemove(final View view, final int position,
			final GoodsInCart goods) {
		// These layout params are captured once and mutated on every frame to shrink the row from
		// its current measured height.
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		final int originalHeight = view.getHeight();

		ValueAnimator animator = new ValueAnimator();
		animator.setDuration(200);
		animator.setObjectValues(new PointF(0, 0));
		animator.setInterpolator(new LinearInterpolator());
		// The evaluator yields the raw fraction; the update listener reads getAnimatedFraction
		// itself, so the PointF object value sets no real range.
		animator.setEvaluator(new TypeEvaluator() {
			// 该方法用于告诉动画如何处理值的计算
			@Override
			public Object evaluate(float fraction, Object startValue,
					Object endValue) {
				return fraction;
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Alpha and height are restored before removal because ListView recycles this view
				// for another row, which would otherwise appear collapsed and transparent.
				ViewHelper.setAlpha(view, 1f);
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = originalHeight;
				view.setLayoutParams(lp);

				// The goods item is dropped from both the adapter list and the stored cart, then
				// the list is refreshed and the listener told, and only then can another removal
				// start.
				goodsList.remove(goods);
				CartManager cartManager = CartManager.getInstance(context);
				cartManager.deleteGoods(goods);
				PopGoodsAdapter.this.notifyDataSetChanged();
				changeListener.onChange();
				removing=false;
			}
		});
		// 设置动画执行时的监听，可以利用执行的百分比对height做调整
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			// 回调函数中获得了fraction值来计算height、alpha
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float fraction = valueAnimator.getAnimatedFraction();
				// Height and alpha are changed only while the position differs from the current
				// list size; over 200 ms a 120 px row at fraction 0.5 is 60 px tall at alpha 0.5.
				if (position != goodsList.size()) {
					lp.height = (int) (originalHeight * (1 - fraction));
					view.setLayoutParams(lp);
					ViewHelper.setAlpha(view, 1 - fraction);
				}
			}
		});
		// 开始动画
		animator.start();
	}

}
