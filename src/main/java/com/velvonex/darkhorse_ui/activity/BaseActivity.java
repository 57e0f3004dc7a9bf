/*
 * Base for the SDK screens: onCreate runs three abstract setup steps in a fixed order. It also
 * adds shared behaviour: keyboard hiding on stray touches, a fixed font scale, page transitions,
 * the login-success screen and click routing through UiUtil.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    /*
        缓存 LoginManager.isFirstIn 的结果: -1 未读取, 1 是, 0 否.
    */
    protected int mIsFirstIn = -1;

    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before any content view is set, so it comes
        // before initVariable, where subclasses call setContentView. initView then finds views in
        // that layout, and initListener wires the fields that initView filled.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initVariable();
        initView();
        initListener();
    }

    // 隐藏软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs only for touches that no view consumed. While a view has focus, the keyboard is
        // hidden and the result of hiding is returned, skipping the default handling.
        if (getCurrentFocus() != null) {
            //隐藏软键盘
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }
        return super.onTouchEvent(event);
    }

    /* 解决字体大小随系统变化 */
    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        Resources res = super.getResources();
        // setToDefaults gives a fontScale of 1, and because this runs on every call, the setting
        // is applied again each time resources are requested.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics() );
        return res;
    }

    /**
     * Needs a content view that contains darkhorse_flyt_container, set first as BindTelActivity
     * does. Inflating with a null parent drops the layout_ attributes of the inflated root.
     */
    protected void inflaterLayout(@LayoutRes int layoutRes) {
        FrameLayout contentView = (FrameLayout) findViewById(R.id.darkhorse_flyt_container);
        View view = getLayoutInflater().inflate(layoutRes, null);
        contentView.addView(view);
    }


    @Deprecated
    protected void setConner(Conner type) {
    }


    //进入动画
    public void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.darkhorse_slide_from_right, R.anim.darkhorse_slide_to_left);
    }

    //退出动画
    public void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.darkhorse_slide_from_left, R.anim.darkhorse_slide_to_right);
    }

    protected void showLoginSucView(String showName) {
        LoginSucActivity.enter(this, showName);
    }

    @Override
    public void onClick(View v) {

        UiUtil.onClick(this, v);
    }

    /**
     * LoginManager is asked once per activity instance; later calls return the cached answer even
     * if the stored state changes.
     */
    public boolean isFirstIn() {
        if (mIsFirstIn == -1) {
            mIsFirstIn = LoginManager.isFirstIn(this) ? 1 : 0;
        }
        return mIsFirstIn == 1;
    }

    //拐角,暂时没用
    protected enum Conner {
        CONNER_NONE(0),
        CONNER_PHONE(1000),
        CONNER_USER(2000);

        private final int value;

        Conner(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
