/*
 * Start-up screen that loads initial data on a background thread while a face image rocks back and
 * forth, then opens MainActivity. A 900 ms CountDownTimer starts each rocking cycle. The end
 * listener on each AnimationSet picks the next set from the angle it stops at, and
 * playNextFaceAnimation counts swings until the face returns upright. When loading finishes,
 * MyHandler waits until 3 seconds have passed and the face is moving, then rebinds the running set
 * so that the face returns upright and the end of that return opens MainActivity.
 */
package com.obdera.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.android.pushservice.PushManager;
import com.obdera.R;
import com.obdera.data.InitDataManager;
import com.obdera.http.UserHttpUtils;
import com.obdera.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * 启动界面
 */
public class SplashAct extends BaseAct {

    private ImageView footImage;
    ImageView faceImage;

    AnimationSet centerSet;
    AnimationSet leftSet;
    AnimationSet rightSet;
    AnimationSet faceRightSet;
    AnimationSet faceLeftSet;
    RotateAnimation rotateStart;
    RotateAnimation rotateLeft;
    RotateAnimation rotateRight;
    RotateAnimation rotateBackRight;
    RotateAnimation rotateBackLeft;

    MyCounter counter;
    long startTime;

    MyHandler handler;

    private int tickCount; // 已播放的摇摆次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        setContentView(R.layout.act_splash);
        initViews();
        MobclickAgent.openActivityDurationTrack(false);
        // 启动百度推送
        PushManager.startWork(this, 0,
                "YOUR_BAIDU_PUSH_API_KEY");

