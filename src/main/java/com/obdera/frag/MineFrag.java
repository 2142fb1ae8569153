/*
 * Shows the personal-center screen: a header with the logged-in user's name, level, phone, default
 * address, email and avatar, an unread-message badge, and entry rows that open other screens. The
 * header is set only by refreshView, from the user stored in App. The badge count comes from an
 * EUser that UserHttpUtils delivers to update after fetchUserInfo; this fragment registers itself
 * as that observer in onCreate. onResume and onHiddenChanged both redraw first and then fetch, but
 * only for a logged-in user while the fragment is visible. When nobody is logged in, the gated
 * rows call toLogin with a listener that redraws the header on success.
 */
package com.obdera.frag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.act.AddressManageAct;
import com.obdera.act.App;
import com.obdera.act.FavouriteAct;
import com.obdera.act.LoginAct.LoginListener;
import com.obdera.act.MsgTypeAct;
import com.obdera.act.OrderListAct;
import com.obdera.act.SettingAct;
import com.obdera.act.UserInfoAct;
import com.obdera.bean.User;
import com.obdera.bean.entity.EUser;
import com.obdera.http.UserHttpUtils;
import com.obdera.view.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Observable;
import java.util.Observer;

/**
 * 个人中心
 */
public class MineFrag extends BaseFrag implements View.OnClickListener, Observer {

    private ImageButton settingButton;
    private LinearLayout favLayout;
    private LinearLayout msgLayout;
    private LinearLayout footPrintLayout;
    private LinearLayout couponLayout;
    private RelativeLayout userLayout;
    private RelativeLayout mainLayout;

    private ImageView avatarView;
    private TextView nameView;
    private TextView levelView;
    private TextView telView;
    private TextView addressView;
    private TextView notLoginView;

    private TextView msgNumberView;

    private LinearLayout orderLayout;
    private LinearLayout addressLayout;
    private TextView emailView;

    private DisplayImageOptions displayOptions;
    /**
     * Last successful user-info response, null until the first state-200 result. It is read only
     * for the unread-message count and is kept when a later response fails.
     */
    private EUser userInfo;
    /**
     * Created in onCreate with this fragment added as its observer, so each getUserInfo result
     * reaches update.
     */
    private UserHttpUtils userHttpUtils;

