/*
 * Drives the home screen: a banner gallery fed by the server, category tiles that open market
 * lists, and an app-update check. onCreate registers this fragment as an observer of IndexHttpUtil
 * and builds an UpdateManager. onActivityCreated starts the update check and the index request
 * behind the progress dialog, and update() receives the result and fills the banner. The gallery's
 * auto-scroll timer follows visibility: pause, hide and destroy stop it, while resume and unhide
 * start it.
 */
package com.obdera.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdera.R;
import com.obdera.act.MarketListAct;
import com.obdera.bean.entity.EIndex;
import com.obdera.constant.Constant;
import com.obdera.http.IndexHttpUtil;
import com.obdera.http.UpdateManager;
import com.obdera.util.AppUtils;
import com.obdera.util.ToastUtils;
import com.obdera.view.AutoAdGallery;
import com.umeng.analytics.MobclickAgent;

import java.util.Observable;
import java.util.Observer;

public class IndexFrag extends BaseFrag implements View.OnClickListener, Observer {

	private IndexHttpUtil indexHttpUtil;

	protected AutoAdGallery adGallery;
	private ImageView indexImage;
	private LinearLayout dotLayout;

	private RelativeLayout topViewLayout;
	private RelativeLayout houseLayout;
	private RelativeLayout fruitLayout;
	private RelativeLayout hotPotLayout;
	private RelativeLayout cvsLayout;
	private RelativeLayout flowerCakeLayout;
	private RelativeLayout healthyLayout;

    UpdateManager updateManager;

	public static IndexFrag newInstance() {
		IndexFrag indexFrag = new IndexFrag();
		return indexFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        indexHttpUtil = new IndexHttpUtil(activity);
        indexHttpUtil.addObserver(this);

        // The listener given to UpdateManager ends the whole process when the fetched update is
        // marked forced, so the app cannot keep running without it; for an optional update it does
        // nothing.
        updateManager = new UpdateManager(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateManager.getUpdate() != null && updateManager.getUpdate().isForce()) {
                    System.exit(0);
                }
            }
        }, null, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_index, container, false);

		initViews(view);

		return view;
	}

	private void initViews(View view) {
		adGallery = (AutoAdGallery) view.findViewById(R.id.vpIndex);
		indexImage = (ImageView) view.findViewById(R.id.ivIndex);
		dotLayout = (LinearLayout) view.findViewById(R.id.lltDot);
		topViewLayout = (RelativeLayout) view.findViewById(R.id.rltTopView);
		// The cast requires the top view's parent to be a LinearLayout. Its size is fixed to a 5:2
		// banner: on a screen 1080 pixels wide the height is 1080*2/5 = 432, and integer division
		// drops any fraction.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topViewLayout.getLayoutParams();
		layoutParams.width = AppUtils.getScreenWidth(activity);
		layoutParams.height = AppUtils.getScreenWidth(activity) * 2 / 5;
		topViewLayout.setLayoutParams(layoutParams);

		houseLayout = (RelativeLayout) view.findViewById(R.id.rltHouse);
		fruitLayout = (RelativeLayout) view.findViewById(R.id.rltFruit);
		hotPotLayout = (RelativeLayout) view.findViewById(R.id.rltHotPotMarket);
		cvsLayout = (RelativeLayout) view.findViewById(R.id.rltCvs);
		flowerCakeLayout = (RelativeLayout) view.findViewById(R.id.rltFlowerAndCake);
		healthyLayout = (RelativeLayout) view.findViewById(R.id.rltHealthy);

		houseLayout.setOnClickListener(this);
		fruitLayout.setOnClickListener(this);
		cvsLayout.setOnClickListener(this);
		hotPotLayout.setOnClickListener(this);
		flowerCakeLayout.setOnClickListener(this);
		healthyLayout.setOnClickListener(this);

		adGallery.setMyOnItemClickListener(new AutoAdGallery.MyOnItemClickListener() {
			@Override
			public void onItemClick(int position) {
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // 检查更新
        updateManager.checkUpdate();
		// The dialog shown here is dismissed in update(), which runs for success and failure
		// alike.
		progressDialog.setMessage("请稍候…");
		progressDialog.show();
		indexHttpUtil.getIndexInfo();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fragment transactions that hide and show tabs do not trigger onPause or onResume, so the
		// timer must also be managed here.
		if (hidden) {
			adGallery.stopTimer();
		} else {
			adGallery.startTimer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IndexFrag");
		adGallery.stopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IndexFrag");
		// A fragment that is hidden when its activity resumes keeps its timer stopped until
		// onHiddenChanged shows it.
		if (!isHidden()) {
			adGallery.startTimer();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adGallery.stopTimer();
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.rltFruit:
				// Each category tile opens MarketListAct with its market type as the type extra.
				// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MarketListAct in
				// the task rather than stacking a new one on top of them.
				intent = new Intent(activity, MarketListAct.class);
				intent.putExtra("type", Constant.MarketType.FRUIT.getValue());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.rltCvs:
				intent = new Intent(activity, MarketListAct.class);
				intent.putExtra("type", Constant.MarketType.CVS.getValue());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.rltFlowerAndCake:
				intent = new Intent(activity, MarketListAct.class);
				intent.putExtra("type", Constant.MarketType.FLOWER_AND_CAKE.getValue());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.rltHotPotMarket:
				intent = new Intent(activity, MarketListAct.class);
				intent.putExtra("type", Constant.MarketType.HOTPOT.getValue());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.rltHealthy:
				intent = new Intent(activity, MarketListAct.class);
				intent.putExtra("type", Constant.MarketType.MEDICINE.getValue());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.rltHouse:
				// The house tile opens nothing and only shows a coming-soon toast.
				ToastUtils.showStaticShortToast(activity, "敬请期待！");
				break;
		}
	}

	private void showBanner(EIndex e) {
        // An empty banner list shows the static indexImage in place of the gallery.
        if (e.getResult().getBanner().isEmpty()) {
            indexImage.setVisibility(View.VISIBLE);
        } else {
            indexImage.setVisibility(View.GONE);
            // With only one banner there is nothing to page between, so the dot indicator is
            // hidden. With two or more, the gallery gets the dot layout along with the two dot
            // drawables.
            if (e.getResult().getBanner().size() < 2) {
                dotLayout.setVisibility(View.GONE);
            }
            adGallery.start(getActivity(),
                    e.getResult().getBanner(),
                    null,
                    3000,
                    dotLayout,
                    R.drawable.dot_f,
                    R.drawable.dot_e);
        }
	}

	/**
	 * Called by IndexHttpUtil with an EIndex. A null entity or a non-200 state goes to
	 * handleFailedResult without a login listener, and the gallery is never started.
	 */
	@Override
	public void update(Observable o, Object data) {
		progressDialog.dismiss();
        EIndex e = (EIndex) data;
        if (e != null && e.getState() == 200) {
            showBanner(e);
        } else {
            handleFailedResult(e, null);
        }
	}
}
