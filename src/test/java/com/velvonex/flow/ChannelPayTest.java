/*
 * Drives the channel-framework entry point the way a game would. A Channel object initialises
 * DalanChannelAPI, logs a new player in through the one-key register screen, trades the returned
 * session with the test server and then buys. Its callbacks record the last result code and
 * payload. Every test starts from channelLogin, whose returned Channel carries the account and
 * access token that later asserts compare with the pay screen, the server's orders and the user
 * info. Results arrive asynchronously, so each step either idles the main looper or blocks in
 * Channel.await until onFinished has fired.
 */
package com.velvonex.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.switfpass.pay.activity.PayPlugin;
import com.velvonex.GameActivity;
import com.velvonex.SdkTestBase;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.server.pay.PayManager;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.OneKeyRegisterActivity;
import com.velvonex.darkhorse_ui.pay.PayActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import prj.chameleon.Dalan.DalanChannelAPI;
import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;

public class ChannelPayTest extends SdkTestBase {

    /** The game's side of the channel framework: DalanChannelAPI with the game's callbacks. */
    static final class Channel implements IDispatcherCb, IAccountActionListener {
        final DalanChannelAPI api = new DalanChannelAPI();
        /**
         * Null until onFinished runs. await sets it back to null, so the next await waits for a
         * fresh result instead of returning the previous one.
         */
        Integer code;
        /**
         * Unlike code, this is never cleared, so after login it still holds the uid and session_id
         * that channelLogin reads.
         */
        JSONObject data;
        /**
         * Counts onAccountLogout calls; the user-center test waits for it to reach 1 and then 2.
         */
        int logouts;
        /**
         * Filled by channelLogin from the login payload and from the server trade, then compared
         * with what the pay screen and the user center receive.
         */
        String account;
        String token;

        @Override
        public void onFinished(int retCode, JSONObject json) {
            code = retCode;
            data = json;
        }

        @Override
        public void onAccountLogout() {
            logouts++;
        }

        /**
         * Blocks in waitFor until onFinished has stored a code, then returns it and clears it, so
         * two awaits need two separate results.
         */
        int await() {
            waitFor(() -> code != null);
            int c = code;
            code = null;
            return c;
        }

