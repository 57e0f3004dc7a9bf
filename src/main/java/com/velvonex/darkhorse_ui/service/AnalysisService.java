/*
 * Background service that, while running, listens for battery, power, screen and game lifecycle
 * broadcasts and uploads stored analysis events on each one. onCreate registers the nested
 * receiver and initialises SdkInfo and DeviceInfo, and onDestroy unregisters it. Every received
 * action calls uploadData, which reads a batch from AnalysisEventDao and posts it together with
 * role, device and game fields. Records are marked as uploaded only when the server answers ret 1.
 */
package com.velvonex.darkhorse_ui.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.velvonex.core.common.bean.AnalysisEventBean;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.ServiceInfo;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.utils.BCallback;
import com.velvonex.core.utils.BHttpUtil;
import com.velvonex.core.utils.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class AnalysisService extends Service {

    private AnalysisReceiver mAnalysisReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Meant to be started, not bound, so binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.d("AnalysisService onCreate");
        super.onCreate();
        mAnalysisReceiver = new AnalysisReceiver();
        mAnalysisReceiver.registerReceiver(this);
        //初始化基本参数
        SdkInfo.getInstance().init(getApplicationContext());
        DeviceInfo.getInstance().init(getApplicationContext());

    }

    @Override
    public void onDestroy() {
        LogUtil.d("AnalysisService onDestroy");
        // Undoes the registration made in onCreate, so the receiver stops calling into this
        // service once it is destroyed.
        mAnalysisReceiver.unRegisterReceiver();
        super.onDestroy();
    }

    /**
     * A null batch sends nothing. Records stay unmarked after a network error, a non-1 ret or an
     * unparsable reply, so the next broadcast sends them again.
     */
    private void uploadData(final String actions) {
        final AnalysisEventDao analysisEventDao = AnalysisEventDao.getInstance(getApplicationContext());
        final List<AnalysisEventBean> records = analysisEventDao.get10Record();
        if (records != null) {
            LogUtil.d("record = " + records.toString());
            BHttpUtil.getInstance().post(SdkInfo.getInstance().getDataUrl() + "/v1/getClickData", appendEventParams(records), false, new BCallback() {
                @Override
                public void onResponse(String data) {
                    LogUtil.d("record = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int ret = jsonObject.getInt("ret");
                        if (ret == 1) {
                            LogUtil.d("UnionSDK analysis event success");
                            // Marking happens only after the server confirms, so the same record
                            // objects that were posted are the ones flagged.
                            analysisEventDao.markIsUploader(records);
                        } else {
                            LogUtil.w("UnionSDK analysis event 上报失败");
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a missing "ret" key ends up here, leaving the batch
                        // unmarked for a retry.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(IOException e) {
                    LogUtil.w(e.toString());
                    LogUtil.d("网络错误～");
                }
            });
        }
    }

    //封装上报参数，附带 role other 等字段
    public Map appendEventParams(Object data) {
        Map params = new TreeMap();
        params.put("click", data);
        params.put("role", ServiceInfo.getRole());
        params.put("other", ServiceInfo.getOthers());
        params.put("channel_platform", ServiceInfo.getChannelPlatForm());
        params.put("device", ServiceInfo.getDeviceInfo());
        params.put("game", ServiceInfo.getGameInfo());
        return params;
    }

    //监听电量、屏幕及游戏生命周期广播，收到后上报事件
    public static class AnalysisReceiver extends BroadcastReceiver {

        /**
         * Assigned by registerReceiver from its context; onReceive relies on that having happened
         * first.
         */
        private AnalysisService mAnalysisService;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("action = " + action);
            // The exit action asks the service to stop but still falls through to one last upload.
            if (action.equals("com.dalan.onExit")) {
                mAnalysisService.stopSelf();
            }
            mAnalysisService.uploadData(action);
        }

        /**
         * The context must be an AnalysisService, since it is cast and stored for later uploads.
         */
        public void registerReceiver(Context context) {
            LogUtil.d("AnalysisReceiver startService");
            mAnalysisService = (AnalysisService) context;
            IntentFilter filter = new IntentFilter();
            //电量广播
            filter.addAction(Intent.ACTION_BATTERY_LOW);//电量低
            filter.addAction(Intent.ACTION_BATTERY_OKAY);//电量恢复
            filter.addAction(Intent.ACTION_POWER_CONNECTED);//插入充电器
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);//拔掉充电器
            //屏幕广播
            filter.addAction(Intent.ACTION_SCREEN_OFF);//关闭屏幕
            filter.addAction(Intent.ACTION_SCREEN_ON);//打开屏幕
            //游戏生命周期
            filter.addAction("com.dalan.onExit");
            filter.addAction("com.dalan.onPause");
            filter.addAction("com.dalan.onResume");
            filter.addAction("com.dalan.onStop");
            // Registered on the service's own context, so the registration lasts only as long as
            // the service.
            mAnalysisService.registerReceiver(this, filter);
        }

        public void unRegisterReceiver() {
            LogUtil.d("AnalysisReceiver stopService");
            mAnalysisService.unregisterReceiver(this);
        }
    }
}