    public static MineFrag newInstance() {
        return new MineFrag();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userHttpUtils = new UserHttpUtils(activity);
        userHttpUtils.addObserver(this);

        // 显示用户头像图片时的设置
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_avatar_default)
                .showImageForEmptyUri(R.drawable.user_avatar_default)
                .showImageOnFail(R.drawable.user_avatar_default).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false)
                .displayer(new CircleBitmapDisplayer()).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mine, container, false);
        initViews(view);
        return view;
    }

    /**
     * Binds the views from frag_mine and routes clicks on the setting button and the entry rows to
     * onClick. These views must exist before refreshView runs, which holds because onCreateView
     * comes before onResume in the fragment lifecycle.
     */
    private void initViews(View view) {
        settingButton = (ImageButton) view.findViewById(R.id.btnSetting);

        favLayout = (LinearLayout) view.findViewById(R.id.lltFav);
        footPrintLayout = (LinearLayout) view.findViewById(R.id.lltFootPrint);
        couponLayout = (LinearLayout) view.findViewById(R.id.lltCoupon);
        msgLayout = (LinearLayout) view.findViewById(R.id.lltMessage);
        orderLayout = (LinearLayout) view.findViewById(R.id.lltOrder);
        addressLayout = (LinearLayout) view.findViewById(R.id.lltAddress);

        mainLayout = (RelativeLayout) view.findViewById(R.id.rltMain);
        userLayout = (RelativeLayout) view.findViewById(R.id.rltUser);

        avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
        nameView = (TextView) view.findViewById(R.id.tvName);
        levelView = (TextView) view.findViewById(R.id.tvLevel);
        telView = (TextView) view.findViewById(R.id.tvTel);
        addressView = (TextView) view.findViewById(R.id.tvAddress);
        emailView = (TextView) view.findViewById(R.id.tvEmail);

        notLoginView = (TextView) view.findViewById(R.id.tvNotLogin);
        msgNumberView = (TextView) view.findViewById(R.id.tvMsgNumber);

        settingButton.setOnClickListener(this);
        favLayout.setOnClickListener(this);
        footPrintLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);

        orderLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
    }

    // 依据App中保存的当前登录用户刷新界面
    final void refreshView() {
        // Read fresh on every call, so a login or logout made elsewhere shows up the next time
        // this runs.
        User user = App.getApp().getLoginUser();
        if (user == null) {
            userLayout.setVisibility(View.GONE);
            msgNumberView.setVisibility(View.GONE);
            notLoginView.setVisibility(View.VISIBLE);
            // Reset by hand because nothing else clears the ImageView; without this the last
            // user's avatar would stay after logout.
            avatarView.setImageResource(R.drawable.user_avatar_default);
        } else {
            userLayout.setVisibility(View.VISIBLE);
            notLoginView.setVisibility(View.GONE);
            nameView.setText(user.getNickName());
            levelView.setText(user.getLevel());
            telView.setText(user.getTelephone());

            // 未读消息数字
            if (userInfo != null && userInfo.getResult().getUnreadInnerMsgCount() > 0) {
                // The badge shows only for a positive count from the latest fetched EUser, so 3
                // unread gives the text "3". A zero count or no fetch yet hides it.
                msgNumberView.setVisibility(View.VISIBLE);
                msgNumberView.setText(String.valueOf(userInfo.getResult().getUnreadInnerMsgCount()));
            } else {
                msgNumberView.setVisibility(View.GONE);
            }

            // 加载用户默认地址
            if (TextUtils.isEmpty(user.getAddress())) {
                // TextUtils.isEmpty treats null and "" alike, so both show the placeholder text.
                addressView.setText("未设置收货地址");
            } else {
                addressView.setText(user.getAddress());
            }

            // 加载邮箱
            if (TextUtils.isEmpty(user.getEmail())) {
                emailView.setText("邮箱尚未绑定");
            } else {
                emailView.setText(user.getEmail());
            }

            // A null or empty avatar URL falls back to the default avatar through
            // showImageForEmptyUri in displayOptions.
            ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, displayOptions);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The header and most rows share one pattern. With no logged-in user the click starts toLogin
     * with a listener that redraws the header once login succeeds; otherwise it opens the matching
     * screen. The setting button opens SettingAct without any login check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rltMain:
                if (App.getApp().getLoginUser() == null) {
                    toLogin(new LoginListener() {
                        @Override
                        public void onSuccess() {
                            refreshView();
                        }
                    });
                } else {
                    startActivity(new Intent(activity, UserInfoAct.class));
                }
                break;

            case R.id.lltFav:
                if (App.getApp().getLoginUser() == null) {
                    toLogin(new LoginListener() {
                        @Override
                        public void onSuccess() {
                            refreshView();
                        }
                    });
                } else {
                    startActivity(new Intent(activity, FavouriteAct.class));
                }

                break;

            case R.id.lltFootPrint:
                if (App.getApp().getLoginUser() == null) {
                    toLogin(new LoginListener() {
                        @Override
                        public void onSuccess() {
                            refreshView();
                        }
                    });
                }
                break;
            case R.id.lltCoupon:
                if (App.getApp().getLoginUser() == null) {
                    toLogin(new LoginListener() {
                        @Override
                        public void onSuccess() {
                            refreshView();
                        }
                    });
                }
                break;
            case R.id.lltMessage:
                if (App.getApp().getLoginUser() == null) {
                    toLogin(new LoginListener() {
                        @Override
                        public void onSuccess() {
                            refreshView();
                        }
                    });
                } else {
                    startActivity(new Intent(activity, MsgTypeAct.class));
                }
                break;
            case R.id.lltOrder:
                if (App.getApp().getLoginUser() == null) {
                    toLogin(new LoginListener() {
                        @Override
                        public void onSuccess() {
                            refreshView();
                        }
                    });
                } else {
                    startActivity(new Intent(activity, OrderListAct.class));
                }
                break;

            case R.id.lltAddress:
                if (App.getApp().getLoginUser() == null) {
                    toLogin(new LoginListener() {
                        @Override
                        public void onSuccess() {
                            refreshView();
                        }
                    });
                } else {
                    startActivity(new Intent(activity, AddressManageAct.class));
                }
                break;

            case R.id.btnSetting:
                startActivity(new Intent(activity, SettingAct.class));
                break;

            default:
                break;
        }
    }

    /**
     * Only starts the request; the reply arrives in update, which stores it and redraws.
     */
    private void fetchUserInfo() {
        userHttpUtils.getUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraw from the stored user at once, so the header is right before the network reply
        // comes in.
        refreshView();

        if (App.getApp().getLoginUser() != null) {
            // A hidden tab skips the fetch here and gets it in onHiddenChanged when it is shown,
            // so the request is not sent twice.
            if (!isHidden()) {
                fetchUserInfo();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Called when the fragment is shown or hidden without passing through onResume, as with
        // tabs. Only the shown case redraws and, for a logged-in user, fetches again.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshView();
            if (App.getApp().getLoginUser() != null) {
                fetchUserInfo();
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Class.cast throws ClassCastException if data is not an EUser, but passes null through,
        // which the checks below allow for.
        EUser entity = EUser.class.cast(data);
        // State 200 is success: the entity replaces userInfo so refreshView can show its unread
        // count.
        if (entity != null && entity.getState() == 200) {
            userInfo = entity;
            refreshView();
        } else if (entity != null && entity.getState() == 999) { // 登录过期
            // State 999 marks an expired login. handleOverdueEntity gets a listener that redraws
            // after a new login, and the header is also redrawn at once from whatever user App now
            // holds. Any other state, or a null entity, changes nothing.
            handleOverdueEntity(new LoginListener() {
                @Override
                public void onSuccess() {
                    refreshView();
                }
            });
            refreshView();
        }
    }

}
