/*
 * Loads the game's settings from the union_config.json asset into a process-wide singleton that
 * request code reads for app id, channel, key and the two base URLs. init copies the whole asset
 * into memory, parses it as UTF-8 JSON, then sets each field. A read or parse error is logged and
 * leaves the fields as they were.
 */
package com.velvonex.core.common.bean;

import android.content.Context;

import com.velvonex.core.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏的配置, 读取 assets/union_config.json
 */
public class SdkInfo {
    private static final String CONFIG_FILE = "union_config.json";
    private static final String SDK_VERSION = "4.0";
    private static SdkInfo sInstance;

    private String appId = "";
    private String unionChannel = "";
    private String appKey = "";
    private boolean debugEnable;
    private String packageName;
    /**
     * These defaults stay in use when init never ran, when it failed, or when the config has no
     * server_url or data_url key.
     */
    private String serverUrl = "https://authorize.sdkvendor.example";
    private String dataUrl = "https://data.sdk-stats.example";

    private SdkInfo() {
    }

    public static SdkInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    public SdkInfo init(Context context) {
        packageName = context.getPackageName();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads in 1024-byte chunks until read returns -1, so an asset of any size is
            // collected whole before parsing.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            JSONObject config = new JSONObject(out.toString("UTF-8"));
            // optString yields an empty string for a missing key, so an absent id, channel or key
            // becomes "" rather than null; a missing debug key becomes false.
            appId = config.optString("union_app_id");
            unionChannel = config.optString("union_channel");
            appKey = config.optString("union_app_key");
            debugEnable = config.optBoolean("debug");
            serverUrl = config.optString("server_url", serverUrl);
            dataUrl = config.optString("data_url", dataUrl);
        } catch (IOException | JSONException e) {
            LogUtil.e("读取 " + CONFIG_FILE + " 失败: " + e);
        }
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getUnionChannel() {
        return unionChannel;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isDebugEnable() {
        return debugEnable;
    }

    /**
     * Null until init has run, unlike the string fields, which start empty.
     */
    public String getPackageName() {
        return packageName;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getDataUrl() {
        return dataUrl;
    }
}
