/*
 * Walks the phone-number screens the game's login call leads to: SMS login, SMS register, bind
 * phone and forgot password. toLoginScreen and toSmsRegister init the SDK, drop the permission
 * request and keep the login Result in the login field. code() then requests a verification code
 * and reads it back from the test server. A test passes once that Result is done with the expected
 * account; where a step must not log in, it asserts the Result is still pending. SetPwdActivity,
 * accountLogin and the AnalysisEvent table check the side effects.
 */
package com.velvonex.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.CheckBox;

import com.velvonex.SdkTestBase;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.DbManager;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.BindTelActivity;
import com.velvonex.darkhorse_ui.activity.ForgetPwdActivity;
import com.velvonex.darkhorse_ui.activity.LoginActivity;
import com.velvonex.darkhorse_ui.activity.OneKeyRegisterActivity;
import com.velvonex.darkhorse_ui.activity.SetPwdActivity;
import com.velvonex.darkhorse_ui.activity.SmsLoginActivity;
import com.velvonex.darkhorse_ui.activity.SmsRegisterActivity;
import com.velvonex.darkhorse_ui.view.AccountDupDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Phone-and-code login, phone register, bind phone and forget password, from the game's login call. */
public class PhoneAccountTest extends SdkTestBase {
    /**
     * One phone for every test; createAccount attaches it to an account when a test needs the
     * phone to be taken already.
     */
    private static final String PHONE = "13800138000";
    /**
     * Set by toLoginScreen or toSmsRegister, and left unset in the bind-phone test, which logs in
     * through accountLogin.
     */
    private Result<LoginResponse> login;

    @Test
    public void phoneLoginOfAnAccountWithPasswordRefusesAWrongCode() {
        server.createAccount("player6", "secret6", PHONE);
        SmsLoginActivity sms = toSmsLogin();
        String code = code(sms, PHONE, "loginOrRegister");
        // Picks whichever of 000000 and 111111 differs from the real code, so the typed code is
        // always wrong.
        type(sms, R.id.darkhorse_etx_verify_code, code.equals("000000") ? "111111" : "000000");
        click(sms, R.id.darkhorse_btn_enter_game);
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code must leave the game's login pending.
        assertFalse(login.done());
        type(sms, R.id.darkhorse_etx_verify_code, code);
        click(sms, R.id.darkhorse_btn_enter_game);
        waitFor(login::done);
        assertEquals("player6", login.value.getUnionUserAccount());
        // The authorize code from the login must be accepted by the server's trade.
        assertNotNull(server.trade(login.value.getAuthorizeCode()));
        assertTrue(sms.isFinishing());
    }

    @Test
    public void phoneLoginWithoutAccountSetsAPassword() {
        SmsLoginActivity sms = toSmsLogin();
        type(sms, R.id.darkhorse_etx_verify_code, code(sms, PHONE, "loginOrRegister"));
        click(sms, R.id.darkhorse_btn_enter_game);
        // A phone without an account goes on to SetPwdActivity. The chosen password is stored as
        // its md5 under the phone, and CUR_ACCOUNT then holds the phone.
        SetPwdActivity set = setPassword("newpass6");
        assertEquals(PHONE, login.value.getUnionUserAccount());
        UserDao users = UserDao.getInstance(app);
        assertEquals(PHONE, users.findPassword(UserDao.CUR_ACCOUNT));
        assertEquals(AccountManager.md5Password("newpass6"), users.findPassword(PHONE));
        // Returning RESULT_OK from the password screen closes the SMS login screen.
        shadowOf(sms).receiveResult(set.getIntent(), Activity.RESULT_OK, null);
        assertTrue(sms.isFinishing());
    }

    /** Issue 6 item 2: the first-time phone login screen records its single event once. */
    @Test
    public void firstTimePhoneLoginScreenRecordsItsSingleEventOnce() {
        // SMS login opens twice in this sequence, so the all-event count reaches 2 while the
        // single event stays at 1.
        click(toSmsLogin(), R.id.darkhorse_tv_phone_login);
        click(open(LoginActivity.class), R.id.darkhorse_tv_phone_login);
        open(SmsLoginActivity.class);
        assertEquals(2, events("sdk_first_smslogin_all"));
        assertEquals(1, events("sdk_first_smslogin_single"));
    }

    @Test
    public void newPhoneRegistersThroughCodeAndPassword() {
        SmsRegisterActivity reg = toSmsRegister();
        type(reg, R.id.darkhorse_etx_verify_code, code(reg, PHONE, "loginOrRegister"));
        CheckBox agree = reg.findViewById(R.id.darkhorse_chk_agreement);
        // With the agreement unticked, entering only shows a toast; after ticking, the same click
        // goes on to set a password.
        agree.setChecked(false);
        click(reg, R.id.darkhorse_btn_enter_game);
        assertEquals("请先阅读并同意用户协议", toast());
        agree.setChecked(true);
        click(reg, R.id.darkhorse_btn_enter_game);
        setPassword("newpass7");
        assertEquals(PHONE, login.value.getUnionUserAccount());
        // The new password then works in a plain account login, with the phone as the account
        // name.
        assertEquals(PHONE, accountLogin(PHONE, "newpass7").value.getUnionUserAccount());
    }

    @Test
    public void registeringAPhoneWithAnAccountShowsTheDuplicateDialog() {
        server.createAccount("player7", "secret7", PHONE);
        SmsRegisterActivity reg = toSmsRegister();
        type(reg, R.id.darkhorse_etx_verify_code, code(reg, PHONE, "loginOrRegister"));
        ((CheckBox) reg.findViewById(R.id.darkhorse_chk_agreement)).setChecked(true);
        click(reg, R.id.darkhorse_btn_enter_game);
        // A phone already tied to an account brings up AccountDupDialog, and the login stays
        // pending.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AccountDupDialog);
        assertFalse(login.done());
    }