        /**
         * Every purchase uses order id "order-1", which the Alipay test later finds as
         * out_trade_no in the server's order.
         */
        void buy(Activity game) {
            api.buy(game, "order-1", "role-1", "勇者", "s1", "60钻石", "diamond60", "60 diamonds", 60, 600,
                    "http://game.example/notify", this);
            // Idling the main looper runs the work buy posted, so a started pay screen or an early
            // failure result is visible once buy returns.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Channel init and login of a new player (one-key register), the game server's trade, then onLoginRsp. */
    static Channel channelLogin(Application app, GameActivity game) throws Exception {
        Channel ch = new Channel();
        // init answers through onFinished, so await must see 0 before login is called.
        ch.api.init(game, false, ch);
        assertEquals(0, ch.await());
        ch.api.login(game, ch, ch);
        shadowOf(Looper.getMainLooper()).idle();
        // Builds the one-key register screen from the intent that login started and runs it
        // through setup like a real launch.
        OneKeyRegisterActivity register = Robolectric.buildActivity(OneKeyRegisterActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextView account = register.findViewById(R.id.darkhorse_etx_account);
        // The account field is filled asynchronously, so entering before it has text would submit
        // an empty account.
        waitFor(() -> account.length() > 0);
        ((CheckBox) register.findViewById(R.id.darkhorse_chk_agreement)).setChecked(true);
        // The agreement box is ticked first; the click then completes the login and fires
        // onFinished with the uid and session_id.
        register.findViewById(R.id.darkhorse_btn_enter_game).performClick();
        assertEquals(0, ch.await());
        ch.account = ch.data.getString("uid");
        assertEquals(account.getText().toString(), ch.account);
        // session_id is URL-safe Base64, and its decoded text must end with "#4.0".
        String session = new String(Base64.decode(ch.data.getString("session_id"), Base64.URL_SAFE), "UTF-8");
        assertTrue(session, session.endsWith("#4.0"));
        // The four characters of the suffix are dropped before trading; for example "abc#4.0"
        // becomes "abc". A null map means the server did not accept that code.
        Map<String, String> traded = server.trade(session.substring(0, session.length() - 4));
        assertNotNull("the session's code is no valid authorize code", traded);
        ch.token = traded.get("access_token");
        // Hands the game server's answer back to the SDK as a loginInfo JSON with the traded token
        // and union user id. The pay and user-center tests depend on this step.
        ch.api.onLoginRsp("{\"loginInfo\":{\"token\":\"" + ch.token + "\",\"uid\":\""
                + traded.get("union_user_id") + "\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        // Forgets the activities started during login, so payScreen's peek sees only what buy
        // starts.
        shadowOf(app).clearNextStartedActivities();
        return ch;
    }

    /**
     * Waits until buy has started an activity, because the pay screen opens asynchronously after
     * the order call.
     */
    private PayActivity payScreen() {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return open(PayActivity.class);
    }

    @Test
    public void channelLoginGivesTheGameATradeableSessionAndHandsTheUserToPay() throws Exception {
        Channel ch = channelLogin(app, game);
        // Init plus login records exactly one activation at the server.
        assertEquals(1, server.activations().size());
        ch.buy(game);
        PayActivity pay = payScreen();
        // The pay screen gets the logged-in user through its intent, and its token and account
        // must match what channelLogin stored.
        UnionUserInfo user = (UnionUserInfo) pay.getIntent().getSerializableExtra("pay_user_info");
        assertEquals(ch.token, user.getAccess_token());
        assertEquals(ch.account, user.getUnion_user_account());
        assertEquals("6.00元", ((TextView) pay.findViewById(R.id.darkhorse_tv_pay_amount)).getText().toString());
    }

    @Test
    public void alipayPaidThenUnpaid() throws Exception {
        Channel ch = channelLogin(app, game);
        ch.buy(game);
        // Queues Alipay's answer with status 9000, which the game sees as code 0. The second
        // purchase below queues no new answer, ends with 11, and still leaves a second order at
        // the server.
        PayTask.setNextResult("resultStatus={9000};result={};memo={}");
        click(payScreen(), R.id.darkhorse_btn_pay_alipay);
        assertEquals(0, ch.await());
        // The server's first order must carry the account, the fee as 6.00 and the game's order
        // id.
        JsonObject order = server.orders().get(0);
        assertEquals(ch.account, order.get("union_user_account").getAsString());
        assertEquals("6.00", order.get("total_fee").getAsString());
        assertEquals("order-1", order.getAsJsonObject("order").get("out_trade_no").getAsString());

        ch.buy(game);
        click(payScreen(), R.id.darkhorse_btn_pay_alipay);
        assertEquals(11, ch.await());
        assertEquals(2, server.orders().size());
    }

    @Test
    public void wechatPaysThroughSwiftpass() throws Exception {
        Channel ch = channelLogin(app, game);
        ch.buy(game);
        PayActivity pay = payScreen();
        click(pay, R.id.darkhorse_btn_pay_wechat);
        // Choosing WeChat starts the Swiftpass PayPlugin activity, carrying the token id that the
        // server returned for this order.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent plugin = shadowOf(app).getNextStartedActivity();
        assertEquals(PayPlugin.class.getName(), plugin.getComponent().getClassName());
        assertEquals(server.orders().get(0).get("swiftpass_token_id").getAsString(),
                plugin.getStringExtra(PayPlugin.EXTRA_TOKEN_ID));
        // Delivers the plugin's RESULT_OK with resultCode "success" back to the pay screen, which
        // then reports 0 to the game.
        shadowOf(pay).receiveResult(plugin, Activity.RESULT_OK, new Intent().putExtra("resultCode", "success"));
        assertEquals(0, ch.await());
    }

    @Test
    public void payIsRefusedUnderAntiAddictionAndWithoutAccessToken() throws Exception {
        Channel ch = channelLogin(app, game);
        // Once the server flags the account, buy opens no pay screen and sends the game no result.
        // The only signal is the antiAddiction response log line, so the test waits for that.
        server.markAntiAddiction(ch.account);
        ch.buy(game);
        waitFor(() -> ShadowLog.getLogsForTag("UnionSDK").stream()
                .anyMatch(l -> l.msg.startsWith("/v1/pay/antiAddiction response")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ch.code);

        // A login response without an access token replaces the session. buy then fails with 11,
        // with no pay screen and no order.
        UnionUserInfo noToken = new UnionUserInfo();
        noToken.setUnion_user_id("100001");
        UnionSDK.getInstance().onLoginRsp(game, noToken);
        ch.buy(game);
        assertEquals(11, ch.await());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void payFailuresBeforeLoginAndFromTheServerReachTheGame() throws Exception {
        // A Channel that never logged in gets 11 from buy.
        Channel early = new Channel();
        early.buy(game);
        assertEquals(11, early.await());

        Channel ch = channelLogin(app, game);
        // payPlatform with type 1 and an empty JSONObject reports a failure to its callback.
        Result<Object> noAlipayInfo = new Result<>();
        PayManager.getInstance().payPlatform(game, 1, new JSONObject(), noAlipayInfo);
        assertNotNull(noAlipayInfo.failure);

        ch.buy(game);
        PayActivity pay = payScreen();
        // After the server's app key changes, the Alipay click fails with 11. The next buy also
        // ends with 11, and no order is ever stored.
        server.setAppKey("other_key");
        click(pay, R.id.darkhorse_btn_pay_alipay);
        assertEquals(11, ch.await());
        ch.buy(game);
        assertEquals(11, ch.await());
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void channelLogoutSucceedsOnlyWhenLoggedIn() throws Exception {
        Channel ch = channelLogin(app, game);
        // Right after login, the first logout is expected to give 22. The second gives 23 and a
        // toast, since nobody is logged in any more.
        ch.api.logout(game, ch);
        assertEquals(22, ch.await());
        ch.api.logout(game, ch);
        assertEquals(23, ch.await());
        assertEquals("没有登录", toast());
    }
}
