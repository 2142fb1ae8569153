/*
 * Drives the password reset screen, where the user enters a phone number or an email address,
 * requests a verification code, then submits that code with a new password typed twice. onClick
 * checks the input and passes requests to ForgetPwdHttpUtils. Results come back through update as
 * a Bundle holding a type, a serialized Entity result and, for code sends, the account and how the
 * code was sent. A successful send stores its echoed account in sentAccount, and confirm refuses
 * to reset any other account, so a code must be requested first. An SMS receiver registered for
 * the activity's lifetime fills in the code field, and a 60-second countdown locks the send button
 * after each successful send.
 */
package com.obdera.act;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.app.ProgressDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.entity.Entity;
import com.obdera.http.ForgetPwdHttpUtils;
import com.obdera.receiver.SmsReceiver;
import com.obdera.util.AppUtils;
import com.obdera.util.SPUtils;
import com.obdera.util.ToastUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

public class ForgetPwdAct extends BaseAct implements View.OnClickListener, Observer {
    private TextView titleView;
    private RelativeLayout backLayout;
    private EditText mobileEdit, newPwdEdit, confirmPwdEdit;
    private Button confirmButton;
    /**
     * Besides this class, identifyEdit is written by the SMS listener and sendIdentifyButton by
     * MyCounter.
     */
    EditText identifyEdit;
    Button sendIdentifyButton;

    /**
     * Started only after a successful code send and cancelled in onDestroy.
     */
    private MyCounter counter;
    private ForgetPwdHttpUtils httpUtils;

    private SmsReceiver smsReceiver;
    /**
     * Null until a send succeeds, so until then every confirm fails the account match check.
     */
    private String sentAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        // Runs 60 000 ms in total with one tick every 1 000 ms, and each tick shows the whole
        // seconds left.
        counter = new MyCounter(this,60000,1000);
        httpUtils = new ForgetPwdHttpUtils(this);
        // Registering as an observer routes every HTTP result from httpUtils into update.
        httpUtils.addObserver(this);

        initViews();

