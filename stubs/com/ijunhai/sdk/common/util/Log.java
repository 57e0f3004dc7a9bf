// Stand-in for outside code that cannot be had: the channel framework's logger (com.ijunhai.sdk.common.util.Log),
// with only what DalanChannelAPI calls. Hands on to android.util.Log under a fixed tag.
package com.ijunhai.sdk.common.util;

public final class Log {
    private static final String TAG = "ChannelSDK";

    private Log() {
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }
}
