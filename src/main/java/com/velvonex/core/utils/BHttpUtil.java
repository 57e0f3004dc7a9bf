/*
 * Sends POST requests through the shared HttpUtil and returns every outcome on the main thread,
 * the body string to BCallback.onResponse or the IOException to onFailure. When isSign is true,
 * the caller's map is extended in place with the server's public parameters and then passed to
 * ServiceInfo for signing, so the map the caller gave changes.
 */
package com.velvonex.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.velvonex.core.common.bean.ServiceInfo;
import com.velvonex.usercenter.util.HttpUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * POST 一个 JSON 请求, 回调在主线程
 */
public class BHttpUtil {
    private static BHttpUtil sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BHttpUtil() {
    }

    public static BHttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new BHttpUtil();
        }
        return sInstance;
    }

    /**
     * @param isSign 是否加上公共参数、签名和设备信息
     */
    public void post(String url, Map<String, Object> params, boolean isSign, final BCallback callback) {
        if (isSign) {
            // putSignAndExtraData runs after putAll, so it sees the public parameters already in
            // the map.
            params.putAll(ServiceInfo.getServerPublicParams());
            ServiceInfo.putSignAndExtraData(params);
        }
        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mMainHandler.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status outside 2xx becomes an IOException, so it reaches onFailure by the
                    // same path as network errors; the response is closed first because its body
                    // will not be read.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("server response " + response.code());
                    }
                    // string() reads the whole body on the OkHttp callback thread, so the
                    // main-thread callback only receives a finished String.
                    final String body = response.body().string();
                    mMainHandler.post(() -> callback.onResponse(body));
                } catch (final IOException e) {
                    mMainHandler.post(() -> callback.onFailure(e));
                }
            }
        });
    }
}
