/*
 * Tests the exit prompt, the exit ad, the float window and the user-center web page. exitCallBack
 * appends each choice to exits, so the order of continue and exit can be checked as one string.
 * The float-window tests log in through ChannelPayTest.channelLogin and find the float button
 * among the views the shadow window manager holds. They open UserCenterActivity from it and call
 * the page's JavaScript interface directly to check user info, analytics, pay failure and both
 * logout paths.
 */
package com.velvonex.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;

import com.velvonex.SdkTestBase;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.AnalysisEventBean;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.ExitActivity;
import com.velvonex.darkhorse_ui.activity.ExitPushActivity;
import com.velvonex.usercenter.ui.UserCenterActivity;
import com.velvonex.usercenter.ui.UserCenterJsInterface;
import com.velvonex.usercenter.widget.FloatWindowService;

import java.lang.reflect.Proxy;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class UserCenterExitTest extends SdkTestBase {

    /**
     * Shared by both callback methods; tests compare the whole text, for example continue then
     * exit gives "continue;exit;".
     */
    private final StringBuilder exits = new StringBuilder();
    private final ExitCallBack exitCallBack = new ExitCallBack() {
        @Override
        public void onExitGame() {
            exits.append("exit;");
        }

        @Override
        public void onContinueGame() {
            exits.append("continue;");
        }
    };

    private void exit() {
        UnionSDK.getInstance().exit(game, exitCallBack);
    }

    @Test
    public void exitScreenContinuesOrEndsTheGame() {
        initSdk(new Result<>());
        exit();
        click(open(ExitActivity.class), R.id.darkhorse_btn_continue_game);
        // The first choice is awaited before the second exit so that the order in exits is fixed.
        waitFor(() -> exits.length() > 0);
        exit();
        click(open(ExitActivity.class), R.id.darkhorse_btn_exit_game);
        waitFor(() -> exits.toString().equals("continue;exit;"));
    }

    @Test
    public void exitAdLoadedAfterLoginShowsAndEndsTheGame() throws Exception {
        // Only ad_jump_url is checked later, as it arrives in ExitPushActivity's exit_push extra.
        server.setExitPush("[{\"ad_map_url\":\"http://127.0.0.1:9/ad.png\",\"ad_jump_url\":\"http://game.example/hot\"}]");
        ChannelPayTest.channelLogin(app, game);
        // exit is called only after PushManager holds the ad, and this test then expects
        // ExitPushActivity to open.
        waitFor(() -> new PushManager().getExitPushInfo() != null);
        exit();
        ExitPushActivity ad = open(ExitPushActivity.class);
        assertEquals("http://game.example/hot", new JSONArray(ad.getIntent().getStringExtra("exit_push"))
                .getJSONObject(0).getString("ad_jump_url"));
        click(ad, R.id.darkhorse_btn_exit_game);
        waitFor(() -> exits.toString().equals("exit;"));
        assertTrue(ad.isFinishing());
    }

    /**
     * Looks in every window view for the float button id and returns null when none holds it.
     */
    private static View floatButton(ShadowWindowManagerImpl windows) {
        return windows.getViews().stream().<View>map(v -> v.findViewById(R.id.dalan_imgBtn_float_window))
                .filter(v -> v != null).findFirst().orElse(null);
    }

    /**
     * Idles the main looper after opening the user center, so its page setup has run before the
     * test reads the page.
     */
    private UserCenterActivity openUserCenter(View floatButton) {
        floatButton.performClick();
        UserCenterActivity uc = open(UserCenterActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return uc;
    }

    /**
     * Fetches the page's JavaScript interface by the name the user center registers it under.
     */
    private static UserCenterJsInterface js(WebView page) {
        return (UserCenterJsInterface) shadowOf(page).getJavascriptInterface(UserCenterJsInterface.INTERFACE_NAME);
    }

    @Test
    public void gamePausedBeforeTheFloatWindowsServiceConnects() {
        Result<Object> init = new Result<>();
        UnionSDK.getInstance().setLogoutCallBack(new Result<>());
        UnionSDK.getInstance().init(game, init);
        UnionSDK.getInstance().onPause(game);
        waitFor(init::done);
        assertTrue(init.succeeded);
    }

    @Test
    public void floatWindowGoesWithItsService() throws Exception {
        // Grants overlay permission and binds the float window service to an instance the test
        // controls, so destroying it can be observed.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatWindowService.class),
                service.get().onBind(new Intent()));
        ChannelPayTest.channelLogin(app, game);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        waitFor(() -> floatButton(windows) != null);
        // Destroying the service must also remove the float button from the window manager.
        service.destroy();
        assertNull(floatButton(windows));
    }

    @Test
    public void userCenterShowsTheServersTabsAndAnswersThePagesCalls() throws Exception {
        // Two tabs from the server; the page first loads the first tab's URL.
        server.setTabs("[{\"image_name\":\"usercenter_button_gift\",\"text\":\"礼包\",\"url\":\"http://uc.example/gift\","
                + "\"event\":\"uc_gift\",\"tab_point\":1},{\"image_name\":\"usercenter_button_help\",\"text\":\"帮助\","
                + "\"url\":\"http://uc.example/help\",\"event\":\"uc_help\",\"tab_point\":0}]");
        ShadowSettings.setCanDrawOverlays(true);
        ChannelPayTest.Channel ch = ChannelPayTest.channelLogin(app, game);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        waitFor(() -> floatButton(windows) != null);
        View floatButton = floatButton(windows);
        UserCenterActivity uc = openUserCenter(floatButton);
        assertEquals(2, ((ListView) uc.findViewById(R.id.dalan_uc_lv_left_bar)).getCount());
        WebView page = uc.findViewById(R.id.dalan_uc_wb);
        assertEquals("http://uc.example/gift", shadowOf(page).getLastLoadedUrl());
        // A proxy request whose getUrl is an image and whose other methods all answer false, so
        // isForMainFrame is false; an error for it must leave the page visible.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl")
                        ? Uri.parse("http://uc.example/gift.png") : Boolean.FALSE);
        shadowOf(page).getWebViewClient().onReceivedError(page, image, null);
        assertEquals(View.VISIBLE, page.getVisibility());

        UserCenterJsInterface js = js(page);
        JSONObject user = new JSONObject(js.getUserInfo());
        assertEquals(ch.token, user.getString("access_token"));
        assertEquals(ch.account, user.getString("union_user_account"));
        // uploadData stores an analysis event that get10Record can read back.
        js.uploadData("uc_gift_open");
        List<AnalysisEventBean> events = AnalysisEventDao.getInstance(app).get10Record();
        assertTrue(events.stream().anyMatch(e -> e.getEvent().equals("uc_gift_open")));
        // The malformed pay JSON "{" ends in the pay-failure toast.
        js.invokePayTypeByUc(1, "{");
        waitFor(() -> "支付失败".equals(toast()));
        // logout and backToLogin each fire the game's logout once and finish the user center;
        // backToLogin also leaves is_show_login_tab set.
        js.logout("已退出");
        waitFor(() -> ch.logouts == 1);
        assertTrue(uc.isFinishing());
        UserCenterActivity again = openUserCenter(floatButton);
        js(again.findViewById(R.id.dalan_uc_wb)).backToLogin("切换帐号");
        waitFor(() -> ch.logouts == 2);
        assertTrue(again.isFinishing());
        assertTrue(PreferenceUtil.getBoolean(app, "is_show_login_tab"));
    }
}
