/*
 * Signs a user in with an account and password, and links to registration and password recovery.
 * onClick checks both fields, shows a cancellable progress dialog and calls LoginHttpUtil.login
 * with the OpenUDID when it is ready. The result comes back to update as an EUser. On success the
 * user is stored on App, Flags.orderChanged is set, and the static loginListener is notified. Each
 * of the four places here that call finish first sets result code 106, which MainActivity checks
 * before it looks at whether a user is now logged in.
 */
package com.obdera.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.entity.EUser;
import com.obdera.constant.Flags;
import com.obdera.http.LoginHttpUtil;
import com.obdera.http.UserHttpUtils;
import com.obdera.util.SPUtils;
import com.obdera.util.ToastUtils;
import com.obdera.util.openudid.OpenUDID_manager;

import java.util.Observable;
import java.util.Observer;

public class LoginAct extends BaseAct implements View.OnClickListener, Observer {
    private RelativeLayout backLayout;
    private TextView titleView, actionView;
    private EditText accountEdit, pwdEdit;
    private LinearLayout registerLayout;
    Button loginButton;
    private TextView forgotPwdView;

    LoginHttpUtil loginHttpUtil;
    private UserHttpUtils userHttpUtils;
    /**
     * Static, so it is shared across instances; callers set or clear it before launching, as
     * MainActivity sets it to null. It fires on login success and on registration success.
     */
    public static LoginListener loginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        // Starts OpenUDID syncing early; if it has not finished by the time of login, an empty id
        // is sent.
        OpenUDID_manager.sync(this);
        loginHttpUtil = new LoginHttpUtil(this);
        loginHttpUtil.addObserver(this);
        // Used only after a successful login, to bind an agent.
        userHttpUtils = new UserHttpUtils(this);

        initViews();
    }
    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rltBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        actionView = (TextView) findViewById(R.id.tvAction);
        accountEdit = (EditText) findViewById(R.id.etMobile);
        pwdEdit = (EditText) findViewById(R.id.etPwd);
        registerLayout = (LinearLayout) findViewById(R.id.lltRegister);
        loginButton = (Button) findViewById(R.id.btnLogin);
        forgotPwdView = (TextView) findViewById(R.id.tvFgtPwd);

        backLayout.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotPwdView.setOnClickListener(this);
        actionView.setOnClickListener(this);

        titleView.setText("登录");
        // Done on the password keyboard takes the same path as tapping login; returning false
        // still lets the IME run its default handling.
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    loginButton.performClick();
                }
                return false;
            }
        });

        // Prefills the last account used and moves focus to the password field.
        String last = SPUtils.getLastLogin(this);
        if(!TextUtils.isEmpty(last)){
            accountEdit.setText(last);
            pwdEdit.setFocusable(true);
            pwdEdit.requestFocus();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        progressDialog.dismiss();
        // A null result falls through to handleFailedResult.
        EUser result = (EUser) data;
        if (result != null && result.getState() == 200) {

            ToastUtils.showStaticShortToast(LoginAct.this, "登录成功");
            App.getApp().setUser(result.getResult().getUserInfo());
            // Flags the order data as changed now that the user is different.
            Flags.orderChanged = true;
            if(loginListener != null){
                loginListener.onSuccess();
            }
            setResult(106);
            // Binds the first saved market id as agent when the new user has none; the request is
            // sent and finish runs without waiting for its result.
            if(!App.getApp().getLoginUser().isBoundAgent() && !TextUtils.isEmpty(SPUtils.getFirstMarketId(this))){
                userHttpUtils.bindAgent(SPUtils.getFirstMarketId(this));
            }
            finish();

        } else {
            handleFailedResult(result,null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rltBack:
                setResult(106);
                finish();
                break;
            case R.id.tvFgtPwd:
                Intent iForget = new Intent(LoginAct.this, ForgetPwdAct.class);
                startActivity(iForget);
                break;
            case R.id.lltRegister:
            case R.id.tvAction:
                Intent iReg = new Intent(LoginAct.this, RegisterAct.class);
                // Started for a result so that a completed registration, result 100, can close
                // this screen as well.
                startActivityForResult(iReg, 100);
                break;
            case R.id.btnLogin:
                String acount = accountEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();
                if (TextUtils.isEmpty(acount)) {
                    ToastUtils.showStaticShortToast(LoginAct.this, "请输入帐号");
                    accountEdit.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showStaticShortToast(LoginAct.this, "请输入密码");
                    pwdEdit.requestFocus();
                    return;
                }
                // Cancelling the dialog also aborts the login request in flight.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ToastUtils.showStaticShortToast(LoginAct.this, "取消登录");
                        loginHttpUtil.cancelRequest();
                    }
                });
                progressDialog.setMessage("登录中，请稍候…");
                progressDialog.show();
                // Left empty when OpenUDID has not been initialized yet.
                String openUdid="";
                if(OpenUDID_manager.isInitialized()){
                    openUdid = OpenUDID_manager.getOpenUDID();
                }
                loginHttpUtil.login(acount, pwd, openUdid);

                break;

            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishing registration counts as logging in: the listener fires and 106 is returned, the
        // same as in update.
        if(requestCode == 100 && resultCode == 100){
            // successfully register
            if(loginListener != null){
                loginListener.onSuccess();
            }
            Flags.orderChanged = true;
            setResult(106);
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        setResult(106);
        finish();
    }
    public interface LoginListener{
        void onSuccess();
    }
}
