/*
 * Fetches notice and exit-push lists from the server and caches them in static fields, so every
 * PushManager instance sees the same last successful result. Both loads are asynchronous. The
 * getters return null until a request succeeds, and a failed load leaves the earlier value in
 * place.
 */
package com.velvonex.core.server.push;

import com.velvonex.core.common.bean.ServiceInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.httpServer.NoticeHttpHelper;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.LogUtil;

import java.util.Map;

import org.json.JSONArray;

public class PushManager {

    private static JSONArray sNoticeInfo = null;
    private static JSONArray sExitPushInfo = null;
    public static volatile boolean sNoticeShowed = false;

    /**
     * Counts loadNoticeInfo calls across the process and drives the single retry below.
     */
    private static int noticeRequestTime = 0;

    public JSONArray getNoticeInfo() {
        return sNoticeInfo;
    }

    public JSONArray getExitPushInfo() {
        return sExitPushInfo;
    }

    public void loadNoticeInfo() {
        LogUtil.d("loadNoticeInfo");
        noticeRequestTime++;
        Map<String, Object> signParams = ServiceInfo.getServerPublicParams();

        Map<String, Object> params = ServiceInfo.putSignAndExtraData(signParams);
        NoticeHttpHelper.getInstance().getNoticeInfo(params, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                sNoticeInfo = ((JSONArray) o);
                LogUtil.d("loadNoticeInfo onSuccess sNoticeInfo = " + String.valueOf(sNoticeInfo));
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("loadNoticeInfo onFailure");
                // 接口没有获取到信息的情况做一次补偿
                if (noticeRequestTime == 1) {
                    // Retries only when the first-ever call fails. That call sets the counter to 1
                    // and the retry sets it to 2, so a second failure, or any later failing call,
                    // does not retry again.
                    loadNoticeInfo();
                }
            }
        });
    }

    public void loadExitPushInfo(UnionUserInfo userInfo) {
        LogUtil.d("loadExitPushInfo");
        Map<String, Object> signParams = ServiceInfo.getServerPublicParams();

        // The caller's access token is part of the signed params, so userInfo must be non-null.
        signParams.put("access_token", userInfo.getAccess_token());

        Map<String, Object> params = ServiceInfo.putSignAndExtraData(signParams);
        NoticeHttpHelper.getInstance().getExitPushInfo(params, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                sExitPushInfo = ((JSONArray) o);
                LogUtil.d("loadNoticeInfo onSuccess sExitPushInfo = " + String.valueOf(sExitPushInfo));
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("loadExitPushInfo onFailure");
            }
        });
    }
}
