/*
 * Drives the account screens end to end against the test server: one-key registration, password
 * login, choosing and deleting a saved account, auto login with the bind-phone prompt, and taking
 * over an account kept in the jh_user_info shared preferences. Each test starts the SDK and calls
 * login, then opens every Activity the SDK starts in turn and works its views. The outcome is read
 * from the game's callback, from the server finding the authorize code the game received, from
 * toasts and from the local UserDao store. The private helpers name the screen transitions so each
 * test reads as a sequence of steps.
 */
package com.velvonex.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonex.SdkTestBase;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.AutoActivity;
import com.velvonex.darkhorse_ui.activity.BindTelActivity;
import com.velvonex.darkhorse_ui.activity.LoginActivity;
import com.velvonex.darkhorse_ui.activity.LoginSucActivity;
import com.velvonex.darkhorse_ui.activity.OneKeyRegisterActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountLoginTest extends SdkTestBase {

    @Test
    public void oneKeyRegisterRegistersLogsInAndSavesTheAccount() {
        initSdk(new Result<>());
        Result<LoginResponse> cb = login();
        OneKeyRegisterActivity reg = open(OneKeyRegisterActivity.class);
        EditText etAccount = reg.findViewById(R.id.darkhorse_etx_account);
        // Waits until the screen has put the account it offers into the field, since that arrives
        // after the screen opens.
        waitFor(() -> etAccount.length() > 0);
        String account = etAccount.getText().toString();

        ((CheckBox) reg.findViewById(R.id.darkhorse_chk_agreement)).setChecked(false);
        // With the agreement box cleared, entering only shows the agreement toast, and the check
        // below confirms that the game's callback was not reached.
        click(reg, R.id.darkhorse_btn_enter_game);
        assertEquals("请先阅读并同意用户协议", toast());
        ((CheckBox) reg.findViewById(R.id.darkhorse_chk_agreement)).setChecked(true);
        assertFalse(cb.done());

        click(reg, R.id.darkhorse_btn_enter_game);
        awaitLogin(cb);
        assertEquals(account, cb.value.getUnionUserAccount());
        // The server must find the authorize code handed to the game.
        assertNotNull(server.trade(cb.value.getAuthorizeCode()));
        // createAccount now rejects this name, which shows the registration created the account on
        // the server.
        assertThrows(IllegalArgumentException.class, () -> server.createAccount(account, "x", null));
        assertEquals(account + "，欢迎进入游戏", text(open(LoginSucActivity.class), R.id.tv_auth_account));
        // findPassword looked up with "cur" returns the newly registered account name.
        assertEquals(account, UserDao.getInstance(app).findPassword("cur"));
        assertTrue(app.getDatabasePath("jh_user.db").exists());
        // After the first successful login the SDK no longer reports a first launch.
        assertFalse(LoginManager.isFirstIn(app));
    }

    @Test
    public void accountLoginChecksInputAndPasswordThenLogsIn() {
        server.createAccount("player01", "secret1", null);
        initSdk(new Result<>());
        Result<LoginResponse> cb = login();
        LoginActivity screen = loginScreenFromOneKey();

        // An empty password is refused on the device with a toast; a wrong one goes to the server
        // and its error toast arrives later, hence waitFor; neither reaches the game's callback.
        enterGame(screen, "player01", "");
        assertEquals("请输入密码", toast());
        enterGame(screen, "player01", "wrong1");
        waitFor(() -> toast().contains("帐号或密码错误"));
        assertFalse(cb.done());

        enterGame(screen, "player01", "secret1");
        waitFor(cb::done);
        assertTrue(cb.succeeded);
        assertEquals("player01", cb.value.getUnionUserAccount());
        assertNotNull(server.trade(cb.value.getAuthorizeCode()));
    }

    @Test
    public void savedAccountIsOfferedLogsInWithSavedPasswordAndCanBeDeleted() {
        server.createAccount("player01", "secret1", null);
        initSdk(new Result<>());
        Result<LoginResponse> first = login();
        enterGame(loginScreenFromOneKey(), "player01", "secret1");
        // This first login stores player01 locally, so the next login opens the auto-login screen
        // instead of one-key registration.
        awaitLogin(first);
        assertNextStarted(LoginSucActivity.class);

        Result<LoginResponse> again = login();
        LoginActivity screen = loginScreenFromAuto();
        // The fields are cleared so the checks below only pass if picking the saved account fills
        // them.
        type(screen, R.id.darkhorse_etx_account, "");
        type(screen, R.id.darkhorse_etx_pwd, "");
        // Exactly one saved account is expected, since only player01 has logged in.
        ListView list = showAccounts(screen);
        assertEquals(1, list.getCount());
        assertEquals("player01", ((UserInfo) list.getItemAtPosition(0)).getUserAccount());
        // performItemClick needs a view, so a fresh row from the adapter is passed as the clicked
        // one.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("player01", text(screen, R.id.darkhorse_etx_account));
        // The password is filled from the stored entry, so entering succeeds without typing it.
        assertFalse(text(screen, R.id.darkhorse_etx_pwd).isEmpty());
        click(screen, R.id.darkhorse_btn_enter_game);
        awaitLogin(again);
        assertNotNull(server.trade(again.value.getAuthorizeCode()));
        assertNextStarted(LoginSucActivity.class);

        login();
        screen = loginScreenFromAuto();
        list = showAccounts(screen);
        // The row's close icon opens a confirm dialog; confirming removes the account from
        // UserDao.
        list.getAdapter().getView(0, null, list).findViewById(R.id.drakhorse_img_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.drakhorse_tv_sure).performClick();
        assertFalse(UserDao.getInstance(app).findUserAccount("player01"));
    }

    @Test
    public void autoLoginAsksAccountWithoutPhoneToBindAndStillLogsInWhenClosed() {
        server.createAccount("player02", "secret2", null);
        initSdk(new Result<>());
        Result<LoginResponse> first = login();
        enterGame(loginScreenFromOneKey(), "player02", "secret2");
        awaitLogin(first);
        assertNextStarted(LoginSucActivity.class);

        Result<LoginResponse> cb = login();
        AutoActivity auto = open(AutoActivity.class);
        // Lets the auto screen's show and slide-out animations finish, which starts the login.
        runAutoLogin();
        // started Activities are a stack: init's permission request lies below, so wait for the bind screen itself
        waitFor(() -> shadowOf(app).peekNextStartedActivity().getComponent() != null);
        BindTelActivity bind = open(BindTelActivity.class);
        // The game is not told yet; closing the bind screen and delivering its result back to
        // AutoActivity completes the login, so an account without a phone still logs in.
        assertFalse(cb.done());
        click(bind, R.id.darkhorse_iv_close);
        receive(auto, bind);
        assertTrue(cb.succeeded);
        assertEquals("player02", cb.value.getUnionUserAccount());
        assertNotNull(server.trade(cb.value.getAuthorizeCode()));
        assertNextStarted(LoginSucActivity.class);
    }

    @Test
    public void accountSavedByTheOldVersionIsCarriedOverAndLogsInAutomatically() {
        // Unlike player02, this account has a phone number, and here the login completes without
        // any bind screen being handled.
        server.createAccount("player03", "secret3", "13800000003");
        String md5 = AccountManager.md5Password("secret3");
        // Writes the account name and MD5 password into the jh_user_info preferences before init;
        // by the time AutoActivity opens, UserDao holds the same MD5 string for player03.
        app.getSharedPreferences("jh_user_info", Context.MODE_PRIVATE).edit()
                .putString("user_name", "player03").putString("password", md5).commit();
        initSdk(new Result<>());
        Result<LoginResponse> cb = login();
        open(AutoActivity.class);
        assertEquals(md5, UserDao.getInstance(app).findPassword("player03"));
        runAutoLogin();
        awaitLogin(cb);
        assertEquals("player03", cb.value.getUnionUserAccount());
    }

    /** Waits for the game's callback or the SDK's failure toast (a failed login does not reach the game). */
    private static void awaitLogin(Result<LoginResponse> cb) {
        // String.valueOf turns a missing toast into "null", so startsWith never receives null.
        waitFor(() -> cb.done() || String.valueOf(toast()).startsWith("登录失败"));
        // The latest toast is the assertion message, so a failed login reports what the SDK
        // showed.
        assertTrue(toast(), cb.succeeded);
    }

    private LoginActivity loginScreenFromOneKey() {
        click(open(OneKeyRegisterActivity.class), R.id.darkhorse_tv_login);
        return open(LoginActivity.class);
    }

    /** The saved account opens the auto login; its "change account" link leads to the account login. */
    private LoginActivity loginScreenFromAuto() {
        click(open(AutoActivity.class), R.id.darkhorse_tv_change_account);
        return open(LoginActivity.class);
    }

    private static void enterGame(LoginActivity screen, String account, String password) {
        type(screen, R.id.darkhorse_etx_account, account);
        type(screen, R.id.darkhorse_etx_pwd, password);
        click(screen, R.id.darkhorse_btn_enter_game);
    }

    private ListView showAccounts(LoginActivity screen) {
        // The saved accounts appear in a PopupWindow, so the list is found in its content view.
        click(screen, R.id.darkhorse_iv_show_account);
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.darkhorse_lv_account);
    }

    /** AutoActivity shows itself for 3 s, then slides out and logs in when that animation ends. */
    private static void runAutoLogin() {
        // Robolectric runs the real view animations on the paused looper's clock: 3 s shown, 0.3 s slide-out,
        // whose onAnimationEnd starts the login
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static void receive(Activity caller, Activity child) {
        // Hands the child's result code and intent to the caller's onActivityResult as the system
        // would when the child finishes; the child's start intent matches it to the caller's
        // pending request.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private void assertNextStarted(Class<?> cls) {
        // Consumes that started intent, so the following open() sees the one after it.
        assertEquals(cls.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