    @Test
    public void bindPhoneReturnsThePhoneAndTheAccountLogsInWithIt() {
        server.createAccount("player8", "secret8", null);
        initSdk(new Result<>());
        assertTrue(accountLogin("player8", "secret8").succeeded);
        BindTelActivity.enter(game, "player8", 8);
        BindTelActivity bind = open(BindTelActivity.class);
        String code = code(bind, PHONE, "bindTel");
        // Confirming without a code only shows a toast; the code is typed afterwards.
        click(bind, R.id.darkhorse_btn_confirm);
        assertEquals("请先输入验证码", toast());
        type(bind, R.id.darkhorse_etx_verify_code, code);
        click(bind, R.id.darkhorse_btn_confirm);
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The bind screen returns the bound phone as its result data. The phone then works as a
        // login name with the account's existing password.
        assertEquals(PHONE, shadowOf(bind).getResultIntent().getStringExtra(BindTelActivity.EXTRA_DATA));
        assertEquals("player8", accountLogin(PHONE, "secret8").value.getUnionUserAccount());
    }

    @Test
    public void forgottenPasswordIsReplacedThroughThePhone() {
        server.createAccount("player9", "oldpass9", PHONE);
        LoginActivity screen = toLoginScreen();
        // Forgot password is reached from the login screen, and the new password is typed before
        // the code so the missing-code toast can be checked first.
        click(screen, R.id.darkhorse_tv_forget_pwd);
        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        String code = code(forget, PHONE, "forgetPassword");
        type(forget, R.id.darkhorse_etx_pwd, "newpass9");
        click(forget, R.id.darkhorse_btn_confirm);
        assertEquals("请先输入验证码", toast());
        type(forget, R.id.darkhorse_etx_verify_code, code);
        click(forget, R.id.darkhorse_btn_confirm);
        waitFor(forget::isFinishing);
        // After the reset, the old password is refused with a toast and the login stays pending;
        // the new password completes it.
        type(screen, R.id.darkhorse_etx_account, "player9");
        type(screen, R.id.darkhorse_etx_pwd, "oldpass9");
        click(screen, R.id.darkhorse_btn_enter_game);
        waitFor(() -> "登录失败:帐号或密码错误".equals(toast()));
        assertFalse(login.done());
        type(screen, R.id.darkhorse_etx_pwd, "newpass9");
        click(screen, R.id.darkhorse_btn_enter_game);
        waitFor(login::done);
        assertEquals("player9", login.value.getUnionUserAccount());
    }

    /**
     * Reaches LoginActivity through the one-key register screen's login link and keeps the login
     * Result for the test's asserts.
     */
    private LoginActivity toLoginScreen() {
        initSdk(new Result<>());
        shadowOf(app).clearNextStartedActivities(); // the permission request
        login = login();
        click(open(OneKeyRegisterActivity.class), R.id.darkhorse_tv_login);
        return open(LoginActivity.class);
    }

    private SmsLoginActivity toSmsLogin() {
        click(toLoginScreen(), R.id.darkhorse_tv_phone_login);
        return open(SmsLoginActivity.class);
    }

    private SmsRegisterActivity toSmsRegister() {
        initSdk(new Result<>());
        shadowOf(app).clearNextStartedActivities(); // the permission request
        login = login();
        // The regist_type link leads from the one-key screen to SMS register.
        click(open(OneKeyRegisterActivity.class), R.id.darkhorse_tv_regist_type);
        return open(SmsRegisterActivity.class);
    }

    /** Types the phone, asks for a code and returns the one the stand-in sent. */
    private static String code(Activity screen, String phone, String kind) {
        type(screen, R.id.darkhorse_etx_tel, phone);
        click(screen, R.id.darkhorse_btn_verify_code);
        // Waiting for the sent toast ensures the server has issued the code before smsCode looks
        // it up by phone and kind.
        waitFor(() -> "验证码已发送".equals(toast()));
        return server.smsCode(phone, kind);
    }

    /** Waits for SetPwdActivity, sets the password there and waits for the game's callback. */
    private SetPwdActivity setPassword(String password) {
        // The password screen starts asynchronously after the code is accepted.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        SetPwdActivity set = open(SetPwdActivity.class);
        // Login must still be pending until the password is confirmed.
        assertFalse(login.done());
        type(set, R.id.darkhorse_etx_pwd, password);
        click(set, R.id.darkhorse_btn_confirm);
        waitFor(login::done);
        assertTrue(login.succeeded);
        return set;
    }

    /**
     * Logs in by account and password straight through LoginManager with auto login off, without
     * any screen, and waits until the Result is done.
     */
    private Result<LoginResponse> accountLogin(String account, String password) {
        UserInfo user = new UserInfo();
        user.setUserAccount(account);
        user.setPassword(password);
        user.setIsAuto(UserInfo.FALSE);
        Result<LoginResponse> result = new Result<>();
        LoginManager.getInstance().login(game, user, 1, result);
        waitFor(result::done);
        return result;
    }

    /**
     * Counts the AnalysisEvent rows for one event name. The finally releases the open taken by
     * openDatabase whether the query succeeds or throws.
     */
    private static int events(String event) {
        try (Cursor c = DbManager.getInstance().openDatabase()
                .rawQuery("select count(*) from AnalysisEvent where event=?", new String[]{event})) {
            // count(*) always returns exactly one row, so moveToFirst's result need not be
            // checked.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            DbManager.getInstance().closeDatabase();
        }
    }
}
