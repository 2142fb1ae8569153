/*
 * Confirmation screen shown after an order is placed. On creation it clears the cart balance
 * through CartManager and hides the back control. It offers two ways out: the order list, or the
 * main screen. Both launches, and the hardware back key, use CLEAR_TOP | SINGLE_TOP, which reuses
 * an existing instance in the task and drops the screens above it.
 */
package com.obdera.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.data.CartManager;

/**下单成功*/

public class OrderCompleteAct extends BaseAct{
	
	private RelativeLayout backLayout;
    private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.act_order_complete);
    	
    	backLayout = (RelativeLayout) findViewById(R.id.rltBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("下单成功");
        // With back hidden, the screen can only be left by the two buttons or the back key, and
        // the back key is routed to MainActivity.
        backLayout.setVisibility(View.GONE);
        
        // This runs on every onCreate, so a recreated activity clears the balance again.
        CartManager.getInstance(this).clearBalance();
        
        findViewById(R.id.btnOrder).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderCompleteAct.this,OrderListAct.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
        
        findViewById(R.id.btnReturnIndex).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderCompleteAct.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
	}

	/*
	 * 系统返回键回退到首页
	 */
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is handled; returning true consumes the key so the default finish-only
		// behaviour does not also run.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(OrderCompleteAct.this,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
}
