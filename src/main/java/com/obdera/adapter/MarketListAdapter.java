/*
 * Binds markets into rows showing avatar, name, full address, distance, a closed marker and a
 * favourite state. getView reuses rows through a MarketHolder stored as the tag. On every bind it
 * reads the user's saved address from App to work out the distance.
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

import com.joooonho.SelectableRoundedImageView;
import com.obdera.R;
import com.obdera.act.App;
import com.obdera.bean.Address;
import com.obdera.bean.Market;
import com.obdera.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MarketListAdapter extends BaseAdapter {
	private List<Market> marketList;
	private DisplayImageOptions displayOptions;
	private Activity activity;
	/**
	 * Created once in the constructor from the activity and reused for every inflated row.
	 */
	private LayoutInflater inflater;

	public MarketListAdapter(Activity activity, List<Market> marketList) {
		
		this.activity = activity;
		this.marketList = marketList;
		inflater = LayoutInflater.from(activity);
		// EXACTLY_STRETCHED lets the loader scale the avatar to the target view size, stretching
		// smaller images up. market_default covers loading, an empty URI and failure.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.market_default)
				.showImageForEmptyUri(R.drawable.market_default)
				.showImageOnFail(R.drawable.market_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.resetViewBeforeLoading(true).build();
	}

	@Override
	public int getCount() {
		return marketList.size();
	}

	@Override
	public Object getItem(int position) {
		return marketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View target, ViewGroup parent) {
		MarketHolder holder = null;
		if (target == null) {
			target = inflater.inflate(R.layout.item_market, parent, false);
			holder = new MarketHolder();
			holder.image = (SelectableRoundedImageView) target
					.findViewById(R.id.ivImg);
			holder.titleText = (TextView) target.findViewById(R.id.tvTitle);
			holder.closeFlagImage = (ImageView) target.findViewById(R.id.ivCloseFlag);
			holder.addressText = (TextView) target.findViewById(R.id.tvAddress);
			holder.distanceLayout = (LinearLayout) target.findViewById(R.id.lltDistance);
			holder.distanceText = (TextView) target.findViewById(R.id.tvDistance);
			holder.funcImage = (ImageView) target.findViewById(R.id.ivFunc);
			target.setTag(holder);
		} else {
			holder = (MarketHolder) target.getTag();
		}
		Market market = (Market) getItem(position);

		ImageLoader.getInstance().displayImage(market.getAvatar(),
				holder.image, displayOptions);
		holder.titleText.setText(market.getName());
		holder.addressText.setText(market.getFullAddress());
		// Distance is set only when a saved address exists. Manage type 2 shows the fixed label
		// "全国配送" instead of a number. Otherwise getDistance takes the address's longitude and
		// latitude, then the market's, and km is appended.
		Address address = App.getApp().getAddress();
		if (address != null) {
			
			if(market.getManageType()==2)
				holder.distanceText.setText("全国配送");
			else
				holder.distanceText.setText(AppUtils.getDistance(address.getLongitude(),
						address.getLatitude(), market.getLng(), market.getLat())+"km");
		} 
		// Business state 2 shows the closed marker and state 1 hides it.
		if(market.getBusinessState() == 2){
			//休息
			holder.closeFlagImage.setVisibility(View.VISIBLE);
		}else if(market.getBusinessState() == 1){
			holder.closeFlagImage.setVisibility(View.GONE);
		}
		// Favourite state 1 selects the function icon, and any other value deselects it.
		holder.funcImage.setSelected(market.getFavouriteState()==1);

		return target;
	}

}
