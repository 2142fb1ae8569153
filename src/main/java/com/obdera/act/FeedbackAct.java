/*
 * Sends user feedback text with an optional name and phone number through
 * UserHttpUtils.feedback(telephone, name, feedback), and shows the result when update is called
 * with an Entity. Logged-in users do not see the phone row; their account phone is sent, and their
 * nickname is used when the name is left blank. Guests may leave both fields blank, but a phone
 * number they enter is sent only if it passes the mobile or landline check.
 */
package com.obdera.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.entity.Entity;
import com.obdera.http.UserHttpUtils;
import com.obdera.util.AppUtils;
import com.obdera.util.ToastUtils;

import java.util.Observable;
import java.util.Observer;

public class FeedbackAct extends BaseAct implements View.OnClickListener, Observer {

    private RelativeLayout backLayout;
    private TextView titleView, actionView;
    private EditText feedbackEdit, nameEdit, telEdit;
    private LinearLayout telLayout;
    private View divider;

    private UserHttpUtils userHttpUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        userHttpUtils = new UserHttpUtils(this);
        userHttpUtils.addObserver(this);

        initViews();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rltBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        actionView = (TextView) findViewById(R.id.tvAction);

        feedbackEdit = (EditText) findViewById(R.id.etFeedback);
        nameEdit = (EditText) findViewById(R.id.etName);
        telEdit = (EditText) findViewById(R.id.etTel);

        // The phone row is looked up and hidden only for a logged-in user, whose account number is
        // sent instead.
        if (App.getApp().getLoginUser() != null) {
            telLayout = (LinearLayout) findViewById(R.id.lineTel);
            divider = findViewById(R.id.line2);
            telLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        titleView.setText("意见与反馈");
        actionView.setText("提交");

        backLayout.setOnClickListener(this);
        actionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rltBack:
                finish();
                break;
            case R.id.tvAction:
                String feedback = feedbackEdit.getText().toString().trim();
                // Text that is blank after trimming is refused with a toast, and no request is
                // made.
                if (TextUtils.isEmpty(feedback)) {
                    ToastUtils.showStaticShortToast(this, "我们期待您的意见与反馈。");
                    return;
                }
                AppUtils.hideImm(this, v.getWindowToken());

                // The progress dialog opens before the phone check, so each branch that rejects
                // the number has to dismiss it again.
                progressDialog.setMessage("请稍候…");
                progressDialog.show();

                String name = nameEdit.getText().toString().trim();
                String telephone = telEdit.getText().toString().trim();

                if (App.getApp().getLoginUser() != null) {
                    // A blank name falls back to the account nickname, so a logged-in user is
                    // never sent without a name.
                    if (TextUtils.isEmpty(name)) {
                        userHttpUtils.feedback(App.getApp().getLoginUser().getTelephone(),
                                App.getApp().getLoginUser().getNickName(), feedback);
                    } else {
                        userHttpUtils.feedback(App.getApp().getLoginUser().getTelephone(), name, feedback);
                    }
                } else {
                    // Guest cases: both blank sends empty strings; a phone with no name or a name
                    // and a phone must pass isMobileNO or isTelNO; a name with no phone is sent as
                    // is. For example, a name with a phone that fails both checks dismisses the
                    // dialog, shows a toast and moves focus to the phone field, and nothing is
                    // sent.
                    if (TextUtils.isEmpty(name) && TextUtils.isEmpty(telephone)) {
                        userHttpUtils.feedback("", "", feedback);
                    } else if (TextUtils.isEmpty(name)) {
                        if (AppUtils.isMobileNO(telephone) || AppUtils.isTelNO(telephone)) {
                            userHttpUtils.feedback(telephone, "", feedback);
                        } else {
                            progressDialog.dismiss();
                            ToastUtils.showStaticShortToast(this, "请输入正确的电话号码");
                            telEdit.requestFocus();
                        }
                    } else if (TextUtils.isEmpty(telephone)) {
                        userHttpUtils.feedback("", name, feedback);
                    } else {
                        if (AppUtils.isMobileNO(telephone) || AppUtils.isTelNO(telephone)) {
                            userHttpUtils.feedback(telephone, name, feedback);
                        } else {
                            progressDialog.dismiss();
                            ToastUtils.showStaticShortToast(this, "请输入正确的手机号码");
                            telEdit.requestFocus();
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Here the observed data is the Entity itself, not a Bundle; null or any state other than
        // 200 goes to handleFailedResult.
        progressDialog.dismiss();
        Entity result = (Entity) data;
        if (result != null && result.getState() == 200) {
            ToastUtils.showStaticShortToast(this, "提交成功！感谢您的反馈！");
            // On success all three fields are emptied and the screen stays open, so the form is
            // ready for another message.
            feedbackEdit.setText("");
            nameEdit.setText("");
            telEdit.setText("");
        } else {
            handleFailedResult(result, null);
        }
    }
}
