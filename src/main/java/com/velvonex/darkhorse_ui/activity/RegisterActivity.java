/*
 * Deprecated account registration screen that inflates its form into the shared container layout
 * and wires only the login link, the agreement link and the agreement checkbox. Checking the
 * agreement enables the enter-game button, and unchecking it disables the button. The content view
 * is hidden on pause and shown again on resume, except when leaving for the login screen.
 */
package com.velvonex.darkhorse_ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;

/**
 * 注册界面
 */
@Deprecated
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private View content;
    private LinearLayout mLlytAccount;
    private EditText mEtxAccount;
    private ImageView mIvClearAccount;
    private ImageView mIvShowAccount;
    private LinearLayout mLlytPassword;
    private EditText mEtxPwd;
    private CheckBox mChkShowPwd;
    private CheckBox mChkAgreement;
    private TextView mTvAgreement;
    private Button mBtnEnterGame;
    private TextView mTvLogin;

    /**
     * Set only when switching to login; it keeps onPause from hiding the content, so the exit
     * transition still draws the form.
     */
    private boolean isFinish = false;

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_container);
        inflaterLayout(R.layout.darkhorse_activity_register);

        content = findViewById(android.R.id.content);
        mLlytAccount = (LinearLayout) findViewById(R.id.darkhorse_llyt_account);
        mEtxAccount = (EditText) findViewById(R.id.darkhorse_etx_account);
        mIvClearAccount = (ImageView) findViewById(R.id.darkhorse_iv_clear_account);
        mIvShowAccount = (ImageView) findViewById(R.id.darkhorse_iv_show_account);
        mLlytPassword = (LinearLayout) findViewById(R.id.darkhorse_llyt_password);
        mEtxPwd = (EditText) findViewById(R.id.darkhorse_etx_pwd);
        mChkShowPwd = (CheckBox) findViewById(R.id.darkhorse_chk_show_pwd);
        mChkAgreement = (CheckBox) findViewById(R.id.darkhorse_chk_agreement);
        mTvAgreement = (TextView) findViewById(R.id.darkhorse_tv_agreement);
        mBtnEnterGame = (Button) findViewById(R.id.darkhorse_btn_enter_game);
        mTvLogin = (TextView) findViewById(R.id.darkhorse_tv_login);
    }

    @Override
    protected void initView() {
        setConner(Conner.CONNER_PHONE);
    }

    @Override
    protected void initListener() {
        mTvLogin.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);

        mChkAgreement.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mTvLogin.getId()) { //登录
            // Set before leaving, so the onPause that follows the switch sees it.
            isFinish = true;
            UiUtil.startAndFinishActivity(this, LoginActivity.class);
            overridePendingTransitionExit();
        } else if (v.getId() == mTvAgreement.getId()) { //用户协议
            // The agreement page opens on top without finishing this screen, so pressing back
            // there returns here.
            UiUtil.startActivity(this, ProtocolActivity.class);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == mChkAgreement.getId()) {
            // The enter button follows the checkbox directly, so entering is possible only while
            // the agreement is checked.
            mBtnEnterGame.setEnabled(isChecked);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        content.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinish) {
            content.setVisibility(View.INVISIBLE);
        }
    }
}
