/*
 * Checks rules of core classes on their own. ObserverManager stores only string events and adds an
 * observer once, and DbManager shares one connection while counting opens. UserDao moves an old
 * sdcard database into private storage, PayResult splits an Alipay result string into fields, and
 * CallbackManagerImpl routes activity results by request code.
 */
package com.velvonex.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.SdkTestBase;
import com.velvonex.core.common.bean.AnalysisEventBean;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.db.DbManager;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.IObserver;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.server.pay.PayResult;
import com.velvonex.usercenter.api.CallbackManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class CoreRulesTest extends SdkTestBase {

    @Test
    public void observersStoreStringEventsOnlyAndAreAddedOnce() {
        ObserverManager observers = ObserverManager.getInstance();
        // A string event is stored, while the int event and the argument-less notify store
        // nothing, so exactly one row, sdk_pay_alipay, remains.
        observers.notifyObservers(new EventMessage("sdk_pay_alipay", app));
        observers.notifyObservers(new EventMessage(503, app));
        observers.notifyObservers();
        List<AnalysisEventBean> stored = AnalysisEventDao.getInstance(app).get10Record();
        assertEquals(List.of("sdk_pay_alipay"), stored.stream().map(AnalysisEventBean::getEvent)
                .collect(Collectors.toList()));

        List<EventMessage> seen = new ArrayList<>();
        IObserver observer = seen::add;
        observers.addObserver(observer);
        // The second add of the same observer is ignored, so one notify gives one call. Removing
        // it in finally keeps the singleton from holding it for later tests.
        observers.addObserver(observer);
        try {
            observers.notifyObservers(new EventMessage(502, app));
            assertEquals(1, seen.size());
        } finally {
            observers.removeObserver(observer);
        }
        assertThrows(NullPointerException.class, () -> observers.addObserver(null));
    }

    @Test
    public void databaseStaysOpenUntilTheLastClose() {
        AnalysisEventDao.getInstance(app);
        DbManager db = DbManager.getInstance();
        // Each open returns the same instance and adds to a count; the database closes only at the
        // second close, matching the two opens, and a later open gives an open database again.
        SQLiteDatabase first = db.openDatabase();
        SQLiteDatabase second = db.openDatabase();
        assertTrue(first == second);
        db.closeDatabase();
        assertTrue(first.isOpen());
        db.closeDatabase();
        assertFalse(first.isOpen());
        assertTrue(db.openDatabase().isOpen());
        db.closeDatabase();
    }

    @Test
    public void accountsAnEarlierVersionSavedOnTheSdcardMoveToPrivateStorage() throws Exception {
        // The sdcard path is read by reflection, and an old database with one userNew row is
        // created there.
        Field path = Class.forName("com.velvonex.core.db.DbHelper").getField("DB_SDCARD_PATH");
        path.setAccessible(true);
        File sdcard = new File((String) path.get(null));
        sdcard.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(sdcard, null);
        old.execSQL("create table userNew(id INTEGER PRIMARY KEY AUTOINCREMENT, user_account varchar(32) not null,"
                + " password varchar(32) not null, time int not null, auto_token TEXT not null)");
        old.execSQL("insert into userNew(user_account, password, time, auto_token) values('dl1', 'pw1', 1, '')");
        old.close();
        // Reading through UserDao moves the data: the password is found and the sdcard file no
        // longer exists.
        assertEquals("pw1", UserDao.getInstance(app).findPassword("dl1"));
        assertFalse(sdcard.exists());
    }

    @Test
    public void alipayResultIsParsedFieldByField() {
        // Each field is the text inside the braces after its key, with nested braces in result
        // kept. A missing result gives null, as does a null input for the status.
        PayResult paid = new PayResult("resultStatus={9000};result={{\"alipay_trade_app_pay_response\":"
                + "{\"code\":\"10000\"}}};memo={}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}", paid.getResult());
        PayResult noResult = new PayResult("resultStatus={6001};memo={用户中途取消}");
        assertEquals("6001", noResult.getResultStatus());
        assertNull(noResult.getResult());
        assertNull(new PayResult(null).getResultStatus());
    }

    @Test
    public void activityResultReachesOnlyTheCallbackOfItsRequestCode() {
        CallbackManagerImpl manager = new CallbackManagerImpl();
        List<String> calls = new ArrayList<>();
        // Only the callback registered for the exact request code runs: logout gets 7, while the
        // neighbouring code logout+1 and the unknown 12345 get nothing.
        int logout = CallbackManagerImpl.RequestCodeOffset.Logout.toRequestCode();
        manager.registerCallback(logout, (code, data) -> calls.add("logout " + code));
        manager.registerCallback(logout + 1, (code, data) -> calls.add("other " + code));
        manager.onActivityResult(logout, 7, new Intent());
        manager.onActivityResult(12345, 8, null);
        assertEquals(List.of("logout 7"), calls);
    }
}
