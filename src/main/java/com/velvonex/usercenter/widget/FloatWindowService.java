/*
 * A bound service that shows a draggable overlay button, polls the server on a Timer for the
 * user-center tab list, and opens UserCenterActivity on click or on a broadcast. onBind builds the
 * view, receiver and listeners, and FloatWindowBinder exposes show, hide, user and interval calls.
 * Timer results go through mHandler, which shows the window on the first list, recomputes the
 * red-point flag and rebroadcasts the list. The button rests half hidden at a screen edge. A touch
 * expands it, a drag moves it, and after release it snaps to the nearer edge and tucks away again
 * after 3 seconds.
 */
package com.velvonex.usercenter.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.velvonex.core.common.bean.ServiceInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.common.constants.UnionCode;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.usercenter.bean.TabBean;
import com.velvonex.usercenter.internal.HttpRequest;
import com.velvonex.usercenter.ui.UserCenterActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * desc   : 悬浮窗Service
 */
public class FloatWindowService extends Service
        implements Animator.AnimatorListener, View.OnClickListener, View.OnTouchListener {

    /**
     * 3 × 60 × 1000 = 180000 ms; with this interval the exit-push check runs every 2nd timer tick,
     * so every 6 minutes.
     */
    public static final int FREE_INTERVAL_TIME = 3 * 60 * 1000; // 循环间隔
    public static final int NORMAL_INTERVAL_TIME = 30 * 1000; // 后台活动循环间隔
    /**
     * Static and volatile because the TimerTask reads it on the timer thread while resetLoop
     * writes it. The period passed to schedule is fixed when the timer is created.
     */
    public static volatile int sIntervalTime = FREE_INTERVAL_TIME;
    private Timer timer;
    /**
     * Either SHOW_NOT or SHOW_RED_POINT; it is added into the drawable level in setFloatWindowImg.
     */
    private int isShowRedPoint = SHOW_NOT;

    private ImageButton floatWindowImgBtn;
    private WindowManager.LayoutParams mParams;
    private WindowManager mWM;
    private View mView;
    private ObjectAnimator translateAnimation = null;  //平移动画
    private ObjectAnimator rotationAnimation;
    private AnimatorSet animatorSet;
    private FloatWindowReceiver floatWindowReceiver;
    /**
     * The three flags occupy separate hex digits, so their sum is a distinct image level. For
     * example red point, expanded and right give 0x10 + 0x100 + 0x01 = 0x111 = 273.
     */
    private static final int SHOW_RIGHT = 0x01;
    private static final int SHOW_RED_POINT = 0x10;
    private static final int SHOW_NOT = 0x00;
    private static final int SHOW_TOTAL_FLOAT_WINDOW = 0x100;
    /**
     * Holds SHOW_TOTAL_FLOAT_WINDOW while the button is fully shown and SHOW_NOT while it is half
     * tucked; onAnimationStart flips it.
     */
    private int isShowTotalFloatWindow = SHOW_NOT;            //用来征对window展开和闭合，做layer-list切换图标
    private UnionUserInfo userInfo;
    /**
     * Null until the first successful poll; showFloatWindow refuses to add the window while it is
     * null.
     */
    private ArrayList<TabBean> tabLists = null;
    private Point mDisplaySize;
    /**
     * Raw screen position of the last processed touch event, so each ACTION_MOVE applies only the
     * delta since the previous one.
     */
    private int startX;
    private int startY;
    /**
     * True when the current gesture has already expanded or collapsed the button, so the remaining
     * moves and the up are swallowed.
     */
    private boolean isIntercept;

    /**
     * 初始化view的一些信息
     */
    private void initView() {
        mWM = (WindowManager) getSystemService(WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mDisplaySize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The window's x and y are clamped against this size during drags and snapping.
            mWM.getDefaultDisplay().getSize(mDisplaySize);
        } else {
            mDisplaySize.x = mWM.getDefaultDisplay().getWidth();
            mDisplaySize.y = mWM.getDefaultDisplay().getHeight();
        }
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.format = PixelFormat.TRANSLUCENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // From N_MR1 on TYPE_PHONE is used, which needs the overlay permission checked in
            // canShowWindow71; older versions use TYPE_TOAST.
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // With top-start gravity, x and y are offsets from the screen's top-left corner, so x == 0
        // means docked at the left edge.
        mParams.gravity = Gravity.TOP | Gravity.START;
        mParams.x = 0;
        // Starts docked at the left edge, vertically centred.
        mParams.y = mDisplaySize.y / 2;
        mView = View.inflate(this, R.layout.dalan_uc_server_float_window, null);
    }

    /**
     * 按钮的点击事件，用户中心Activity的跳转
     */
    private void initListener() {
        floatWindowImgBtn.setOnTouchListener(this);
        floatWindowImgBtn.setOnClickListener(this);

    }

    private void initVariable() {
        floatWindowImgBtn = (ImageButton) mView.findViewById(R.id.dalan_imgBtn_float_window);
        // The tag string is left as is; UiUtil.onClick receives this view on click.
        floatWindowImgBtn.setTag("sdk_user_open");
        // Registered here and unregistered in onDestroy.
        registerReceiver();
    }

    /**
     * 往FloatWindowManager 返回Binder
     */
    public class FloatWindowBinder extends Binder {

        /**
         * The binder methods are package-private, so only classes in this package, such as
         * FloatWindowManager, can call them.
         */
        void show() {
            showFloatWindow();
        }

        void hide() {
            hideFloatWindow();
        }

        void setUserInfo(UnionUserInfo userInfo) {
            updateUser(userInfo);
        }

        void resetTrainLoop(int intervalTime) {
            resetLoop(intervalTime);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d("FloatWindowService onBind");
        // The order matters: initVariable looks up the button inside the view inflated by
        // initView, and initListener needs that button.
        initView();
        initVariable();
        initListener();
        return new FloatWindowBinder();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The view gets touches only after showFloatWindow has added it, and that call has already
        // built animatorSet through updateViewLayoutToHide.
        LogUtil.d("animatorSet.isStarted() = " + animatorSet.isStarted());
        if (animatorSet.isStarted()) {
            // Any running or still-delayed tuck animation is cancelled so it cannot move the
            // button while the finger is down.
            animatorSet.cancel();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.d("ACTION_DOWN");
                LogUtil.d("isShowTotalFloatWindow　＝　" + isShowTotalFloatWindow);
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                // A touch on the tucked button only brings it out. Returning true consumes the
                // gesture, so no click fires, and isIntercept swallows the rest of the gesture.
                if (isShowTotalFloatWindow == SHOW_NOT) {
                    LogUtil.d("展示整个~~~~");
                    setFloatWindowImg();
                    updateViewLayoutToShow();
                    isIntercept = true;
                    return true;
                } else {
                    isIntercept = false;
                    // Clickability is restored here because an earlier drag may have turned it
                    // off.
                    floatWindowImgBtn.setClickable(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.d("move+++++");
                if (isIntercept) {
                    return true;
                }
                int newX = (int) event.getRawX();
                int newY = (int) event.getRawY();
                int dX = newX - startX;
                int dY = newY - startY;

                LogUtil.d("ViewConfiguration.get(this).getScaledTouchSlop() = " + ViewConfiguration.get(this).getScaledTouchSlop());
                // Squared distance is compared with slop × 4, so movement counts as a drag once it
                // passes 2 × √slop. With a slop of 16 that is 64, about 8 px, after which the
                // click is suppressed.
                if (dX * dX + dY * dY > ViewConfiguration.get(this).getScaledTouchSlop() * 4) {
                    LogUtil.d("禁止点击事件");
                    floatWindowImgBtn.setClickable(false);
                }

                // Pushing outward while docked at either edge by more than √slop, about 4 px for a
                // slop of 16, tucks the button away at once instead of dragging it.
                if ((mParams.x == 0 && dX < -Math.sqrt(ViewConfiguration.get(this).getScaledTouchSlop()))
                        || (mParams.x == (mDisplaySize.x - floatWindowImgBtn.getWidth()) && dX > Math.sqrt(ViewConfiguration.get(this).getScaledTouchSlop()))) {
                    LogUtil.d("动画收起来");
                    floatWindowImgBtn.setEnabled(false);
                    updateViewLayoutToHide(10);
                    isIntercept = true;
                    break;
                } else {
                    LogUtil.d("拖动");
                    // Lower bounds are 0; the upper bounds below keep the whole button on screen.
                    mParams.x = Math.max(0, mParams.x + dX);
                    mParams.y = Math.max(0, mParams.y + dY);
                    if (mParams.x > mDisplaySize.x - floatWindowImgBtn.getWidth()) {
                        mParams.x = mDisplaySize.x - floatWindowImgBtn.getWidth();
                    }
                    if (mParams.y > mDisplaySize.y - floatWindowImgBtn.getHeight()) {
                        mParams.y = mDisplaySize.y - floatWindowImgBtn.getHeight();
                    }
                    mWM.updateViewLayout(mView, mParams);
                    // The reference point is reset after each move, so dX and dY stay per-event
                    // deltas.
                    startX = (int) event.getRawX();
                    startY = (int) event.getRawY();
                }

                break;
            case MotionEvent.ACTION_UP:
                if (isIntercept) {
                    return true;
                } else if (event.getRawX() < mDisplaySize.x / 2) {
                    LogUtil.d("图标icon吸附在左边");
                    mParams.x = 0;
                    setFloatWindowImg();
                    updateViewLayoutToHide(3000);
                } else {
                    LogUtil.d("图标icon吸附在右边");
                    // The measured width from showFloatWindow's measure call is used, so the right
                    // edge is display width minus button width.
                    mParams.x = mDisplaySize.x - floatWindowImgBtn.getMeasuredWidth();
                    setFloatWindowImg();
                    updateViewLayoutToHide(3000);
                }
                break;
            default:
                break;
        }
        // Returning false lets the ImageButton handle the event too, which is how a tap with no
        // drag still reaches onClick.
        return false;
    }

    @Override
    public void onDestroy() {
        LogUtil.d("FloatWindowService onDestroy");
        super.onDestroy();
        unRegisterReceiver();
        if (timer != null) {
            timer.cancel();
        }
        hideFloatWindow();
    }

    /**
     * 从隐藏到不隐藏的动画
     */
    public void updateViewLayoutToShow() {
        LogUtil.d("updateViewLayoutToShow");
        // Disabled for the duration; onAnimationEnd re-enables it.
        floatWindowImgBtn.setEnabled(false);
        mWM.updateViewLayout(mView, mParams);
        //平移动画
        translateAnimation = ObjectAnimator.ofFloat(floatWindowImgBtn, "translationX", floatWindowImgBtn.getTranslationX(), 0);

        rotationAnimation = ObjectAnimator.ofFloat(floatWindowImgBtn, "rotation", 0, 360);
        //组合动画
        animatorSet = new AnimatorSet();
        animatorSet.setTarget(floatWindowImgBtn);
        animatorSet.playTogether(translateAnimation, rotationAnimation);
        animatorSet.setDuration(200);
        animatorSet.setStartDelay(1);
        animatorSet.start();
        // Only the translation animator carries the listener, so the expanded flag flips once per
        // show or hide.
        translateAnimation.addListener(this);

        //延时收起图标
        updateViewLayoutToHide(3000);
    }

    /**
     * 从不隐藏到隐藏的动画
     */
    public void updateViewLayoutToHide(int delay) {
        LogUtil.d("updateViewLayoutToHide");
        LogUtil.d("隐藏mParams.x >>>>>>>>>>>>>>>>  " + mParams.x);
        mWM.updateViewLayout(mView, mParams);
        // Slides half the measured width past the docked edge. With a 120 px button at x == 0 it
        // moves to −60, leaving 60 px visible.
        if (mParams.x == 0) {
            LogUtil.d("floatWindowImgBtn.getWidth()>>>>>>>>>>>>>>" + floatWindowImgBtn.getMeasuredWidth());
            translateAnimation = ObjectAnimator.ofFloat(floatWindowImgBtn, "translationX", 0, 0 - floatWindowImgBtn.getMeasuredWidth() / 2);
            LogUtil.d("左移");
        } else {
            translateAnimation = ObjectAnimator.ofFloat(floatWindowImgBtn, "translationX", 0, floatWindowImgBtn.getMeasuredWidth() / 2);
            LogUtil.d("右移");
        }

        rotationAnimation = ObjectAnimator.ofFloat(floatWindowImgBtn, "rotation", 0, 360);
        animatorSet = new AnimatorSet();
        animatorSet.setTarget(floatWindowImgBtn);
        animatorSet.playTogether(translateAnimation, rotationAnimation);
        animatorSet.setDuration(200);
        animatorSet.setStartDelay(delay);
        animatorSet.start();
        translateAnimation.addListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        //悬浮窗的点击事件
        if (id == floatWindowImgBtn.getId()) {
            Intent intent = new Intent(this, UserCenterActivity.class);
            // The activity receives the latest polled tab list and user info.
            intent.putExtra("tab_list", tabLists);
            intent.putExtra("token", userInfo);
            // 由于在 service 中直接启动 activity 所以需要重新定义 flag
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            UiUtil.onClick(this, v);
        }

    }


    @Override
    public void onAnimationStart(Animator animation) {
        LogUtil.d("onAnimationStart");
        LogUtil.d("开始动画偏移值getTranslationX>>>>>>>>>>>>>>>>>>" + floatWindowImgBtn.getTranslationX());
        floatWindowImgBtn.setEnabled(true);
        LogUtil.d("开始动画是否展示全部悬浮窗 isShowTotalFloatWindow = " + isShowTotalFloatWindow);
        // Subtracting from SHOW_TOTAL_FLOAT_WINDOW toggles between 0x100 and 0, so every show or
        // hide animation flips the expanded state.
        isShowTotalFloatWindow = SHOW_TOTAL_FLOAT_WINDOW - isShowTotalFloatWindow;
        // The enable call above is immediately undone, so the button stays disabled until
        // onAnimationEnd.
        floatWindowImgBtn.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LogUtil.d("onAnimationEnd");
        LogUtil.d("结束动画偏移值onAnimationEnd isShowTotalFloatWindow = " + isShowTotalFloatWindow);
        // The icon is refreshed only after the slide, so the new expanded/left/right level appears
        // in its final position.
        setFloatWindowImg();
        floatWindowImgBtn.setEnabled(true);
        LogUtil.d("结束动画偏移值getTranslationX>>>>>>>>>>>>>>>>>>" + floatWindowImgBtn.getTranslationX());
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        LogUtil.d("取消动画onAnimationCancel");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        LogUtil.d("onAnimationRepeat");
    }

    public void showFloatWindow() {
        LogUtil.w("showFloatWindow");
        // Clears any leftover tuck offset before the window is added.
        floatWindowImgBtn.setTranslationX(0);
        // Does nothing until the first tab list has arrived and, from N_MR1 on, until overlay
        // permission is granted; the handler calls this again when the first list arrives.
        if (tabLists == null || !canShowWindow71()) {
            return;
        }
        LogUtil.w("showFloatWindow-------------------------------------");
        mWM.addView(mView, mParams); // 创建悬浮窗
        // Measuring with UNSPECIFIED specs gives a measured width before the first layout pass,
        // which updateViewLayoutToHide and the right-edge snap rely on.
        floatWindowImgBtn.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));//调用此方法可以获得悬浮窗的宽高
        // The window starts expanded, and the tuck 3 s later flips it to SHOW_NOT in
        // onAnimationStart.
        isShowTotalFloatWindow = SHOW_TOTAL_FLOAT_WINDOW;
        setFloatWindowImg();
        updateViewLayoutToHide(3000);
    }

    private boolean canShowWindow71() {
        // Before N_MR1 the TYPE_TOAST window needs no overlay check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || Settings.canDrawOverlays(this);
    }

    public void hideFloatWindow() {
        LogUtil.d("hideFloatWindow");
        try {
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            if (mView != null) {
                try {
                    // removeViewImmediate throws if the view is not attached, for example when
                    // showFloatWindow returned early, so the error is only logged.
                    mWM.removeViewImmediate(mView); //移除悬浮窗
                } catch (Exception e) {
                    LogUtil.w(e.toString());
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    public void updateUser(UnionUserInfo userInfo) {
        // Each new user restarts polling with that user.
        this.userInfo = userInfo;
        loopFloatingTabInfo(this.userInfo);
    }

    private void resetLoop(int intervalTime) {
        sIntervalTime = intervalTime;
        // Zeroing the counter makes the first tick after a reset load exit-push info again.
        mExitPushTime = 0;
        loopFloatingTabInfo(userInfo);
    }

    /**
     * Counts timer ticks since the last exit-push load; ticks where it is a multiple of
     * mIntervalMultiple trigger a load.
     */
    private int mExitPushTime = 0;
    private int mIntervalMultiple = 2;

    /**
     * Created with no looper argument, so it binds to the thread that constructs the service.
     * Timer results posted here are applied there, not on the timer thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                if (tabLists == null) {
                    // The list is stored before showFloatWindow because that method returns early
                    // while tabLists is null.
                    tabLists = (ArrayList<TabBean>) msg.obj;
                    showFloatWindow();
                }
                tabLists = (ArrayList<TabBean>) msg.obj;
                isShowRedPoint = SHOW_NOT;
                for (TabBean tabBean : tabLists) {
                    // The red point shows if any tab's point count is above the value stored under
                    // its event key, or is −1. The scan stops at the first match.
                    if (tabBean.getTab_point() > PreferenceUtil.getInt(getApplicationContext(), tabBean.getEvent()) || tabBean.getTab_point() == -1) {
                        LogUtil.d("使用红点悬浮窗 : " + tabBean.getEvent());
                        isShowRedPoint = SHOW_RED_POINT;
                        break;
                    }
                }
                Intent intent = new Intent();
                intent.setAction(UnionCode.IntentParam.getUserCenterUpdate(FloatWindowService.this));
                intent.putExtra("tab_list", tabLists);
                // Other components registered for this action receive each fresh tab list.
                sendBroadcast(intent);
                LogUtil.d("sendBroadcast ACITON_USER_CENTER_UPDATE");
            }
        }
    };

    public void loopFloatingTabInfo(final UnionUserInfo userInfo) {

        if (timer == null) {
            timer = new Timer();
        } else {
            // A cancelled Timer cannot be rescheduled, so a new one is created, and only one
            // polling loop ever runs.
            timer.cancel();
            timer = new Timer();
        }

        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                LogUtil.d("timer run");
                LogUtil.d(userInfo.toString());
                // The first run happens immediately (delay 0), then every sIntervalTime ms. A
                // failed request leaves the current tabs and red point unchanged.
                FloatWindowService.this.getFloatingTabInfo(userInfo, new UnionCallBack<ArrayList<TabBean>>() {
                    @Override
                    public void onSuccess(ArrayList<TabBean> result) {

                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }
                });

                // A multiple of 2 at the free 180 s interval gives an exit-push load every 6
                // minutes. At the 30 s normal interval, a multiple of 10 gives every 5 minutes.
                if (sIntervalTime == FREE_INTERVAL_TIME) {
                    mIntervalMultiple = 2;
                } else {
                    mIntervalMultiple = 10;
                }

                // Tick trace with a multiple of 2: the counter at 0 loads and becomes 1; at 1 it
                // skips and becomes 2; at 2 it loads, resets to 0, and becomes 1.
                if ((mExitPushTime % mIntervalMultiple) == 0) {
                    new PushManager().loadExitPushInfo(userInfo);
                    mExitPushTime = 0;
                }
                mExitPushTime++;

            }
        }, 0, sIntervalTime);

    }


    public void getFloatingTabInfo(UnionUserInfo userInfo, UnionCallBack unionCallBack) {
        // Starts from the shared public parameters and adds the user's token and account before
        // signing, so the signature covers them.
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", userInfo.getAccess_token());
        params.put("union_user_account", userInfo.getUnion_user_account());

        // 获取带有签名和扩展参数的Map
        params = ServiceInfo.putSignAndExtraData(params);
        HttpRequest.getInstance().getFloatingTabInfo(params, unionCallBack);
    }

    /**
     * 根据浮窗的位置更新浮窗图标
     */
    public void setFloatWindowImg() {
        if (mParams.x == 0) {
            // The left-docked level is red point plus expanded, for example 0x10 + 0x100 = 272.
            // The right side adds SHOW_RIGHT, giving 273.
            floatWindowImgBtn.setImageLevel(isShowRedPoint + isShowTotalFloatWindow);
            LogUtil.d("isShowRedPoint            >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + isShowRedPoint);
            LogUtil.d("isShowTotalFloatWindow    >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + isShowTotalFloatWindow);
            LogUtil.d("left                      >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

        } else {
            floatWindowImgBtn.setImageLevel(isShowRedPoint + isShowTotalFloatWindow + SHOW_RIGHT);
            LogUtil.d("isShowRedPoint            >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + isShowRedPoint);
            LogUtil.d("isShowTotalFloatWindow    >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + isShowTotalFloatWindow);
            LogUtil.d("right                     >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

        }
    }

    private void registerReceiver() {
        floatWindowReceiver = new FloatWindowReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the user-center target action resolved for this context.
        intentFilter.addAction(UnionCode.IntentParam.getUserCenterTarget(this));
        registerReceiver(floatWindowReceiver, intentFilter);
        LogUtil.d("registerReceiver ACITON_USER_CENTER_TARGET");
    }

    private void unRegisterReceiver() {
        // The null check skips unregistering when onBind never ran and no receiver was created.
        if (floatWindowReceiver != null) {
            unregisterReceiver(floatWindowReceiver);
        }
    }

    public class FloatWindowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("FloatWindowReceiver onReceive = " + intent.getStringExtra("target_tab"));
            Intent startIntent = new Intent(FloatWindowService.this, UserCenterActivity.class);
            startIntent.putExtra("token", userInfo);
            startIntent.putExtra("tab_list", tabLists);
            // Same extras as a click, plus the requested target_tab copied from the incoming
            // broadcast.
            startIntent.putExtra("target_tab", intent.getStringExtra("target_tab"));
            // 由于在 service 中直接启动 activity 所以需要重新定义 flag
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        }
    }
}
