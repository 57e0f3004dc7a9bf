package com.velvonex.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvonex.SdkTestBase;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.UiUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Covers how a union login sends and saves the password, and what each input check refuses and
 * toasts.
 */
public class LoginRulesTest extends SdkTestBase {

    /**
     * Toast count before the next expect call, so each call checks only the toasts its own check
     * showed.
     */
    private int toasts;

    @Test
    public void unionLoginSendsSavedOrHashedPasswordAndSavesItOnlyWhenRemembered() {
        String token = server.createAccount("player01", "secret1", null);
        String md5 = AccountManager.md5Password("secret1");
        initSdk(new Result<>()); // init turns is_remember_password on
        UserDao dao = UserDao.getInstance(app);
        // Saved with the md5, so the placeholder login below stands for it.
        dao.add("player01", md5, "");

        // the placeholder a saved account shows stands for the saved md5
        unionLogin("player01", "\u2605\u2605\u2605\u2605\u2605\u2605");
        assertEquals(md5, dao.findPassword("player01"));
        assertEquals(token, dao.findToken("player01"));
        assertEquals("player01", dao.findPassword("cur"));
        // a typed password is sent as its md5, and the md5 is what gets saved
        dao.update("player01", "", "");
        unionLogin("player01", "secret1");
        assertEquals(md5, dao.findPassword("player01"));
        // a 32-char password is already an md5 (the old version's saved one): sent as is
        unionLogin("player01", md5);

        // With remembering off, the login still succeeds but the saved password is emptied, while
        // "cur" still names the account.
        PreferenceUtil.putBoolean(app, "is_remember_password", false);
        unionLogin("player01", "secret1");
        assertEquals("", dao.findPassword("player01"));
        assertEquals("player01", dao.findPassword("cur"));
    }

    @Test
    public void inputChecksRefuseWithTheirReason() {
        toasts = ShadowToast.shownToastCount();
        expect(UiUtil.validateInputAccountPsd(game, "", "secret1", false), "请输入帐号");
        expect(UiUtil.validateInputAccountPsd(game, "player01", "", false), "请输入密码");
        // Without the register flag, only presence is checked, so a short account and password
        // pass.
        expect(UiUtil.validateInputAccountPsd(game, "p_1", "12345", false), null); // login: only presence
        expect(UiUtil.validateInputAccountPsd(game, "play_01", "secret1", true), "帐号须为6-20位字母或数字");
        expect(UiUtil.validateInputAccountPsd(game, "play1", "secret1", true), "帐号须为6-20位字母或数字");
        expect(UiUtil.validateInputAccountPsd(game, "player01", "12345", true), "密码长度须为6-20位");
        expect(UiUtil.validateInputAccountPsd(game, "player", "123456", true), null);
        // Twenty characters is the upper bound that still passes; twenty-one is refused.
        expect(UiUtil.validatePassword(game, "12345678901234567890"), null);
        expect(UiUtil.validatePassword(game, "123456789012345678901"), "密码长度须为6-20位");

        expect(UiUtil.validateTel(game, ""), "请输入手机号");
        expect(UiUtil.validateTel(game, "1380000000"), "请输入正确的手机号");
        // Eleven digits but not starting with 1 is still refused.
        expect(UiUtil.validateTel(game, "23800000000"), "请输入正确的手机号");
        expect(UiUtil.validateTel(game, "13800000000"), null);
        // The phone is checked before the code.
        expect(UiUtil.validateSmsInput(game, "1380000000", "123456"), "请输入正确的手机号");
        expect(UiUtil.validateSmsInput(game, "13800000000", ""), "请输入验证码");
        expect(UiUtil.validateSmsInput(game, "13800000000", "123456"), null);
    }

    /** Logs in through LoginManager (UnionLogin, type 1) as the screens do; the stand-in must accept it. */
    private void unionLogin(String account, String password) {
        UserInfo info = new UserInfo();
        info.setUserAccount(account);
        info.setPassword(password);
        info.setIsFirstIn(UserInfo.FALSE);
        info.setIsAuto(UserInfo.FALSE);
        info.setPageTag(UserInfo.IS_FROM_PAGE_LOGIN);
        Result<LoginResponse> cb = new Result<>();
        LoginManager.getInstance().login(game, info, 1, cb);
        // The callback comes back asynchronously; block until it reports done.
        waitFor(cb::done);
        assertTrue(password + ": " + cb.failure, cb.succeeded);
    }

    /** The check's answer, and its reason toasted when it refuses (reason null: accepted without a toast). */
    private void expect(boolean accepted, String reason) {
        // An accepted input must not toast, so a null reason expects no new toast; a refusal
        // compares the latest toast text.
        assertEquals(reason, accepted ? null : toast());
        assertEquals(reason == null ? toasts : toasts + 1, ShadowToast.shownToastCount());
        // Moves the baseline on, so the next expect call counts from here.
        toasts = ShadowToast.shownToastCount();
    }
}
