/*
 * Shows one discount or promotion message passed from MsgListAct as the "msg" extra. Its title
 * follows the message type, and its content is rendered as HTML in a WebView. The back area
 * finishes the screen.
 */
package com.obdera.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.bean.entity.EMsg;
import com.obdera.constant.Constant;

public class MsgWebViewAct extends BaseAct implements View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView titleView;
    private WebView webView;

    private EMsg.InnerMsgVO msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview_msg);
        // 取被选中的消息
        msg = (EMsg.InnerMsgVO) getIntent().getSerializableExtra("msg");

        initViews();
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rltBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        // Other message types keep the title from the layout.
        if (msg.getType() == Constant.MSG_TYPE_DISCOUNT) {
            titleView.setText("优惠消息");
        }
        else if (msg.getType() == Constant.MSG_TYPE_PROMOTION) {
            titleView.setText("促销消息");
        }

        backLayout.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.wvMsg);
        // 显示消息内容
        webView.loadDataWithBaseURL(null, msg.getContent(), "text/html", "utf-8", null);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.rltBack:
                finish();
                break;
        }
    }
}
