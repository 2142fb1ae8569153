/*
 * A Gallery banner that cycles through images loaded from URLs by Universal Image Loader, or from
 * local drawables, with optional indicator dots. start must be called first: it builds display
 * options, the ImageView list, the adapter and the dots, jumps to a middle position and starts a
 * Timer. With two or more images the adapter reports Integer.MAX_VALUE items and maps each
 * position to its image by modulo, so scrolling seems endless. Each timer tick posts a message to
 * MyHandler, which steps one image to the right. A touch stops the timer and lifting the finger
 * restarts it.
 */
package com.obdera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdera.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoAdGallery extends Gallery implements View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * When non-null this list decides the images; otherwise mAdsId is used.
	 */
	private List<String> mUris;
	private int[] mAdsId;
	private int mSwitchTime;
	private Timer mTimer;
	private LinearLayout mOvalLayout;
	private int mFocusedId, mNormalId;
	List<ImageView> listImgs;
	/**
	 * curIndex is the selected image; oldIndex is the dot currently shown as focused.
	 */
	private int curIndex = 0;
	private int oldIndex = 0;
	private Context mContext;
	private MyOnItemClickListener mMyOnItemClickListener;
	private DisplayImageOptions options;

	public AutoAdGallery(Context context) {
		super(context);
	}

	public AutoAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoAdGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Created with the view, so the handler runs on the Looper of the thread that builds the
	 * gallery, the thread that later handles timer ticks.
	 */
	MyHandler handler = new MyHandler(this);

	/**
	 * 初始化imageloader配置文件
	 *
	 */
	private void init() {
		// Loading, empty and failed images all show the default banner; results are cached in
		// memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_default)
				.showImageForEmptyUri(R.drawable.banner_default).showImageOnFail(R.drawable.banner_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
	}

	/**
	 * @param mContext 上下文对象
	 * @param mUris 图片链接地址集合
	 * @param mAdsId 本地图片集合
	 * @param mSwitchTime 间隔时间
	 * @param mOvalLayout 小圆点layout
	 * @param mFocusedId 圆点选中图片ID
	 * @param mNormalId 圆点默认图片ID
	 */
	public void start(Context mContext, List<String> mUris, int[] mAdsId, int mSwitchTime, final LinearLayout mOvalLayout,
			int mFocusedId, int mNormalId) {
		this.mContext = mContext;
		this.mUris = mUris;
		this.mAdsId = mAdsId;
		this.mSwitchTime = mSwitchTime;
		this.mOvalLayout = mOvalLayout;
		this.mFocusedId = mFocusedId;
		this.mNormalId = mNormalId;
		// Options must exist before initImages passes them to displayImage.
		init();// 初始化imageloader
		initImages();//初始化ImageView集合
		setAdapter(new AdAdapter(this));// 初始化适配器
		setOnItemClickListener(this);
		setOnTouchListener(this);
		setOnItemSelectedListener(this);
		setSoundEffectsEnabled(false);
		setAnimationDuration(700);
		// An alpha of 1 keeps the images beside the selected one fully opaque.
		setUnselectedAlpha(1);
		setSpacing(0);
		initOvalLayout(); // 初始化图片下的小点
		// Starts near the middle of the virtual range at a multiple of the image count, so
		// position maps to image 0. With 3 images, 2147483647 / 2 / 3 * 3 = 1073741823, and
		// 1073741823 % 3 = 0. With one image the count is 1 and this gives 0, as no image does.
		setSelection(listImgs.isEmpty() ? 0 : getCount() / 2 / listImgs.size() * listImgs.size());// 设置初始值
		setFocusableInTouchMode(true);
		startTimer();// 开始轮播
	}

	private void initImages() {
		listImgs = new ArrayList<ImageView>();
		int size = 0;
		if (null != mUris) {
			size = mUris.size();
		} else {
			size = mAdsId.length;
		}
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// -1 is MATCH_PARENT, so each image fills the gallery in both directions.
			imageView.setLayoutParams(new Gallery.LayoutParams(-1, -1));
			if (null == mUris) {
				imageView.setImageResource(mAdsId[i]);
			} else {
				ImageLoader.getInstance().displayImage(mUris.get(i), imageView, options);
			}
			listImgs.add(imageView);
		}
	}

	private void initOvalLayout() {
		// With fewer than two images the dot row collapses to zero height and no dots are added.
		if (null != mOvalLayout && listImgs.size() < 2) {// 无需轮播
			mOvalLayout.getLayoutParams().height = 0;
		} else if (null != mOvalLayout) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);// 小圆点的布局参数
			params.setMargins(5, 0, 5, 0);
			for (int i = 0; i < listImgs.size(); i++) {
				ImageView imageview = new ImageView(mContext);
				imageview.setLayoutParams(params);
				imageview.setBackgroundResource(mNormalId);
				mOvalLayout.addView(imageview);
			}
			// The first dot starts focused, matching oldIndex 0 and a starting position that maps
			// to image 0.
			mOvalLayout.getChildAt(0).setBackgroundResource(mFocusedId);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Turns any fling into a single step, so one swipe moves exactly one image instead of
		// scrolling freely.
		onKeyDown(isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// The finger must move more than 50 pixels right: e1.x 100 and e2.x 160 go left, while
		// e2.x 140 goes right.
		if (e2.getX() > e1.getX() + 50) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The timer pauses for the whole touch and resumes on up or cancel; returning false lets
		// the Gallery still handle the event.
		if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
			startTimer();
		} else {
			stopTimer();
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Maps the virtual position to an image: with 3 images, position 1073741825 gives 2.
		this.curIndex = (position % listImgs.size());
		// Dots exist only when a dot layout was given and there are at least two images.
		if ((null != mOvalLayout) && (listImgs.size() > 1)) {
			mOvalLayout.getChildAt(this.oldIndex).setBackgroundResource(mNormalId);
			mOvalLayout.getChildAt(this.curIndex).setBackgroundResource(mFocusedId);
			this.oldIndex = this.curIndex;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (null != mMyOnItemClickListener) {
			// Reports the image index rather than the virtual adapter position.
			mMyOnItemClickListener.onItemClick(curIndex);
		}
	}

	/**
	 * 设置轮播图item单击事件
	 * @param mOnItemClickListener
	 */
	public void setMyOnItemClickListener(MyOnItemClickListener mOnItemClickListener) {
		this.mMyOnItemClickListener = mOnItemClickListener;
	}

	public void stopTimer() {
		if (null != mTimer) {
			mTimer.cancel();
			// Cleared so startTimer can build a new Timer, since a cancelled Timer cannot be
			// scheduled again.
			mTimer = null;
		}
	}

	public void startTimer() {
		// At most one timer runs, and only after start has built the images, with at least two
		// images and a positive interval.
		if (null == mTimer && null != listImgs && listImgs.size() > 1 && mSwitchTime > 0) {
			mTimer = new Timer();
			// The first switch comes after mSwitchTime milliseconds, then one every mSwitchTime.
			mTimer.schedule(new SwitchTask(this), mSwitchTime, mSwitchTime);
		}
	}

	static class SwitchTask extends TimerTask {
		final AutoAdGallery gallery;

		SwitchTask(AutoAdGallery autoadgallery) {
			super();
			this.gallery = autoadgallery;
		}

		@Override
		public void run() {
			// Runs on the Timer's thread, so it only posts a message and leaves the view work to
			// the handler's thread.
			gallery.handler.sendMessage(gallery.handler.obtainMessage(1));
		}
	}

	static class AdAdapter extends BaseAdapter {
		final AutoAdGallery gallery;

		AdAdapter(AutoAdGallery autoadgallery) {
			super();
			this.gallery = autoadgallery;
		}

		public int getCount() {
			// With zero or one image the real size is returned, so nothing loops.
			if (this.gallery.listImgs.size() < 2) {
				return this.gallery.listImgs.size();
			}
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns the same ImageView for every position that maps to it and ignores
			// convertView.
			return this.gallery.listImgs.get(position % this.gallery.listImgs.size());
		}
	}

	static class MyHandler extends Handler {
		/**
		 * Held weakly, so messages still queued do not keep a discarded gallery alive.
		 */
		WeakReference<AutoAdGallery> mAutoAdGallery;

		MyHandler(AutoAdGallery autoadgallery) {
			this.mAutoAdGallery = new WeakReference<AutoAdGallery>(autoadgallery);
		}

		public void handleMessage(Message message) {
			AutoAdGallery curGallery = this.mAutoAdGallery.get();
			if (null != curGallery) {
				curGallery.onScroll(null, null, 1, 0);
				// Steps to the next image.
				curGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		}
	}

	public interface MyOnItemClickListener {
	    /**
	     * index is the image index, from 0 to count - 1, not the adapter position.
	     */
	    public void onItemClick(int index);
	}
}
