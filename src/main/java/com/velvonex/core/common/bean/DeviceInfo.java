/*
 * Collects device and package details and hands them out as a fresh map for the extra_data of
 * requests. init must run before getExtraData for imei, version code and package name to be
 * filled; until then they stay empty strings. Model, system version and sdk_version are read live
 * on each call.
 */
package com.velvonex.core.common.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息, 作为 extra_data 随请求上报
 */
public class DeviceInfo {
    private static DeviceInfo sInstance;

    private String imei = "";
    private String versionCode = "";
    private String packageName = "";

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    /**
     * No failure propagates: an unknown package leaves versionCode empty, and a null or refused
     * device id leaves imei empty, so the getters return non-null strings.
     */
    public DeviceInfo init(Context context) {
        packageName = context.getPackageName();
        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = "";
        }
        try {
            String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            imei = deviceId == null ? "" : deviceId;
        } catch (RuntimeException e) {
            imei = ""; // 系统不允许读取设备号
        }
        return this;
    }

    /**
     * Builds a new map on every call, so a caller may add keys without affecting later results.
     */
    public Map<String, Object> getExtraData() {
        Map<String, Object> data = new HashMap<>();
        data.put("imei", imei);
        data.put("model", Build.MODEL);
        data.put("os", "android");
        data.put("system_version", getSystemVersion());
        data.put("version_code", versionCode);
        data.put("package_name", packageName);
        data.put("sdk_version", SdkInfo.getInstance().getSdkVersion());
        return data;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getIMEI() {
        return imei;
    }
}
