/*
 * Shows favourite markets in the shared market row layout, binding image, name and address for
 * each item. Distance and the function icon are always hidden. The closed-flag icon depends on the
 * market's business state.
 */
package com.obdera.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.Market;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class FavouriteListAdapter extends BaseAdapter{
	
	private Activity activity;
	private List<Market> markets;
	private DisplayImageOptions imageOptions;
	
	public FavouriteListAdapter(Activity activity, List<Market> markets) {
		super();
		this.activity = activity;
		this.markets = markets;
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Every image state uses the market placeholder, and images are cached in memory and on
		// disk.
		imageOptions = builder.showImageOnLoading(R.drawable.market_default)
			.showImageForEmptyUri(R.drawable.market_default)
			.showImageOnFail(R.drawable.market_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.resetViewBeforeLoading(true)
			.build();
	}
	
	@Override
	public int getCount() {
		return markets.size();
	}

	@Override
	public Object getItem(int position) {
		return markets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FavouriteHolder holder;
		// Child views are looked up once when the row is inflated and then reused through the
		// view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_market, parent, false);
			holder = new FavouriteHolder();
			holder.leftLayout = convertView.findViewById(R.id.rltLeftView);
			holder.image = (ImageView) convertView.findViewById(R.id.ivImg);
			holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.distanceLayout = (LinearLayout) convertView.findViewById(R.id.lltDistance);
			holder.closeFlagImage = (ImageView) convertView.findViewById(R.id.ivCloseFlag);
			holder.addressText = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.funcImage = (ImageView) convertView.findViewById(R.id.ivFunc);
			convertView.setTag(holder);
		} else {
			holder = (FavouriteHolder) convertView.getTag();
		}
		// Resets the left block to full width and height on every bind, whatever params the row
		// had before.
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		holder.leftLayout.setLayoutParams(rootParams);
		Market market = (Market) getItem(position);
		ImageLoader.getInstance().displayImage(market.getAvatar(), holder.image, imageOptions);
		holder.titleText.setText(market.getName());
		holder.addressText.setText(market.getFullAddress());
		holder.distanceLayout.setVisibility(View.GONE);
		// State 2 shows the closed flag and state 1 hides it. Any other value leaves the
		// visibility the recycled row already had.
		if (market.getBusinessState() == 2) {
			holder.closeFlagImage.setVisibility(View.VISIBLE);
		} else if (market.getBusinessState() == 1) {
			holder.closeFlagImage.setVisibility(View.GONE);
		}
		holder.funcImage.setVisibility(View.GONE);
		return convertView;
	}
	
}
