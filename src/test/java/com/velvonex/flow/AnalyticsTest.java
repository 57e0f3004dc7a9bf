/*
 * Checks analytics uploads against the test server, and the lifecycle hooks. The first test
 * records one tagged click from the exit screen and twelve observer events, then uses onPause,
 * onResume and onStop as upload triggers, counting handled uploads by the SDK's success log line.
 * The second checks that onResume and onPause write the tracker's session log lines and send the
 * two lifecycle broadcasts in that order.
 */
package com.velvonex.flow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.velvonex.SdkTestBase;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.ExitActivity;
import com.velvonex.darkhorse_ui.service.AnalysisService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends SdkTestBase {

    /** Waits until the n-th upload's answer was handled (the events are then marked uploaded). */
    private static void awaitUploads(long n) {
        // Counts every matching line logged since the test began, so n is cumulative: after one
        // upload, the next wait passes 2.
        waitFor(() -> ShadowLog.getLogsForTag("UnionSDK").stream()
                .filter(l -> l.msg.equals("UnionSDK analysis event success")).count() == n);
    }

    private static List<String> events(List<JsonObject> clicks) {
        return clicks.stream().map(c -> c.get("event").getAsString()).collect(Collectors.toList());
    }

    @Test
    public void taggedClicksAreUploadedTenAtATimeOnLifecycleBroadcasts() {
        // Creates AnalysisService so it is running when the lifecycle calls below are made.
        Robolectric.buildService(AnalysisService.class).create();
        UnionSDK.getInstance().exit(game, new ExitCallBack() {
            @Override
            public void onExitGame() {
            }

            @Override
            public void onContinueGame() {
            }
        });
        // Choosing continue on the exit screen records the single tagged click sdk_out2_close.
        click(open(ExitActivity.class), R.id.darkhorse_btn_continue_game);
        UnionSDK.getInstance().onPause(game);
        awaitUploads(1);
        assertEquals(List.of("sdk_out2_close"), events(server.clicks()));

        // Twelve events at ten per upload take two rounds: onResume sends ev0 to ev9, onStop sends
        // ev10 and ev11, giving 1 + 10 + 2 = 13 events in all.
        for (int i = 0; i < 12; i++) {
            ObserverManager.getInstance().notifyObservers(new EventMessage("ev" + i, app));
        }
        UnionSDK.getInstance().onResume(game);
        awaitUploads(2);
        UnionSDK.getInstance().onStop(game);
        awaitUploads(3);
        List<String> sent = events(server.clicks());
        assertEquals(13, sent.size());
        assertEquals(List.of("ev10", "ev11"), sent.subList(11, 13));
        // All 13 are distinct, so an event once uploaded is not sent again.
        assertEquals(13, sent.stream().distinct().count());
    }

    @Test
    public void resumeAndPauseReachTheGdtTrackerAndTheLifecycleBroadcasts() {
        UnionSDK.getInstance().onResume(game);
        UnionSDK.getInstance().onPause(game);
        // Lifecycle calls must reach the tracker log tag and the broadcasts in call order, resume
        // before pause.
        assertEquals(List.of("onSessionStart", "onSessionEnd"), ShadowLog.getLogsForTag("GDTTracker").stream()
                .map(l -> l.msg).collect(Collectors.toList()));
        assertEquals(List.of("com.dalan.onResume", "com.dalan.onPause"), shadowOf(app).getBroadcastIntents()
                .stream().map(Intent::getAction).collect(Collectors.toList()));
    }
}
