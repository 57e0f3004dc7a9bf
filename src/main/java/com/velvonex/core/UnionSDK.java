/*
 * Single entry point a game calls for init, login, pay, logout, exit and activity lifecycle
 * events. Each public call checks its arguments and hands the work to one LogicAction instance.
 * The game's callbacks are wrapped in inner-callback objects held in public static fields, so
 * other classes can report results later. setLogoutCallBack must run before init, and onLoginRsp
 * must run before pay. Login either shows a notice screen first or goes straight to the login UI,
 * and onActivityResult resumes the login when that notice screen returns. Lifecycle calls show or
 * hide the floating user-center window, notify ObserverManager and send broadcasts.
 */
package com.velvonex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.core.action.LogicAction;
import com.velvonex.core.adapter.UserCenterAdapter;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.interfaces.IActivityLifecycle;
import com.velvonex.core.interfaces.IUnionSdk;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.server.pay.PayManager;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;

import java.lang.reflect.Field;

public class UnionSDK implements IActivityLifecycle, IUnionSdk {

    /**
     * Created on the first getInstance call and kept for the process; onDestroy clears some of its
     * state but never this reference.
     */
    private static UnionSDK sInstance;
    private LogicAction mLogicAction;
    /**
     * Set only by onLoginRsp; pay refuses to go on while it is still null.
     */
    private UnionUserInfo mUserInfo;
    private UserCenterAdapter mUserCenterAdpater;
    /**
     * Context stored by the last init that got past its checks; onActivityResult uses it to
     * restart login, and onDestroy sets it back to null.
     */
    private Context mContext;

    /**
     * Public and static so code outside this class can report results through them;
     * LogicAction.pay, for example, fails through sPayInnerCallback. Each field holds only the
     * wrapper from the latest call that set it.
     */
    public static LogicAction.LogoutInnerCallback sLogoutInnerCallback = null;
    public static LogicAction.ExitInnerCallback sExitInnerCallback = null;
    public static PayManager.PayInnerCallback sPayInnerCallback = null;
    public static LoginManager.LoginInnerCallback sLoginInnerCallback = null;

    /**
     * One LogicAction per SDK instance; its stored init state decides whether login can go ahead.
     */
    private UnionSDK() {
        mLogicAction = new LogicAction();
    }

    public static UnionSDK getInstance() {
        if (null == sInstance) {
            sInstance = new UnionSDK();
        }
        return sInstance;
    }

    @Override
    public void setLogoutCallBack(UnionCallBack unionCallBack) {
        LogUtil.d("UnionSDK setLogoutCallBack");
        if (unionCallBack == null) {
            throw new RuntimeException("UnionSDK logout fail,UnionCallBack can not be null");
        }
        // The logout wrapper must exist before init, or init fails. onDestroy clears it, so it has
        // to be set again when a new session starts.
        sLogoutInnerCallback = mLogicAction.new LogoutInnerCallback(unionCallBack);
    }

    @Override
    public void init(Context context, UnionCallBack unionCallBack) {
        LogUtil.d("UnionSDK init");
        // The wrapper is an inner object of mLogicAction, so it posts its results on whatever
        // context LogicAction.init stores.
        LogicAction.InitInnerCallback initInnerCallback = mLogicAction.new InitInnerCallback(unionCallBack);
        if (unionCallBack == null) {
            throw new RuntimeException("UnionSDK init fail,UnionCallBack can not be null");
        }
        // A null context is reported through the callback rather than thrown. When LogicAction has
        // no stored context yet, InitInnerCallback calls the game directly and shows no dialog.
        if (context == null) {
            String msg = "UnionSDK init fail,context can not be null";
            LogUtil.e(msg);
            initInnerCallback.onFailure(msg);
        } else {
            // Order rule: setLogoutCallBack comes first. Otherwise init fails and returns without
            // touching LogicAction, so mContext and the adapter keep their old values.
            if (null == sLogoutInnerCallback) {
                String msg = "UnionSDK init fail,請把setLogoutCallBack放在init接口前調用";
                LogUtil.e(msg);
                initInnerCallback.onFailure(msg);
                return;
            }
            mLogicAction.init(context, initInnerCallback);
            mContext = context;
            // Each init that passes its checks builds a new UserCenterAdapter; the lifecycle
            // methods and onLoginRsp work on it.
            mUserCenterAdpater = new UserCenterAdapter(context);
        }
    }