        smsReceiver = new SmsReceiver();
        smsReceiver.setOnReceivedMessageListener(new SmsReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                // AppUtils.getDynamicPassword pulls the code out of the message body, and its
                // return value replaces whatever the code field held.
                identifyEdit.setText(AppUtils.getDynamicPassword(message));
            }
        });
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Listens for the platform's incoming-SMS broadcast at the highest priority so the code
        // can be filled in automatically; onDestroy unregisters it.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, intentFilter);
    }
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        backLayout = (RelativeLayout) findViewById(R.id.rltBack);
        mobileEdit = (EditText) findViewById(R.id.etMobile);
        identifyEdit = (EditText) findViewById(R.id.etIdentify);
        newPwdEdit = (EditText) findViewById(R.id.etPwd1);
        confirmPwdEdit = (EditText) findViewById(R.id.etPwd2);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        sendIdentifyButton = (Button) findViewById(R.id.btnSendIdentify);
        // The layout is shared with registration, so its protocol row is hidden and the title and
        // account hint are relabelled below.
        findViewById(R.id.lltProtocol).setVisibility(View.GONE);
        confirmButton.setEnabled(true);
        // Plain text input so that letters for an email address can be typed, not just digits.
        mobileEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        titleView.setText("找回密码");
        mobileEdit.setHint("请输入邮箱或手机号码");

        backLayout.setOnClickListener(this);
        sendIdentifyButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    /**
     * Locks the button while a send request is in flight; update unlocks it through
     * resetSendButton before it looks at the result.
     */
    private void setSendingState() {
        sendIdentifyButton.setEnabled(false);
        sendIdentifyButton.setText("获取中…");
    }
    private void resetSendButton() {
        sendIdentifyButton.setEnabled(true);
        sendIdentifyButton.setText("获取验证码");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rltBack:
                finish();

                break;
            case R.id.btnSendIdentify:
                // send verification code
                String mobile = mobileEdit.getText().toString();
                // The phone check runs first, so any input that passes it goes by SMS and counts
                // against the limit.
                if(AppUtils.isMobileNO(mobile)){
                    // at most 3 codes by SMS within 5 minutes
                    long identifyTime = SPUtils.getIdentifyTime(this);
                    int count = SPUtils.getIdentifyCount(this);
                    // The window start is reset, with the count set to 0, on the first request
                    // made more than 5 minutes after the saved time. Within the window, a stored
                    // count of 3 or more refuses the request. The count rises only when the server
                    // confirms an SMS send (see update).
                    if (System.currentTimeMillis() - identifyTime < TimeUnit.MINUTES.toMillis(5)) {
                        if (count >= 3) {
                            ToastUtils.showStaticShortToast(this, "发送验证码过于频繁，休息一下吧~");
                            return;
                        }
                    }else{
                        SPUtils.saveIdentifyTime(this, System.currentTimeMillis());
                        SPUtils.saveIdentifyCount(this, 0);
                    }
                    setSendingState();
                    httpUtils.sendVerifyCodeByTel(mobile);
                }else if(AppUtils.isEmail(mobile)){
                    setSendingState();
                    httpUtils.sendVerifyCodeByEmail(mobile);
                }else{
                    ToastUtils.showStaticShortToast(this, "请输入正确的邮箱或手机号码");
                    mobileEdit.requestFocus();
                }


                break;
            case R.id.btnConfirm:
                // reset password
                String account = mobileEdit.getText().toString().trim();
                String sendIdentify = identifyEdit.getText().toString().trim();
                String pwd1 = newPwdEdit.getText().toString().trim();
                String pwd2 = confirmPwdEdit.getText().toString().trim();
                if(TextUtils.isEmpty(account) || (!AppUtils.isMobileNO(account) && !AppUtils.isEmail(account))){
                    ToastUtils.showStaticShortToast(this, "请输入正确的邮箱或手机号码");
                    mobileEdit.requestFocus();
                    return;
                }
                if(TextUtils.isEmpty(sendIdentify)){
                    ToastUtils.showStaticShortToast(this, "请输入验证码");
                    identifyEdit.requestFocus();
                    return;
                }
                if(TextUtils.isEmpty(pwd1) || pwd1.length()<6){
                    ToastUtils.showStaticShortToast(this, "请输入6~20位密码");
                    newPwdEdit.requestFocus();
                    return;
                }
                if(TextUtils.isEmpty(pwd2) || pwd2.length()<6){
                    ToastUtils.showStaticShortToast(this, "请输入6~20位密码");
                    confirmPwdEdit.requestFocus();
                    return;
                }
                if(!pwd1.equals(pwd2)){
                    ToastUtils.showStaticShortToast(this, "两次输入密码不一致");
                    return;
                }
                // Refuses a reset for any account other than the one the last successful send
                // returned, including when no send has succeeded yet.
                if(!account.equals(sentAccount)){
                    ToastUtils.showStaticShortToast(this, "非法提交");
                    return;
                }
                // update dismisses this dialog when the reset result arrives.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("请稍候…");
                progressDialog.show();
                // The account already passed one of these two format checks above, so exactly one
                // branch runs.
                if(AppUtils.isMobileNO(account)){
                    httpUtils.newPwdByTel(account, sendIdentify, pwd1);
                }else if(AppUtils.isEmail(account)){
                    httpUtils.newPwdByEmail(account, sendIdentify, pwd1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        progressDialog.dismiss();
        Bundle b = (Bundle) data;
        int type = b.getInt("type");
        // type separates code-send results from password-reset results; a result of any other type
        // only dismisses the dialog.
        if(type == ForgetPwdHttpUtils.sendCodeType){
            // The button is unlocked whatever the outcome and is locked again below only on
            // success.
            resetSendButton();
            Entity result = (Entity) b.getSerializable("result");
            if (result != null && result.getState() == 200) {
                // The account echoed back by the server, not the current field text, becomes the
                // one a later reset must match.
                sentAccount = b.getString("account");
                ToastUtils.showStaticShortToast(this, "验证码发送成功！");

                // Shows 60 seconds at once, before the first tick; MyCounter.onFinish unlocks the
                // button when the count ends.
                sendIdentifyButton.setEnabled(false);
                sendIdentifyButton.setText("60秒");
                counter.start();
                String way = b.getString("way");
                if("tel".equals(way)){
                    // Only SMS sends raise the stored count that onClick checks: the third success
                    // inside a window stores 3, so a fourth request in that window is refused.
                    SPUtils.saveIdentifyCount(this, SPUtils.getIdentifyCount(this) + 1);
                }
            }else if(result != null && result.getState() == 657){
                ToastUtils.showStaticShortToast(ForgetPwdAct.this, result.getMessage());
                Intent iReg = new Intent(ForgetPwdAct.this, RegisterAct.class);
                iReg.putExtra("tel", mobileEdit.getText().toString());
                startActivityForResult(iReg, 100);
            }else{
                handleFailedResult(result,null);
            }
        }else if(type == ForgetPwdHttpUtils.newPwdType){
            Entity result = (Entity) b.getSerializable("result");
            if (result != null && result.getState() == 200) {
                ToastUtils.showShortToast(ForgetPwdAct.this, "修改密码成功");
                // A successful reset closes the screen.
                finish();
            }else{
                handleFailedResult(result,null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 for request 100 comes back from RegisterAct. MainActivity is brought forward:
        // CLEAR_TOP drops the activities above it, and SINGLE_TOP hands the intent to its
        // onNewIntent instead of creating a new instance.
        if(requestCode == 100 && resultCode == 100){
            Intent goMain = new Intent(ForgetPwdAct.this, MainActivity.class);
            goMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(goMain);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate and stops the countdown so it no longer writes
        // to this activity's button.
        unregisterReceiver(smsReceiver);
        counter.cancel();
    }

    /**
     * A static nested timer that holds the activity explicitly and rewrites the send button's
     * label on each tick.
     */
    static class MyCounter extends CountDownTimer {
        final ForgetPwdAct activity;

        public MyCounter(ForgetPwdAct activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activity = activity;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59 400 ms left shows as 59.
            activity.sendIdentifyButton.setText(millisUntilFinished/1000+"秒");
        }

        @Override
        public void onFinish() {
            activity.sendIdentifyButton.setEnabled(true);
            activity.sendIdentifyButton.setText("重发验证码");
        }
    }
}
