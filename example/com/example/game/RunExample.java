/*
 * Boots ExampleGame under Robolectric with a StandInServer listening, then follows the first
 * activity the SDK starts and prints its class and its account and password fields. The main
 * looper is idled in polling loops because the SDK's replies arrive asynchronously. The server is
 * stopped in the finally block whichever path the test takes.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sdkvendor.standin.StandInServer;
import com.velvonex.darkhorse_res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the example game under Robolectric, the Android host here, with the stand-in server on the loopback
 * address that src/test/assets/union_config.json names, and prints the first screen the player sees.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws InterruptedException {
        StandInServer server = StandInServer.start(18765, "test_app_key");
        try {
            Robolectric.buildActivity(ExampleGame.class).setup();
            Intent screen = null;
            // Polls up to 500 times with 10 ms sleeps, roughly five seconds, idling the main
            // looper so posted callbacks run, until some activity has been started.
            for (int i = 0; i < 500 && screen == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Thread.sleep(10);
            }
            if (screen == null) {
                ExampleGame.print("no login screen opened");
                return;
            }
            // The started Intent is replayed into a real activity so that its views exist and can
            // be read.
            Activity activity = Robolectric.buildActivity(activityClass(screen), screen).setup().get();
            EditText account = activity.findViewById(R.id.darkhorse_etx_account);
            // Waits again, with the same bound, for the account field to be filled; a screen
            // without that view skips the wait.
            for (int i = 0; i < 500 && account != null && account.length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            EditText password = activity.findViewById(R.id.darkhorse_etx_pwd);
            System.out.println("[sdk] first screen: " + activity.getClass().getSimpleName()
                    + (account == null ? "" : ", account: " + account.getText())
                    + (password == null ? "" : ", password: " + password.getText()));
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
