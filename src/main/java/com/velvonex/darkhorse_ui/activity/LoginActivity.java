/*
 * Shows the account-and-password login screen, assembled from an account field helper, a password
 * field helper and an enter-game helper view. initVariable reads the intent extras, wires the
 * helpers' listeners and fires first-entry or repeat-entry observer events. initView then fills
 * the fields from VariableStatusCache or from the first saved user. Before switching to
 * registration or SMS login, saveCache stores the field state and sets mNeedResetCache to false so
 * that onDestroy keeps the cache. As an IRegisterView, the activity lets other code read and set
 * the fields, finish it or start another activity.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.common.constants.UnionCode;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.present.IRegisterView;
import com.velvonex.darkhorse_ui.view.AccountEditText;
import com.velvonex.darkhorse_ui.view.EnterGameByLoginView;
import com.velvonex.darkhorse_ui.view.PasswordEditText;

import java.util.List;

public class LoginActivity extends BaseEditTextActivity implements IRegisterView {

    /**
     * Intent extra key for an account to prefill; enter writes it and initVariable reads it back.
     */
    private static final String ACCOUNT_FLAG = "account_flag";
    private ImageView mIvCorner;
    private TextView mTvForgetPwd;
    /**
     * Becomes false only inside saveCache; onDestroy clears the shared cache while it is still
     * true.
     */
    private boolean mNeedResetCache = true;
    /**
     * Read from the "psdClear" extra; when true, initView blanks the password after every other
     * prefill step.
     */
    private boolean psdClear; //是否需要清除密码显示

    private EnterGameByLoginView mEnterView;

    private View mContent; //root content view
    private LoginManager.LoginInnerCallback mUnionCallBack;
    private String mAccount;
    private AccountManager mAccountManager;

    private AccountEditText mAccountView;
    private PasswordEditText mPasswordView;

    /**
     * A null or empty account leaves initView's prefill unchanged, because initView skips the
     * override for empty values.
     */
    public static void enter(Context context, String account) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(ACCOUNT_FLAG, account);
        context.startActivity(intent);
    }

    @Override
    protected void initVariable() {
        // The container is set and the login layout inflated before any findViewById below, so the
        // lookups can find their views.
        setContentView(R.layout.darkhorse_activity_container);
        inflaterLayout(R.layout.darkhorse_activity_login);
        mAccount = getIntent().getStringExtra(ACCOUNT_FLAG);
        psdClear = getIntent().getBooleanExtra("psdClear", false);
        mAccountView = new AccountEditText(this);
        mAccountView.onCreate();
        // Reset fills the fields from a picked saved user; clear wipes them only if that user's
        // account is the one typed.
        mAccountView.setOnResetAccountInfoListener(userInfo -> resetViewValue(userInfo));
        mAccountView.setOnClearAccountInfoListener(userInfo -> clearViewValue(userInfo));
        mPasswordView = new PasswordEditText(this);
        mPasswordView.onCreate();
        mEnterView = new EnterGameByLoginView(this);
        mEnterView.onCreate();
        // Both switches save the fields first, so the cache survives this activity and can refill
        // the screen later.
        mEnterView.setChangeRegisterListener(() -> saveCache());
        mEnterView.setOnChangeTypeListener(v -> {
            saveCache();
            toSmsLoginActivity();
        });
        mContent = findViewById(android.R.id.content);
        mIvCorner = (ImageView) findViewById(R.id.darkhorse_iv_corner);
        mTvForgetPwd = (TextView) findViewById(R.id.darkhorse_tv_forget_pwd);
        // The "all" event fires on every entry, while the "single" event fires only while the
        // static flag is still false. The flag is set before notifying, so later entries of the
        // same kind skip the event.
        if (isFirstIn()) {
            mTvForgetPwd.setTag("sdk_first_accountlogin_forget");
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_accountlogin_all", this));
            if (!UnionCode.VariableCode.sIsFirstOpenLogin) {
                UnionCode.VariableCode.sIsFirstOpenLogin = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_accountlogin_single", this));
            }
        } else {
            mTvForgetPwd.setTag("sdk_second_accountlogin_forget");
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_all", this));
            if (!UnionCode.VariableCode.sIsFirstSecondOpenLogin) {
                UnionCode.VariableCode.sIsFirstSecondOpenLogin = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_single", this));
            }
        }
        mAccountManager = new AccountManager();
        // Taken from the SDK's static field once, at creation.
        mUnionCallBack = UnionSDK.sLoginInnerCallback;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mAccountView.onConfigurationChanged(newConfig);
    }

    @Override
    protected void initView() {
        setConner(Conner.CONNER_PHONE);
        mPasswordView.setViewVisibility(R.id.darkhorse_iv_clear_password, View.GONE);
        mPasswordView.getEditText().setHint("请输入密码");
        mAccountView.getEditText().setHint("请输入帐号或手机号");
        // Prefill order: cached values if the cache holds an account, else the first saved user,
        // but only when this is not a first entry. Next, a non-empty intent account replaces the
        // account and blanks the password. Last, psdClear blanks the password. Example: the cache
        // holds "abc"/"123" and the intent gives "xyz", so the fields end as "xyz" and "".
        if (TextUtils.isEmpty(VariableStatusCache.getInstance().getLoginAccount())) {
            List<UserInfo> userInfos = mAccountView.getUserInfos();
            if (userInfos != null && userInfos.size() > 0) {
                if (!isFirstIn()) {
                    resetViewValue(userInfos.get(0));
                }
            }
        } else {
            mAccountView.getEditText().setText(VariableStatusCache.getInstance().getLoginAccount());
            mPasswordView.getEditText().setText(VariableStatusCache.getInstance().getLoginPsd());
            mPasswordView.setChecked(VariableStatusCache.getInstance().isLoginPsdShowed());
            // Restores the checkbox visibility that saveCache recorded.
            mPasswordView.getChkShowPsd().setVisibility(
                    !VariableStatusCache.getInstance().canShowPsd() ? View.GONE : View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mAccount)) {
            mAccountView.getEditText().setText(mAccount);
            mPasswordView.getEditText().setText("");
        }
        if (psdClear) {
            mPasswordView.getEditText().setText("");
        }
    }
    @Override
    protected void initListener() {
        mTvForgetPwd.setOnClickListener(this);
        mIvCorner.setOnClickListener(this);
    }

    /**
     * A saved user with a token or a password gets a fixed placeholder string instead of a real
     * password. The show-password checkbox is unchecked and hidden. With neither a token nor a
     * password, the field is emptied.
     */
    private void resetViewValue(UserInfo userInfo) {
        if (TextUtils.isEmpty(userInfo.getAutoToken()) && TextUtils.isEmpty(userInfo.getPassword())) {
            mPasswordView.getEditText().setText("");
        } else {
            mPasswordView.getEditText().setText("\u2605\u2605\u2605\u2605\u2605\u2605");
        }
        mAccountView.getEditText().setText(userInfo.getUserAccount());
        mPasswordView.setChecked(false);
        mPasswordView.setViewVisibility(R.id.darkhorse_chk_show_pwd, View.GONE);
    }

    /**
     * An empty account field returns early. Otherwise the method acts only on an exact match with
     * the removed user, emptying both fields and re-showing the checked box that resetViewValue
     * hid.
     */
    private void clearViewValue(UserInfo userInfo) {
        String account = mAccountView.getEditText().getText().toString();
        if (TextUtils.isEmpty(account)) {
            return;
        }
        if (account.equals(userInfo.getUserAccount())) {
            mPasswordView.getEditText().setText("");
            mAccountView.getEditText().setText("");
            mPasswordView.setChecked(true);
            mPasswordView.setViewVisibility(R.id.darkhorse_chk_show_pwd, View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Content hides while paused but not while finishing; onResume makes it visible again.
        if (!isFinishing()) {
            mContent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the enter view can handle the screens it launched.
        mEnterView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setAccount(String account) {
        mAccountView.getEditText().setText(account);
    }

    @Override
    public void setPassword(String password) {
        mPasswordView.getEditText().setText(password);
    }

    @Override
    public String getAccount() {
        return mAccountView.getEditText().getText().toString();
    }

    @Override
    public String getPassword() {
        return mPasswordView.getEditText().getText().toString();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void startActivity(Class<?> cls) {
        // Both branches start the activity; only OneKeyRegisterActivity also gets the exit
        // transition.
        if (cls.equals(OneKeyRegisterActivity.class)) {
            UiUtil.startActivity(this, cls);
            overridePendingTransitionExit();
        } else {
            UiUtil.startActivity(this, cls);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoginSuccessView(String content) {
        showLoginSucView(content);
    }

    @Override
    public void hideIvClear() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == mTvForgetPwd.getId()) {
            UiUtil.startActivity(this, ForgetPwdActivity.class);
        } else if (id == mIvCorner.getId()) {
        } 
    }

    /**
     * Opens SMS login with no transition animation and finishes this screen. saveCache has already
     * run by this point, so onDestroy keeps the cache.
     */
    private void toSmsLoginActivity() {
        UiUtil.startActivity(this, SmsLoginActivity.class);
        overridePendingTransition(0, 0);
        finish();
    }

    private void saveCache() {
        mNeedResetCache = false;
        VariableStatusCache.getInstance().setLoginAccount(getAccount());
        VariableStatusCache.getInstance().setLoginPsd(getPassword());
        VariableStatusCache.getInstance().setLoginPsdShowed(mPasswordView.isPsdChecked());
        // Stores whether the checkbox is visible, which initView later maps back to VISIBLE or
        // GONE.
        VariableStatusCache.getInstance().setCanShowPsd(mPasswordView.getChkShowPsd().getVisibility() == View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is cleared only when the activity is destroyed without saveCache having run.
        if (mNeedResetCache) {
            VariableStatusCache.getInstance().clear();
        }
    }
}
