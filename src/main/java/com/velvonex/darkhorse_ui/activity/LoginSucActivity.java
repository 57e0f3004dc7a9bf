/*
 * Shows a short banner greeting the user by the display name passed in the intent, then closes
 * itself. initVariable reads the name and fires an observer event. initView fills the text and
 * starts the slide-in animation, which schedules the slide-out on mHandler after SHOW_TIME. The
 * slide-out's end callback finishes the activity with a slide-out transition.
 */
package com.velvonex.darkhorse_ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonex.core.db.UserDao;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.darkhorse_res.R;

/**
 * 弹框式登录成功的页面
 */
public class LoginSucActivity extends BaseActivity {

    private static final String UNION_SHOW_NAME = "user_show_name";
    /**
     * Milliseconds the banner stays on screen before the slide-out starts.
     */
    private static final long SHOW_TIME = 2000;
    private TextView mTvAccount;
    private TextView mTvChange;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity.
     */
    private Handler mHandler = new Handler();
    private LinearLayout mRoot;
    private AccountManager mAccountManager;
    private UserDao mUserDao;
    private String mUserShowName = "";

    public static void enter(Context context, String unionShowName) {
        Intent intent = new Intent(context, LoginSucActivity.class);
        intent.putExtra(UNION_SHOW_NAME, unionShowName);
        context.startActivity(intent);
    }

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_second_login);
        mAccountManager = new AccountManager();
        mUserShowName = getIntent().getStringExtra(UNION_SHOW_NAME);
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_successbanner_all", this));
    }

    @Override
    protected void initView() {
        mTvAccount = (TextView) findViewById(R.id.tv_auth_account);
        mTvChange = (TextView) findViewById(R.id.darkhorse_tv_change_account);
        mRoot = (LinearLayout) findViewById(R.id.ll_dialog_root);

        initLoginSucView();

        animationIn();
    }

    @Override
    protected void initListener() {

    }

    private void initLoginSucView() {
        // Appends a fixed greeting to the name; the change-account link stays hidden here.
        mTvAccount.setText(mUserShowName + "，欢迎进入游戏");
        mTvChange.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void finishUI() {
        overridePendingTransition(0, R.anim.darkhorse_slide_top_out);
        finish();
    }

    private void animationIn() {
        Animation animIn = AnimationUtils.loadAnimation(this, R.anim.darkhorse_slide_top_in);
        mRoot.startAnimation(animIn);
        // The slide-out is scheduled here, so the total time on screen is SHOW_TIME plus the
        // out-animation's length.
        mHandler.postDelayed(() -> animationOut(), SHOW_TIME);
    }

    private void animationOut() {
        Animation animOut = AnimationUtils.loadAnimation(this, R.anim.darkhorse_slide_top_out);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishing waits for the slide-out to end, so the banner is gone before the
                // activity closes.
                finishUI();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Keeps the banner at its slid-out end position instead of snapping back before finish
        // runs.
        animOut.setFillAfter(true);
        mRoot.startAnimation(animOut);
    }
}
