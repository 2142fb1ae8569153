/*
 * Shows the cart by placing a new CartFrag into the fltCart container each time the activity is
 * created.
 */
package com.obdera.act;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obdera.R;
import com.obdera.frag.CartFrag;

/**
 * 购物车界面
 */
public class CartAct extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cart);
		showCartFragment();
	}

	private void showCartFragment() {
		FragmentManager fmr = getSupportFragmentManager();
		FragmentTransaction ftr = fmr.beginTransaction();
		// Uses replace, so any fragment already in the container is removed first.
		ftr.replace(R.id.fltCart, CartFrag.newInstance());
		ftr.commit();
	}

}
