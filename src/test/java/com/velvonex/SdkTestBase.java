/*
 * The test server answers on its own threads while the SDK posts its callbacks to Robolectric's
 * paused main looper, so tests pair waitFor with Result.done to reach each step of a flow.
 * setUpSdk reuses one server for the whole JVM and, before each test, resets it, clears static
 * state and databases, and builds a resumed game Activity, so each test meets a first launch.
 * initSdk and login start the SDK from that Activity as a game would; open then pops each Activity
 * the SDK started and builds it from the same intent, and type, click and toast work the screens.
 */
package com.velvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.sdkvendor.standin.StandInServer;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.constants.UnionCode;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.db.DbManager;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.pay.PayManager;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.darkhorse_ui.present.RegisterPresent;
import com.velvonex.usercenter.widget.FloatWindowService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in server once, clears the SDK's singletons and its database between tests, binds the float
 * window's service as the system would, and opens the game's Activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final int PORT = 18765;
    /**
     * Static, so one server instance lasts for every test in the JVM; setUpSdk calls reset on it
     * before each test.
     */
    protected static StandInServer server;

    protected Application app;
    protected GameActivity game;

    @Before
    public void setUpSdk() throws Exception {
        // Started on the first test and not stopped here; later tests reuse it.
        if (server == null) {
            server = StandInServer.start(PORT, "test_app_key");
        }
        server.reset();
        // Each non-final static field of these classes is reset, so no state from an earlier test
        // carries over.
        for (Class<?> c : new Class<?>[]{UnionSDK.class, UserDao.class, AnalysisEventDao.class, DbManager.class,
                PushManager.class, LoginManager.class, PayManager.class, VariableStatusCache.class,
                UnionCode.VariableCode.class, RegisterPresent.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    // Strings become empty, booleans false, ints 0 and every other type null; a
                    // long or other primitive field would make set throw on null, so only these
                    // three primitive types may appear as non-final statics here.
                    f.set(null, f.getType() == String.class ? "" : f.getType() == boolean.class ? false
                            : f.getType() == int.class ? 0 : null);
                }
            }
        }
        // DbHelper is found by name and getField sees public fields only, so DB_SDCARD_PATH must
        // stay public, and static for get(null) to work.
        Field path = Class.forName("com.velvonex.core.db.DbHelper").getField("DB_SDCARD_PATH");
        path.setAccessible(true);
        SQLiteDatabase.deleteDatabase(new File((String) path.get(null)));
        app = RuntimeEnvironment.getApplication();
        // The app-private user database is deleted too, so UserDao starts empty; AccountLoginTest
        // checks that this file exists again after a login.
        SQLiteDatabase.deleteDatabase(app.getDatabasePath("jh_user.db"));
        // Robolectric does not bind services on its own; registering this service's binder makes a
        // bindService call for FloatWindowService receive it.
        FloatWindowService floatService = Robolectric.buildService(FloatWindowService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatWindowService.class), floatService.onBind(new Intent()));
        // setup() runs the Activity through create, start and resume, so the game is in the
        // foreground before any test step.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds; the stand-in answers on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 s: each round drains the main looper so posted callbacks run, checks
        // the condition, then sleeps 10 ms so server threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** setLogoutCallBack and init from the game's Activity, as a game starts the SDK. */
    protected Result<Object> initSdk(Result<Object> logout) {
        Result<Object> init = new Result<>();
        UnionSDK.getInstance().setLogoutCallBack(logout);
        UnionSDK.getInstance().init(game, init);
        // The init result arrives through the main looper only after the server answers, so
        // waitFor drives the looper until either callback has fired.
        waitFor(init::done);
        return init;
    }

    /** UnionSDK.login from the game; returns the game's login callback. */
    protected Result<LoginResponse> login() {
        Result<LoginResponse> login = new Result<>();
        UnionSDK.getInstance().login(game, login);
        // Runs only work already posted; login does not wait for the callback, because the flow
        // goes on through the SDK's screens, which the test opens next.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Opens the next started Activity of the given class, as the system would. */
    protected <T extends Activity> T open(Class<T> cls) {
        // Pops the next started intent from Robolectric's record, so each started Activity is
        // opened once; the assertions name the expected class when it is missing or another one
        // was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no Activity started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Builds the Activity from the very intent the SDK started, so its extras reach onCreate,
        // and runs it up to resumed.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A callback that keeps what it was given. */
    public static class Result<T> implements UnionCallBack<T> {
        public T value;
        public String failure;
        public boolean succeeded;

        @Override
        public void onSuccess(T t) {
            succeeded = true;
            value = t;
        }

        @Override
        public void onFailure(String msg) {
            // A null message is stored as an empty string, because done() tests failure against
            // null.
            failure = msg == null ? "" : msg;
        }

        /**
         * True after either callback; a test still checks succeeded to learn which one came.
         */
        public boolean done() {
            return succeeded || failure != null;
        }
    }
}
