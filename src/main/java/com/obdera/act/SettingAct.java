/*
 * Settings screen that shows the login state, toggles a stored push preference, opens the phone
 * change and about screens, and runs an update check. Login state is read from App on every
 * onResume and after a successful login, so the button label and masked phone stay in step with
 * logins and logouts done here or elsewhere. The update check shows the inherited progressDialog
 * and passes a MyHandler to UpdateManager. That handler closes the dialog and shows the result on
 * the main thread.
 */
package com.obdera.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;
import com.obdera.R;
import com.obdera.bean.User;
import com.obdera.http.UpdateManager;
import com.obdera.http.UserHttpUtils;
import com.obdera.util.SPUtils;
import com.obdera.util.ToastUtils;

import java.lang.ref.WeakReference;

/** 设置界面 */
public class SettingAct extends BaseAct implements View.OnClickListener {

    private RelativeLayout backLayout; // 返回按钮
    private TextView titleText; // 标题
    private LinearLayout modifyTelLayout; // 修改手机布局
    private TextView telText; // 电话
    private LinearLayout pushLayout; // 推送
    private ImageView pushCheckBox; // 推送选择盒
    private LinearLayout serviceLayout; // 在线客服
    private LinearLayout checkUpdateLayout; // 检查更新
    private LinearLayout aboutLayout; // 关于我们
    private Button loginButton; // 登陆或者注销按钮

    private UpdateManager updateManager;

    private MyHandler handler;

    UserHttpUtils userHttpUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        // Must exist before the UpdateManager below, which receives this handler in its
        // constructor.
        handler = new MyHandler(this);
        updateManager = new UpdateManager(this, null, null, handler);

        userHttpUtils = new UserHttpUtils(this);
        initViews();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rltBack);
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText("设置");
        backLayout.setOnClickListener(this);

        modifyTelLayout = (LinearLayout) findViewById(R.id.lltModifyTel);
        telText = (TextView) findViewById(R.id.tvTel);
        pushLayout = (LinearLayout) findViewById(R.id.lltPush);
        pushCheckBox = (ImageView) findViewById(R.id.ivCbPush);
        serviceLayout = (LinearLayout) findViewById(R.id.lltServiceOL);
        checkUpdateLayout = (LinearLayout) findViewById(R.id.lltCheckUpdate);
        aboutLayout = (LinearLayout) findViewById(R.id.lltAbout);
        loginButton = (Button) findViewById(R.id.btnLogin);
        // The box's selected state mirrors the stored push preference, and the toggle in onClick
        // keeps the two equal.
        pushCheckBox.setSelected(SPUtils.isReceivePush(this));
        modifyTelLayout.setOnClickListener(this);
        pushLayout.setOnClickListener(this);
        pushCheckBox.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    /**
     * With no logged-in user the button reads 登录 and the phone is blank; otherwise it reads 退出登录
     * and the phone is masked.
     */
    final void refreshLoginState() {
        User user = App.getApp().getLoginUser();
        if (user == null) {
            loginButton.setText("登录");
            telText.setText("");
        } else {
            loginButton.setText("退出登录");
            // Keeps characters 0-3 and everything from index 8, replacing 4-7 with stars:
            // 13800001234 becomes 1380****234. The phone must be non-null and at least 8
            // characters long, or substring throws.
            telText.setText(user.getTelephone().substring(0, 4) + "****" + user.getTelephone().substring(8));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a login or phone change finished in another
        // activity shows up without recreating this one.
        refreshLoginState();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnLogin:
                if (App.getApp().getLoginUser() == null) {
                    // The listener updates the labels as soon as login succeeds.
                    toLogin(new LoginAct.LoginListener() {
                        @Override
                        public void onSuccess() {
                            refreshLoginState();
                        }
                    });
                } else {
                    showLogoutDialog();
                }
                break;
            case R.id.lltModifyTel:
                intent = new Intent(this, ModifyPhoneAct.class);
                startActivity(intent);
                break;
            case R.id.lltPush:
                // Forwards to the box's own case so the row and the box share one toggle path.
                pushCheckBox.performClick();
                break;
            case R.id.ivCbPush:
                // Flips the visual state and stores the same value, which initViews reads back the
                // next time the screen opens.
                if (!pushCheckBox.isSelected()) {
                    pushCheckBox.setSelected(true);
                    SPUtils.setReceivePush(this, true);
                } else {
                    pushCheckBox.setSelected(false);
                    SPUtils.setReceivePush(this, false);
                }
                break;
            case R.id.lltCheckUpdate:
                // The dialog stays up until MyHandler gets a message from UpdateManager, and it is
                // dismissed there whatever the message code.
                progressDialog.setMessage("正在获取最新版本信息…");
                progressDialog.show();
                updateManager.checkUpdate();
                break;
            case R.id.lltAbout:
                intent = new Intent(this, AboutAct.class);
                startActivity(intent);
                break;
            case R.id.rltBack:
                finish();
                break;
        }
    }

    /**
     * Confirmation dialog with only its first text row visible; the left button just closes it and
     * the right one logs out.
     */
    private void showLogoutDialog() {
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View view = View.inflate(this, R.layout.dialog_normal, null);
        TextView row1View = ((TextView) view.findViewById(R.id.tvRow1));
        TextView row2View = ((TextView) view.findViewById(R.id.tvRow2));
        row2View.setVisibility(View.GONE);
        row1View.setText("确定要退出登录吗？");
        Button leftButton = (Button) view.findViewById(R.id.btnLeft);
        Button rightButton = (Button) view.findViewById(R.id.btnRight);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Logout clears the stored user, the push-info flag, the in-memory user and the
                // persisted HTTP cookies before the server logout call, then updates the labels
                // and closes the screen.
                SPUtils.removeUser(SettingAct.this);
                SPUtils.savePushInfoState(SettingAct.this, false);
                App.getApp().setUser(null);
                new PersistentCookieStore(SettingAct.this).clear();
                // 更新view数据
                refreshLoginState();
                userHttpUtils.logout();
                finish();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /** 处理检查更新后Handler */
    static class MyHandler extends Handler {
        /**
         * Weak reference so a pending update message does not keep a closed activity alive; once
         * it is collected, messages are ignored.
         */
        WeakReference<SettingAct> activityRef;

        MyHandler(SettingAct activity) {
            activityRef = new WeakReference<SettingAct>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SettingAct activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Every message closes the progress dialog; codes 0 and 1 also show a toast, and other
            // codes show nothing here.
            activity.progressDialog.dismiss();
            switch (msg.what) {
                case 0:
                    ToastUtils.showShortToast(activity, "检查更新失败，请稍候重试");
                    break;
                case 1:
                    ToastUtils.showShortToast(activity, "当前已是最新版本");
                    break;
                default:
                    break;
            }

        }
    }
}
