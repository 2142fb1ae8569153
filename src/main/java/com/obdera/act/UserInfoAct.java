/*
 * Shows the logged-in user's avatar, nickname and email, and lets the user change the nickname and
 * pick a new avatar. A new avatar comes from the gallery or the camera, then goes through a 1:1
 * crop into a cache file held in cropFile. Confirm sends the trimmed nickname and that file
 * through UserInfoUploadHttpUtil. This activity observes that util, so update() gets the result,
 * dismisses the progress dialog and closes the screen on success. cameraFile and cropFile carry
 * state between the picker dialog, the successive onActivityResult calls and the upload.
 */
package com.obdera.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.entity.Entity;
import com.obdera.http.UserInfoUploadHttpUtil;
import com.obdera.util.AppUtils;
import com.obdera.util.PhotoPicker;
import com.obdera.util.SDUtils;
import com.obdera.util.StorageUtils;
import com.obdera.util.ToastUtils;
import com.obdera.view.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class UserInfoAct extends BaseAct implements View.OnClickListener, Observer {

	/**
	 * Circular display with the default avatar drawable shown while loading, for an empty URI and
	 * on failure.
	 */
	private DisplayImageOptions displayOptions;
	private RelativeLayout backLayout;
	private TextView titleView;
	private LinearLayout nickNameLayout;
	private LinearLayout avatarLayout;
	private EditText nickNameInput;
	private ImageView avatarImage;
	private Button confirmButton;
	private LinearLayout modifyPwdLayout;
	private LinearLayout bindEmailLayout;

	private TextView bindEmailText;
	private TextView emailText;
	PhotoPicker photoPicker;
	File cameraFile;

	private UserInfoUploadHttpUtil uploadHttpUtil;
	private File cropFile;

	/**
	 * Both gallery and camera crops write to this one name, so each new crop overwrites the last.
	 */
	private String cropFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_info);
		uploadHttpUtil = new UserInfoUploadHttpUtil(this);
		// Registered before any upload can start, so every result reaches update().
		uploadHttpUtil.addObserver(this);
		photoPicker = new PhotoPicker(this);
		cropFileName = "avatar_crop.jpg";
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.user_avatar_default)
		.showImageForEmptyUri(R.drawable.user_avatar_default)
		.showImageOnFail(R.drawable.user_avatar_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.displayer(new CircleBitmapDisplayer())
		.build();
		initViews();
		// Only onCreate passes true, so a nickname being edited is not overwritten by onResume
		// when returning from the password or email screens.
		refreshUserInfo(true);
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rltBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		nickNameLayout = (LinearLayout) findViewById(R.id.lltNickName);
		avatarLayout = (LinearLayout) findViewById(R.id.lltAvatar);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		nickNameInput = (EditText) findViewById(R.id.etNickName);
		avatarImage = (ImageView) findViewById(R.id.ivAvatar);
		modifyPwdLayout = (LinearLayout) findViewById(R.id.lltModifyPwd);
		titleView.setText("个人信息");
		bindEmailLayout = (LinearLayout) findViewById(R.id.lltBindEmail);
		bindEmailText = (TextView) findViewById(R.id.tvBindEmail);
		emailText = (TextView) findViewById(R.id.tvEmail);

		findViewById(R.id.lltMain).setOnClickListener(this);
		backLayout.setOnClickListener(this);
		nickNameInput.setOnClickListener(this);
		avatarLayout.setOnClickListener(this);
		modifyPwdLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		bindEmailLayout.setOnClickListener(this);
	}

	private void refreshUserInfo(boolean refreshAll) {
		// With no logged-in user the screen closes instead of showing empty fields.
		if(App.getApp().getLoginUser()!=null){
			if (refreshAll) {
				ImageLoader.getInstance().displayImage(App.getApp().getLoginUser().getAvatar(), avatarImage, displayOptions);
				nickNameInput.setText(App.getApp().getLoginUser().getNickName());
			}
			// The label switches to the modify text only for a non-empty email; an empty one
			// leaves the layout's own texts.
			if (!App.getApp().getLoginUser().getEmail().equals("")) {
				bindEmailText.setText(getString(R.string.modify_email));
				emailText.setText(App.getApp().getLoginUser().getEmail());
			}
		}else{
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate too, and picks up an email changed in ModifyEmailAct.
		refreshUserInfo(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rltBack:
			finish();
			break;
		case R.id.lltModifyPwd:
			startActivity(new Intent(this, ModifyPwdAct.class));
			break;
		case R.id.lltBindEmail:
			startActivity(new Intent(this, ModifyEmailAct.class));
			break;
		case R.id.btnConfirm:
			String nickName = nickNameInput.getText().toString().replace((char) 12288, ' ').trim();
			if (TextUtils.isEmpty(nickName)) {
				ToastUtils.showStaticShortToast(this, "请输入昵称");
				break;
			}
			progressDialog.setMessage("请稍候…");
			progressDialog.show();
			// cropFile is null here unless a crop produced a readable image.
			uploadHttpUtil.updateUserInfo(nickName, cropFile);
			break;
		case R.id.etNickName:
			// Focus is enabled on tap, then the soft keyboard is shown for the field.
			nickNameInput.setFocusable(true);
			nickNameInput.setFocusableInTouchMode(true);
			nickNameInput.requestFocus();
			AppUtils.showImm(this, v);

			break;
		case R.id.lltAvatar:
			showAvatarPicker();
			break;
		case R.id.lltMain:
			// A tap on the page background hides the keyboard.
			AppUtils.hideImm(this, v.getWindowToken());
			break;
		default:
			break;
		}
	}

	private void showAvatarPicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new String[] { "从相册获取", "拍照获取" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into the items array: 0 is the first (gallery) entry, 1 the
				// second (camera).
				if (which == 0) {
					photoPicker.gallery();
				} else if (which == 1) {
					if (SDUtils.hasSdcard()) {
						// Kept in a field because onActivityResult reads the camera output from
						// this file, not from the returned intent.
						cameraFile = SDUtils.getFile(SDUtils.getPath(StorageUtils.getCachePath(UserInfoAct.this)) + File.separator + "photo.jpg");
						photoPicker.camera(cameraFile);
					} else {
						ToastUtils.showStaticShortToast(UserInfoAct.this, "未检测到内存卡，无法拍照");
					}
				}
			}
		});

		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera branch checks RESULT_OK rather than data, because its output goes to cameraFile. Both sources
		// are cropped 1:1 to 300 x 300 into the same avatar_crop.jpg.
		if (requestCode == PhotoPicker.REQUEST_GALLERY && data != null) {
			cropFile = SDUtils.getFile(SDUtils.getPath(StorageUtils.getCachePath(this)) + File.separator + cropFileName);
			photoPicker.crop(data.getData(), Uri.fromFile(cropFile), 1, 1, 300, 300);
		} else if (requestCode == PhotoPicker.REQUEST_CAMERA && resultCode == RESULT_OK) {
			cropFile = SDUtils.getFile(SDUtils.getPath(StorageUtils.getCachePath(this)) + File.separator + cropFileName);
			photoPicker.crop(Uri.fromFile(cameraFile), Uri.fromFile(cropFile), 1, 1, 300, 300);
		} else if (requestCode == PhotoPicker.REQUEST_CROP) {
			// The cropped image is read back from cropFile, not from the returned intent. A
			// cancelled or unreadable crop leaves no new avatar to send.
			Bitmap bm = data == null ? null : photoPicker.decodeUriAsBitmap(Uri.fromFile(cropFile));
			if (bm != null) {
				avatarImage.setImageBitmap(AppUtils.getRoundBitmap(bm));
			} else {
				// Cleared so Confirm does not send an earlier or half-written crop.
				cropFile = null;
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		progressDialog.dismiss();
		Entity entity = (Entity) data;
		// Only state 200 counts as success; a null entity or any other state goes to
		// handleFailedResult.
		if (entity != null && entity.getState() == 200) {
			ToastUtils.showStaticShortToast(this, "更新个人信息成功！");
			finish();
		} else {
			handleFailedResult(entity, null);
		}
	}
}
