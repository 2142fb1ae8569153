/*
 * Shows the about screen: the current version name, rows that open the feedback and protocol
 * screens or browser pages, and an update check. Tapping the version row shows the inherited
 * progressDialog and calls checkUpdate. The UpdateManager was built with a MyHandler, whose
 * handleMessage dismisses the dialog and shows a toast based on msg.what. onDestroy cancels the
 * manager's request.
 */
package com.obdera.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.http.UpdateManager;
import com.obdera.util.AppUtils;
import com.obdera.util.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 关于我们页
 */
public class AboutAct extends BaseAct implements View.OnClickListener
{
	private RelativeLayout backLayout;
	private TextView titleView;
	private TextView versionNameView;
	TextView latestVersionView;
	
	/**版本更新 */
	private LinearLayout versionLayout;
	/**简介 */
	private LinearLayout introLayout;
	/**意见反馈 */
	private LinearLayout feedbackLayout;
	
	private TextView websiteView;
	private TextView protocolView;
	private TextView weiboView;
	
	/**升级管理器 */
	private UpdateManager updateManager;
	private MyHandler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		
		handler = new MyHandler(this);
		// The handler is created first so the manager receives a live reference instead of null.
		updateManager = new UpdateManager(this,null, null, handler);//升级管理器初始化
		
		initViews();
		
	}
	
	
	/**
	 * 初始化视图
	 */
	private void initViews()
	{
		backLayout = (RelativeLayout)findViewById(R.id.rltBack);
		titleView = (TextView)findViewById(R.id.tvTitle);
		titleView.setText("关于我们");
		versionNameView = (TextView)findViewById(R.id.tvVersionName);
		latestVersionView = (TextView)findViewById(R.id.tvLatestVersion);
		
		versionLayout = (LinearLayout)findViewById(R.id.lltVersion);
		introLayout = (LinearLayout)findViewById(R.id.lltIntro);
		feedbackLayout = (LinearLayout)findViewById(R.id.lltFeedback);
		
		websiteView = (TextView)findViewById(R.id.tvWebsite);
		protocolView = (TextView)findViewById(R.id.tvProtocol);
		weiboView = (TextView)findViewById(R.id.tvWeibo);
		
		// A version name of 1.2 would display as V1.2.
		versionNameView.setText("V" + AppUtils.getVersionName(this));//显示当前版本号
		
		backLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		introLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		websiteView.setOnClickListener(this);
		protocolView.setOnClickListener(this);
		weiboView.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.lltVersion:	//版本更新
			// MyHandler.handleMessage dismisses this dialog, whichever message arrives.
			progressDialog.setMessage("正在获取最新版本信息…");
			progressDialog.show();
			updateManager.checkUpdate();
			break;
			
		case R.id.lltFeedback:		//意见反馈
			startActivity(new Intent(this, FeedbackAct.class));
			break;
			
		case R.id.tvWebsite:		//官方网站
			Uri uri = Uri.parse("http://www.store.example");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
			
		case R.id.tvProtocol:		//用户协议
			startActivity(new Intent(this, ProtocolAct.class));
			break;
			
		case R.id.tvWeibo:		//官方微博
			// Reuses the uri local declared in the website case, since all switch cases share one
			// scope.
			uri = Uri.parse("http://weibo.com/example_account");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
			
		case R.id.rltBack:
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Runs on every destroy, so a check still pending after the screen closes is cancelled.
		updateManager.cancelRequest();
	}
	
	
	static class MyHandler extends Handler
	{
		/**
		 * A weak reference lets a finished activity be collected while messages are pending; get
		 * then returns null and the message is ignored.
		 */
		WeakReference<AboutAct> activityRef;
		
		
		MyHandler(AboutAct act)
		{
			activityRef = new WeakReference<AboutAct>(act);
		}
		
		
		@Override
		public void handleMessage(Message msg)
		{
			AboutAct act = activityRef.get();
			if (act == null)
				return;
			// Dismissal comes before the switch, so what values other than 0 and 1 also close the
			// dialog.
			act.progressDialog.dismiss();
			
			switch (msg.what)
			{
			case 0:	//获取更新信息失败
				ToastUtils.showShortToast(act, "检查更新失败，请稍候重试");
				break;

			case 1:	//当前已是最新版本
				ToastUtils.showShortToast(act, "当前已是最新版本");
				// The latest-version label is shown only when what is 1, and nothing here hides it
				// again.
				act.latestVersionView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		
		
	}
	
}