    @Override
    public void login(Context context, UnionCallBack<LoginResponse> unionCallBack) {
        LogUtil.d("UnionSDK login");
        // Stored statically so onActivityResult can reuse it when the notice screen finishes.
        sLoginInnerCallback = LoginManager.getInstance().new LoginInnerCallback(unionCallBack);
        if (unionCallBack == null) {
            throw new RuntimeException("UnionCallBack<LoginResponse> can not be null.");
        }
        if (context == null) {
            String msg = "UnionSDK login fail,context can not be null";
            LogUtil.e(msg);
            sLoginInnerCallback.onFailure(msg);
        } else {
            PushManager pushManager = new PushManager();
            // If PushManager holds non-empty notice text, the notice screen opens with
            // NOTICE_REQUEST_CODE and login is put off. onActivityResult starts the login on
            // RESULT_OK.
            if (pushManager.getNoticeInfo() != null && pushManager.getNoticeInfo().length() > 0) {
                mLogicAction.notice(context, LogicAction.NOTICE_REQUEST_CODE);
            } else {
                mLogicAction.login(context, sLoginInnerCallback);
            }
        }
    }

    @Override
    public void onLoginRsp(Context context, UnionUserInfo userInfo) {
        LogUtil.d("UnionSDK onLoginRsp");
        LogUtil.d("UnionSDK UnionUserInfo = " + userInfo);
        // The account name is read from the local database row keyed by CUR_ACCOUNT and overwrites
        // whatever the caller set.
        userInfo.setUnion_user_account(UserDao.getInstance(
                context.getApplicationContext()).findPassword(UserDao.CUR_ACCOUNT));
        // Precondition: init has created mUserCenterAdpater.
        mUserCenterAdpater.setUserInfo(userInfo);
        mUserInfo = userInfo;
        // Shows the notice with request code 0 only if it has not been shown already. Code 0
        // differs from NOTICE_REQUEST_CODE, so its result does not start a login in
        // onActivityResult.
        if (!PushManager.sNoticeShowed) {
            mLogicAction.notice(context, 0);
        }
    }

    @Override
    public void logout(Context context, UnionCallBack... logoutInnerCallback) {
        // The varargs callbacks passed in are not used; the result always goes through the wrapper
        // registered by setLogoutCallBack.
        mLogicAction.logout(context, sLogoutInnerCallback);
    }

