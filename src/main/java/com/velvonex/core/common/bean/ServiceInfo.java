/*
 * Builds the shared parts of server requests from the SdkInfo, DeviceInfo and PayManager
 * singletons and computes the request signature. putSignAndExtraData signs the map first and
 * attaches extra_data afterwards, so the device map never enters the signed string; getSign would
 * skip a map value anyway.
 */
package com.velvonex.core.common.bean;

import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.pay.PayManager;
import com.velvonex.core.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 服务端请求的公共参数与签名
 */
public class ServiceInfo {

    public static Map<String, Object> getServerPublicParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("union_app_id", SdkInfo.getInstance().getAppId());
        params.put("union_channel", SdkInfo.getInstance().getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        return params;
    }

    /**
     * 按参数名排序, 取字符串/数字/布尔值拼成 k=v&...&key=app_key 后取 md5
     */
    public static String getSign(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        // The TreeMap sorts keys so the string does not depend on HashMap order; the sign key and
        // any null or non-scalar value are left out. Example: {time="100", union_app_id="a",
        // sign="x"} with app key K gives "time=100&union_app_id=a&key=K", and its md5 is the sign.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            Object value = entry.getValue();
            if (!"sign".equals(entry.getKey())
                    && (value instanceof String || value instanceof Number || value instanceof Boolean)) {
                builder.append(entry.getKey()).append('=').append(value).append('&');
            }
        }
        builder.append("key=").append(SdkInfo.getInstance().getAppKey());
        return AccountManager.md5Password(builder.toString());
    }

    public static Map<String, Object> putSignAndExtraData(Map<String, Object> params) {
        // Any sign already in the map is ignored by getSign and then overwritten here.
        params.put("sign", getSign(params));
        params.put("extra_data", DeviceInfo.getInstance().getExtraData());
        return params;
    }

    /**
     * Returns an empty map when no payment info has been recorded, so callers cannot rely on the
     * role keys being present.
     */
    public static Map<String, Object> getRole() {
        Map<String, Object> role = new HashMap<>();
        PayInfo payInfo = PayManager.getInstance().getPaymentInfo();
        if (payInfo != null) {
            role.put("role_id", payInfo.getRole_id());
            role.put("role_name", payInfo.getRole_name());
            role.put("server_id", payInfo.getServer_id());
        }
        return role;
    }

    public static Map<String, Object> getOthers() {
        Map<String, Object> others = new HashMap<>();
        others.put("sdk_version", SdkInfo.getInstance().getSdkVersion());
        others.put("time", TimeUtil.unixTimeString());
        return others;
    }

    public static Map<String, Object> getChannelPlatForm() {
        Map<String, Object> channel = new HashMap<>();
        channel.put("union_app_id", SdkInfo.getInstance().getAppId());
        channel.put("union_channel", SdkInfo.getInstance().getUnionChannel());
        return channel;
    }

    /**
     * Same content as the extra_data that putSignAndExtraData attaches.
     */
    public static Map<String, Object> getDeviceInfo() {
        return DeviceInfo.getInstance().getExtraData();
    }

    public static Map<String, Object> getGameInfo() {
        Map<String, Object> game = new HashMap<>();
        game.put("package_name", SdkInfo.getInstance().getPackageName());
        game.put("version_code", DeviceInfo.getInstance().getVersionCode());
        return game;
    }
}
