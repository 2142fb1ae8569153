/*
 * Hosts OrderFrag in the fltOrderList container. The back key finishes the screen, and when the
 * intent carries "fromPush" it first returns to MainActivity with CLEAR_TOP | SINGLE_TOP. That
 * completes the push path that runs from order detail to this list and then to the main screen.
 */
package com.obdera.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.obdera.R;
import com.obdera.frag.OrderFrag;

/**订单列表*/
public class OrderListAct extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_list);
		
		initFragment();
	}

	private void initFragment() {
		// This runs on every onCreate, including recreation, so any fragment the system restored
		// in the container is replaced by a new OrderFrag.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		OrderFrag orderFrag = OrderFrag.newInstance();
		transaction.replace(R.id.fltOrderList, orderFrag);
		transaction.commit();
	}
	
	/*
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A repeat count of 0 handles only the first event of a held back key.
    	if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
    		goBack();
            return true;
    	}
        return super.onKeyDown(keyCode, event);
    }
    
    private void goBack(){
    	if(getIntent().getBooleanExtra("fromPush", false)){
			Intent intent = new Intent(OrderListAct.this,MainActivity.class);
			intent.putExtra("fromPush", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
    	finish();
    }
}
