/*
 * Covers screens off the main login path. The agreement screen opens from both the one-key and the
 * old register screens, and the old screen's enter button follows the agreement box. Game notices
 * are set at the test server before init and loaded into PushManager. They are shown in
 * GameNoticeActivity01 before the login screen, and the same notice_info extra also drives the
 * older GameNoticeActivity.
 */
package com.velvonex.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvonex.SdkTestBase;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.GameNoticeActivity;
import com.velvonex.darkhorse_ui.activity.GameNoticeActivity01;
import com.velvonex.darkhorse_ui.activity.LoginActivity;
import com.velvonex.darkhorse_ui.activity.OneKeyRegisterActivity;
import com.velvonex.darkhorse_ui.activity.ProtocolActivity;
import com.velvonex.darkhorse_ui.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The user agreement, the deprecated register screen and the game notices. */
public class ScreensTest extends SdkTestBase {

    @Test
    public void agreementOpensFromRegisterScreensAndGatesTheOldRegisterScreen() {
        initSdk(new Result<>());
        login();
        click(open(OneKeyRegisterActivity.class), R.id.darkhorse_tv_agreement);
        ProtocolActivity protocol = open(ProtocolActivity.class);
        click(protocol, R.id.darkhorse_iv_close);
        assertTrue(protocol.isFinishing());

        // The old register screen is built directly; its enter button is enabled only while the
        // agreement box is checked.
        RegisterActivity old = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        CheckBox agree = old.findViewById(R.id.darkhorse_chk_agreement);
        agree.setChecked(false);
        assertFalse(old.findViewById(R.id.darkhorse_btn_enter_game).isEnabled());
        agree.setChecked(true);
        assertTrue(old.findViewById(R.id.darkhorse_btn_enter_game).isEnabled());
        // Opening the agreement keeps the old screen open, while going to login finishes it.
        click(old, R.id.darkhorse_tv_agreement);
        open(ProtocolActivity.class);
        assertFalse(old.isFinishing());
        click(old, R.id.darkhorse_tv_login);
        open(LoginActivity.class);
        assertTrue(old.isFinishing());
    }

    @Test
    public void noticesShowBeforeTheLoginScreen() {
        // Two notices, the second with an empty jump_url, so the pager and the tab strip each hold
        // two items.
        server.setNotices("[{\"type\":1,\"content_url\":\"http://127.0.0.1/n1\",\"text\":\"活动公告\","
                + "\"jump_url\":\"http://127.0.0.1/j1\"},{\"type\":2,\"content_url\":\"http://127.0.0.1/n2\","
                + "\"text\":\"更新公告\",\"jump_url\":\"\"}]");
        initSdk(new Result<>());
        // Login is called only after PushManager holds the notices, so the notice screen comes
        // before the register screen.
        waitFor(() -> new PushManager().getNoticeInfo() != null);
        shadowOf(app).clearNextStartedActivities(); // the permission request
        login();
        GameNoticeActivity01 notice = open(GameNoticeActivity01.class);
        assertEquals(2, ((ViewPager) notice.findViewById(R.id.darkhorse_viewpager_game_bulletin))
                .getAdapter().getCount());
        // The tab strip's first child holds the tab views; the second tab carries the second
        // notice's text.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) notice.findViewById(R.id.darkhorse_stl_tab)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("更新公告", text(tabs.getChildAt(1).findViewById(R.id.tv_text)));
        // Nothing else starts while the notice is shown; login goes on only once its result
        // reaches the game activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        click(notice, R.id.drakhorse_img_bulletin_close);
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        shadowOf(game).receiveResult(notice.getIntent(), Activity.RESULT_OK, shadowOf(notice).getResultIntent());
        open(OneKeyRegisterActivity.class);

        // The older notice screen reads the same notice_info JSON and puts the two texts on its
        // left and right buttons.
        Intent intent = new Intent(app, GameNoticeActivity.class)
                .putExtra("notice_info", notice.getIntent().getStringExtra("notice_info"));
        GameNoticeActivity old = Robolectric.buildActivity(GameNoticeActivity.class, intent).setup().get();
        assertEquals("活动公告", text(old.findViewById(R.id.darkhorse_btn_bulletin_left)));
        assertEquals("更新公告", text(old.findViewById(R.id.darkhorse_btn_bulletin_right)));
    }

    /**
     * Casts without checking, so it is only for views that are TextViews.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
