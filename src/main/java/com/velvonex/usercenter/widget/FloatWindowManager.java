/*
 * Binds to FloatWindowService as soon as it is constructed and forwards show, hide, user and
 * polling-interval calls to the service's binder. Until the connection arrives the binder is null,
 * so show, hide and resetLoop are silently dropped. The user info is cached here and replayed when
 * the service connects. release unbinds the connection.
 */
package com.velvonex.usercenter.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.usercenter.util.UserCenterInfo;

/**
 * desc   : 统一管理悬浮窗和Service
 */
public class FloatWindowManager {
    /**
     * Context used for both bindService and unbindService, so release must run on the same context
     * that bound.
     */
    private Context mContext;

    /**
     * Null until onServiceConnected runs; every forwarding method checks it.
     */
    private FloatWindowService.FloatWindowBinder floatWindowBinder;
    /**
     * Latest user info, kept so a value set before the connection exists is not lost.
     */
    private UnionUserInfo userInfo;

    public FloatWindowManager(Context context) {
        this.mContext = context;
        initFloatWindow();
    }

    private void initFloatWindow() {
        LogUtil.d("initFloatWindow");
        Intent intent = new Intent(mContext, FloatWindowService.class);
        // BIND_AUTO_CREATE makes the system create the service if needed, and the service builds
        // its view in onBind.
        mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(UserCenterInfo.TAG, "FloatWindowManager onServiceConnected");
            // A direct cast works only because the service runs in the same process and returns
            // its own Binder subclass.
            floatWindowBinder = (FloatWindowService.FloatWindowBinder) service;
            // Replays a user set before binding finished, which also starts the service's polling
            // timer.
            if (userInfo != null) {
                floatWindowBinder.setUserInfo(userInfo);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public void show() {
        if (floatWindowBinder != null) {
            floatWindowBinder.show();
        }
    }

    public void hide() {
        if (floatWindowBinder != null) {
            floatWindowBinder.hide();
        }
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        // Cached first so a later onServiceConnected can still deliver it.
        this.userInfo = userInfo;
        if (floatWindowBinder != null) {
            floatWindowBinder.setUserInfo(userInfo);
        }
    }

    public void resetLoop(int intervalTime) {
        if (floatWindowBinder != null) {
            floatWindowBinder.resetTrainLoop(intervalTime);
        }
    }

    public void release() {
        mContext.unbindService(conn);
    }
}