        UserHttpUtils utils = new UserHttpUtils(this);
        if (App.getApp().getLoginUser() != null) {
            utils.getUserInfo();
        }
        // Created before the loader thread starts because that thread posts to it; built on the
        // main thread, so handleMessage runs there.
        handler = new MyHandler(this);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 记录开始时间，保证启动页至少展示3秒
                startTime = System.currentTimeMillis();
                // Loading runs off the main thread; the 999 message hands control back to
                // MyHandler once it returns.
                InitDataManager.getInstance(SplashAct.this).initData();
                handler.sendEmptyMessage(999);

            }
        }.start();

    }

    private void initViews() {
        footImage = (ImageView) findViewById(R.id.ivFoot);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) footImage.getLayoutParams();
        layoutParams.width = AppUtils.getScreenWidth(this);
        // Height is width times 0.95416665, truncated: a 1080 px wide screen gives 1030 px.
        layoutParams.height = (int) (layoutParams.width * 0.95416665f);
        footImage.setLayoutParams(layoutParams);
        faceImage = (ImageView) findViewById(R.id.ivFace);

        createAnimations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the 900 ms timer whose finish plays the first swing; counter already exists
        // because createAnimations ran from onCreate.
        counter.start();
    }

    private void createAnimations() {
        // 动画（imgFace）

        centerSet = new AnimationSet(true);
        leftSet = new AnimationSet(true);
        rightSet = new AnimationSet(true);
        faceRightSet = new AnimationSet(true);
        faceLeftSet = new AnimationSet(true);

        // Every rotation pivots at the middle of the image's bottom edge. Angles chain end to
        // start: 0 to -5, -5 to 5, 5 to -5, and the two returns -5 to 0 and 5 to 0.
        rotateStart = new RotateAnimation(0, -5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                1.0f);
        rotateLeft = new RotateAnimation(-5, 5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                1.0f);
        rotateRight = new RotateAnimation(5, -5, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                1.0f);
        rotateBackLeft = new RotateAnimation(-5, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                1.0f);
        rotateBackRight = new RotateAnimation(5, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                1.0f);

        // The set fields must be assigned first, because setupAnimationSet picks a duration by
        // comparing against them.
        setupAnimationSet(centerSet, rotateStart);
        setupAnimationSet(leftSet, rotateLeft);
        setupAnimationSet(rightSet, rotateRight);
        setupAnimationSet(faceLeftSet, rotateBackLeft);
        setupAnimationSet(faceRightSet, rotateBackRight);

        // Each code is the angle its set stops at and decides what follows: -5 leads to leftSet, 5
        // to rightSet, and 0 restarts the timer.
        bindAnimationEnd(centerSet, -5);
        bindAnimationEnd(leftSet, 5);
        bindAnimationEnd(rightSet, -5);
        bindAnimationEnd(faceLeftSet, 0);
        bindAnimationEnd(faceRightSet, 0);

        counter = new MyCounter(this, 900, 900);
    }

    private void bindAnimationEnd(final AnimationSet set, final int position) {
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // nothing to do
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing to do
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (position == -5) {
                    playNextFaceAnimation(leftSet);
                } else if (position == 5) {
                    playNextFaceAnimation(rightSet);
                } else if (position == 0) {
                    // A return set has ended upright, so the 900 ms pause before the next cycle
                    // starts here.
                    counter.start();
                    set.setRepeatCount(1);
                } else if (position == -50) {
                    // Codes -50 and 50 come only from MyHandler: the face turns back upright from
                    // -5 or 5, and the end of that return opens MainActivity.
                    faceImage.setAnimation(faceLeftSet);
                    faceImage.startAnimation(faceLeftSet);
                    listenFaceAnimationEnd();
                } else if (position == 50) {
                    faceImage.setAnimation(faceRightSet);
                    faceImage.startAnimation(faceRightSet);
                    listenFaceAnimationEnd();
                }
            }
        });
    }

    // 监听脸部动画结束
    final void listenFaceAnimationEnd() {
        // An Animation holds one listener, so this replaces the bindAnimationEnd listener and ends
        // the rocking loop on the current set.
        faceImage.getAnimation().setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // nothing to do
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing to do
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(SplashAct.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    // 到时间后播放下一个脸部动画
    final void playNextFaceAnimation(AnimationSet set) {
        // One cycle: the timer plays centerSet as tick 1, then leftSet and rightSet alternate up
        // to tick 7, which is rightSet. The next call then starts the matching return set,
        // faceLeftSet after rightSet or faceRightSet after leftSet, and resets the count.
        if (tickCount == 7) {
            if (faceImage.getAnimation() == leftSet) {
                faceImage.startAnimation(faceRightSet);
            } else if (faceImage.getAnimation() == rightSet) {
                faceImage.startAnimation(faceLeftSet);
            }
            tickCount = 0;
        } else {
            tickCount++;
            faceImage.setAnimation(set);
            faceImage.startAnimation(set);
        }
    }

    private void cancelAnimations() {
        centerSet.cancel();
        leftSet.cancel();
        rightSet.cancel();
        faceRightSet.cancel();
        faceLeftSet.cancel();
        faceImage.clearAnimation();
    }

    private void setupAnimationSet(AnimationSet set, Animation animation) {
        set.addAnimation(animation);
        // Center and return sets turn 5 degrees in 35 ms and full swings turn 10 degrees in 70 ms,
        // so the speed matches. Fill-after holds the end angle so the next set starts there.
        if (set == centerSet || set == faceRightSet || set == faceLeftSet) {
            set.setDuration(35);
        } else {
            set.setDuration(70);
        }
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setFillAfter(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending 999 messages, including delayed re-checks, and stops the timer so neither
        // runs against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        cancelAnimations();
        counter.cancel();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity launched from here, MainActivity included, gets the push_left
        // transitions.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    static class MyHandler extends Handler {
        WeakReference<SplashAct> activityRef;
        SplashAct activity;

        MyHandler(SplashAct act) {
            activityRef = new WeakReference<SplashAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            activity = activityRef.get();
            // A splash left with back before the data loaded takes no more checks.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 999:
                    // Example: if loading ends 1200 ms after startTime, the check is posted again
                    // in 1800 ms.
                    long time = System.currentTimeMillis() - activity.startTime;
                    if (time < TimeUnit.SECONDS.toMillis(3)) {
                        // 如果还没3秒种，继续延迟
                        sendEmptyMessageDelayed(999, TimeUnit.SECONDS.toMillis(3) - time);
                    } else if (activity.faceImage.getAnimation() == null) {
                        // The first swing starts 900 ms after onResume; a slow start reaches 3 s before it.
                        sendEmptyMessageDelayed(999, 900);
                    } else {
                        // centerSet and rightSet stop at -5 and leftSet at 5, so rebinding with
                        // -50 or 50 runs the matching return set instead of another swing. If a
                        // return set is current, it already ends upright and just gets the
                        // MainActivity listener.
                        if (activity.faceImage.getAnimation() == activity.centerSet
                                || activity.faceImage.getAnimation() == activity.rightSet) {
                            activity.bindAnimationEnd((AnimationSet) activity.faceImage.getAnimation(), -50);
                        } else if (activity.faceImage.getAnimation() == activity.leftSet) {
                            activity.bindAnimationEnd((AnimationSet) activity.faceImage.getAnimation(), 50);
                        } else {
                            activity.listenFaceAnimationEnd();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    class MyCounter extends CountDownTimer {

        final SplashAct activity;

        MyCounter(SplashAct act, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activity = act;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // nothing to do
        }

        @Override
        public void onFinish() {
            // Goes through playNextFaceAnimation, so the opening set counts as tick 1 of the
            // cycle.
            activity.playNextFaceAnimation(activity.centerSet);
        }

    }
}