    @Override
    public void pay(Context context, PayInfo payInfo, UnionCallBack unionCallBack) {
        LogUtil.d("UnionSDK pay");
        LogUtil.d("setUserInfo = " + mUserInfo);
        LogUtil.d("payInfo = " + payInfo);
        sPayInnerCallback = new PayManager.PayInnerCallback(unionCallBack);
        if (unionCallBack == null) {
            throw new RuntimeException("UnionSDK pay fail,UnionCallBack can not be null");
        }
        // Checks run in this order: context, then login state, then field checks. Each early
        // failure is reported through sPayInnerCallback.
        if (context == null) {
            String msg = "UnionSDK pay fail,context can not be null";
            LogUtil.e(msg);
            sPayInnerCallback.onFailure(msg);
        } else if (mUserInfo == null) {
            String msg = "UnionSDK pay fail,onLoginRsp must be called before pay";
            LogUtil.e(msg);
            sPayInnerCallback.onFailure(msg);
        } else {
            // Reflects over the runtime class's own declared fields, not inherited ones. Every
            // field except union_extend and pay_type is logged when it is null or an Integer equal
            // to 0, but these checks never stop the payment.
            Class<? extends PayInfo> payClass = payInfo.getClass();
            Field[] payFields = payClass.getDeclaredFields();
            for (Field f : payFields) {
                f.setAccessible(true);
                try {
                    if (!f.getName().equals("union_extend") && !f.getName().equals("pay_type")) {
                        if (f.get(payInfo) == null) {
                            String msg = f.getName() + " can not be " + f.get(payInfo);
                            LogUtil.e(msg);
                        } else if (f.get(payInfo).getClass().getName().equals("java.lang.Integer") && ((Integer) f.get(payInfo)).intValue() == 0){
                            String msg = f.getName() + " can not be " + f.get(payInfo);
                            LogUtil.e(msg);
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // Every declared UnionUserInfo field except union_app_id and union_channel must be
            // non-null. The first null field fails the payment and returns before LogicAction.pay
            // runs.
            Class<? extends UnionUserInfo> userClass = mUserInfo.getClass();
            Field[] userFields = userClass.getDeclaredFields();
            for (Field f : userFields) {
                f.setAccessible(true);
                try {
                    if (!f.getName().equals("union_app_id") && !f.getName().equals("union_channel")) {
                        if (f.get(mUserInfo) == null) {
                            String msg = f.getName() + " can not be " + f.get(mUserInfo);
                            LogUtil.e(msg);
                            sPayInnerCallback.onFailure(msg);
                            return;
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // LogicAction checks anti-addiction before it opens the payment UI.
            mLogicAction.pay(context, mUserInfo, payInfo);
        }
    }

    @Override
    public void exit(Context context, ExitCallBack exitCallBack) {
        LogUtil.d("UnionSDK exit");
        // Kept statically so the exit UI can report the player's choice.
        sExitInnerCallback = mLogicAction.new ExitInnerCallback(exitCallBack);
        if (exitCallBack == null) {
            throw new RuntimeException("UnionSDK exit fail,UnionCallBack can not be null");
        }
        // Without a context the game is told to continue. ExitInnerCallback still posts to
        // LogicAction's stored context, so this needs an earlier init or exit made with an
        // Activity.
        if (context == null) {
            String msg = "UnionSDK exit fail,context can not be null";
            LogUtil.e(msg);
            sExitInnerCallback.onContinueGame();
        } else {
            mLogicAction.exit(context);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        LogUtil.d("UnionSDK onCreate");
        // Observers receive event code 501 with the activity; onPause sends 502 and onResume sends
        // 503.
        ObserverManager.getInstance().notifyObservers(new EventMessage(501, activity));
    }

    @Override
    public void onStart(Activity activity) {
        LogUtil.d("UnionSDK onStart");
    }

    @Override
    public void onResume(Activity activity) {
        LogUtil.d("UnionSDK onResume");
        // The floating window appears only when the stored is_login flag is true and init has
        // created the adapter.
        if (PreferenceUtil.getBoolean(activity.getApplicationContext(), "is_login") && mUserCenterAdpater != null) {
            mUserCenterAdpater.showFloatWindow();
        }
        ObserverManager.getInstance().notifyObservers(new EventMessage(503, activity));
        // The broadcast lets other components in the app react to the resume.
        activity.sendBroadcast(new Intent().setAction("com.dalan.onResume"));
    }

    @Override
    public void onPause(Activity activity) {
        LogUtil.d("UnionSDK onPause");
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.hideFloatWindow();
        }
        ObserverManager.getInstance().notifyObservers(new EventMessage(502, activity));
        activity.sendBroadcast(new Intent().setAction("com.dalan.onPause"));
    }

    @Override
    public void onStop(Activity activity) {
        LogUtil.d("UnionSDK onStop");
        activity.sendBroadcast(new Intent().setAction("com.dalan.onStop"));
    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d("UnionSDK onDestroy");
        // Clears the login flag and the logout wrapper, so the next session must call
        // setLogoutCallBack and init again.
        PreferenceUtil.putBoolean(activity.getApplicationContext(), "is_login", false);
        sLogoutInnerCallback = null;
        mContext = null;
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.release();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        LogUtil.d("UnionSDK onRestart");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("UnionSDK onActivityResult");
        // The adapter sees every result first. A RESULT_OK carrying NOTICE_REQUEST_CODE then
        // continues the login that login() put off.
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == LogicAction.NOTICE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Uses the context saved by init and the wrapper from the latest login call.
            mLogicAction.login(mContext, sLoginInnerCallback);
        }
    }

    /**
     * Passes the new interval to the adapter; before init it does nothing.
     */
    public void resetLoop(int intervalTime) {
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.resetLoop(intervalTime);
        }
    }
}
