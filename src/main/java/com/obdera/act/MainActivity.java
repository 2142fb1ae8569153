/*
 * Hosts the app's four bottom tabs, each a fragment in one shared container. Tabs are switched by
 * hiding all four and then showing or adding the chosen one. Checking a radio button leads through
 * onCheckedChanged into showTab, which finds fragments by their simple class name and records that
 * name in currentTag. The order tab needs a logged-in user; without one, LoginAct starts under
 * request 105, and onActivityResult then either shows orders or rechecks the previous tab using
 * currentTag. The activity also handles launches from a push, a double press of back to exit,
 * shortcut creation and Umeng session tracking.
 */
package com.obdera.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdera.R;
import com.obdera.constant.Constant;
import com.obdera.frag.CartFrag;
import com.obdera.frag.IndexFrag;
import com.obdera.frag.MineFrag;
import com.obdera.frag.OrderFrag;
import com.obdera.util.AppUtils;
import com.obdera.util.SPUtils;
import com.obdera.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener {
    private RadioGroup mainRadioGroup;
    private RadioButton indexRadio, orderRadio, cartRadio, mineRadio;

    private IndexFrag indexFrag;
    private OrderFrag orderFrag;
    private CartFrag cartFrag;
    private MineFrag mineFrag;

    private FragmentManager fragmentManager;
    private String currentTag;
    /**
     * Time of the last back press that showed the exit hint; 0 means there has been none yet.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        initViews();
        fragmentManager = getSupportFragmentManager();
        Intent i = getIntent();
        // A launch from a push opens the Mine tab; any other launch shows Home directly.
        if(i.getBooleanExtra("fromPush", false)){
            mineRadio.setChecked(true); // shows the tab through onCheckedChanged, and Home stays tappable

        }else {
            // Showing Home this way leaves the radio buttons' checked state as it is.
            showTab(R.id.rbIndex);
        }

        // Creates a launcher shortcut when the saved preference asks for it.
        if(SPUtils.loadAddShortCut(getApplicationContext())) {
            AppUtils.createShortCut(this);
        }
    }
    private void initViews() {
        mainRadioGroup = (RadioGroup) findViewById(R.id.rgMain);
        indexRadio = (RadioButton) findViewById(R.id.rbIndex);
        cartRadio = (RadioButton) findViewById(R.id.rbCart);
        orderRadio = (RadioButton) findViewById(R.id.rbOrder);
        mineRadio = (RadioButton) findViewById(R.id.rbMine);

        indexRadio.setOnCheckedChangeListener(this);
        cartRadio.setOnCheckedChangeListener(this);
        orderRadio.setOnCheckedChangeListener(this);
        mineRadio.setOnCheckedChangeListener(this);
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uncheck events are ignored, so each switch acts once, on the newly checked button.
        if (isChecked) {
            if(buttonView.getId() == R.id.rbOrder){
                // Without a logged-in user the order tab is not shown. Login starts under request
                // 105, with loginListener cleared first so an old callback cannot fire.
                if(App.getApp().getLoginUser() != null){
                    showTab(buttonView.getId());
                }else{
                    Intent i = new Intent(MainActivity.this, LoginAct.class);
                    LoginAct.loginListener = null;
                    startActivityForResult(i, 105);
                }
            }else
                showTab(buttonView.getId());
        }
    }
    /**
     * Checking the radio that matches currentTag goes back through onCheckedChanged and shows that
     * tab again; used when login is abandoned so the order radio is not left checked.
     */
    private void restoreCheckedTab() {
        if (currentTag.equals(IndexFrag.class.getSimpleName()))
            indexRadio.setChecked(true);
        else if (currentTag.equals(OrderFrag.class.getSimpleName()))
            orderRadio.setChecked(true);
        else if (currentTag.equals(CartFrag.class.getSimpleName()))
            cartRadio.setChecked(true);
        else if (currentTag.equals(MineFrag.class.getSimpleName()))
            mineRadio.setChecked(true);
    }
    private void showTab(int id) {
        // All tabs that exist are hidden first. The chosen one is then shown, or created and added
        // under its simple class name if it is absent or not added. No other tab is shown here, so
        // only the chosen one stays visible.
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (fragmentManager.findFragmentByTag(IndexFrag.class.getSimpleName()) != null)
            ft.hide(fragmentManager.findFragmentByTag(IndexFrag.class.getSimpleName()));
        if (fragmentManager.findFragmentByTag(OrderFrag.class.getSimpleName()) != null)
            ft.hide(fragmentManager.findFragmentByTag(OrderFrag.class.getSimpleName()));
        if (fragmentManager.findFragmentByTag(CartFrag.class.getSimpleName()) != null)
            ft.hide(fragmentManager.findFragmentByTag(CartFrag.class.getSimpleName()));
        if (fragmentManager.findFragmentByTag(MineFrag.class.getSimpleName()) != null)
            ft.hide(fragmentManager.findFragmentByTag(MineFrag.class.getSimpleName()));


        switch (id) {
            case R.id.rbIndex:
                indexFrag = (IndexFrag) getSupportFragmentManager().findFragmentByTag(IndexFrag.class.getSimpleName());
                if (indexFrag == null || !indexFrag.isAdded()) {
                    indexFrag = IndexFrag.newInstance();
                    ft.add(R.id.fltMain, indexFrag, IndexFrag.class.getSimpleName());
                } else {
                    ft.show(indexFrag);
                }
                // commitAllowingStateLoss lets the switch go through even after state has been
                // saved, for example when this runs from onActivityResult; if the activity is then
                // recreated, the switch can be lost.
                ft.commitAllowingStateLoss();
                // restoreCheckedTab reads this tag to return to this tab.
                currentTag = IndexFrag.class.getSimpleName();
                break;
            case R.id.rbOrder:
                orderFrag = (OrderFrag) getSupportFragmentManager().findFragmentByTag(OrderFrag.class.getSimpleName());
                if (orderFrag == null || !orderFrag.isAdded()) {
                    orderFrag = OrderFrag.newInstance();
                    ft.add(R.id.fltMain, orderFrag, OrderFrag.class.getSimpleName());
                } else {
                    ft.show(orderFrag);
                }
                ft.commitAllowingStateLoss();
                currentTag = OrderFrag.class.getSimpleName();
                break;
            case R.id.rbCart:
                cartFrag = (CartFrag) getSupportFragmentManager().findFragmentByTag(CartFrag.class.getSimpleName());
                if (cartFrag == null || !cartFrag.isAdded()) {
                    cartFrag = CartFrag.newInstance();
                    ft.add(R.id.fltMain, cartFrag, CartFrag.class.getSimpleName());
                } else {
                    ft.show(cartFrag);
                }
                ft.commitAllowingStateLoss();
                currentTag = CartFrag.class.getSimpleName();
                break;
            case R.id.rbMine:
                mineFrag = (MineFrag) getSupportFragmentManager().findFragmentByTag(MineFrag.class.getSimpleName());
                if (mineFrag == null || !mineFrag.isAdded()) {
                    mineFrag = MineFrag.newInstance();
                    ft.add(R.id.fltMain, mineFrag, MineFrag.class.getSimpleName());
                } else {
                    ft.show(mineFrag);
                }
                ft.commitAllowingStateLoss();
                currentTag = MineFrag.class.getSimpleName();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoginAct sets 106 whenever it finishes, so the presence of a logged-in user, not the
        // result code, decides whether orders open.
        if(requestCode == 105 && resultCode == 106){

            if(App.getApp().getLoginUser() == null){
                restoreCheckedTab();
            }else{
                // Shown directly because the order radio is already checked.
                showTab(orderRadio.getId());
            }

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts. A press more than 2 000 ms after the last
        // hint shows the hint again and consumes the key. For example, presses at 0 ms and 1 500
        // ms exit the app, while with presses at 0 ms and 2 500 ms the second press only shows the
        // hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long curr = System.currentTimeMillis();
            if(curr - lastBackPressTime > 2000){
                ToastUtils.showShortToast(MainActivity.this,"再按一次退出程序");
                lastBackPressTime = curr;
                return true;
            }else{
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an intent reaches the existing instance, e.g. via FLAG_ACTIVITY_SINGLE_TOP. A
        // flag of 1 opens the market list. Other values, including the default 0, do nothing.
        // Back from an order opened by a push comes here too, with fromPush: the Mine tab.
        if (intent.getBooleanExtra("fromPush", false)) {
            mineRadio.setChecked(true);
        }
        int flag = intent.getIntExtra("flag", 0);
        switch (flag){
            case 1:
                // go to market list
                Intent goMarket = new Intent(this, MarketListAct.class);
                goMarket.putExtra("type", Constant.MARKET_LIST_TYPE);
                startActivity(goMarket);

                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng sessions are tracked in pairs: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
