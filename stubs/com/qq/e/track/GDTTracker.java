// Stand-in for outside code that cannot be had: the GDT ad tracker (com.qq.e.track.GDTTracker), with only what
// GdtObserver calls. It only logs (tag "GDTTracker") so a test can see the calls through ShadowLog.
package com.qq.e.track;

import android.content.Context;
import android.util.Log;

public final class GDTTracker {
    private static final String TAG = "GDTTracker";

    private GDTTracker() {
    }

    public static void onSessionStart(Context context) {
        Log.d(TAG, "onSessionStart");
    }

    public static void onSessionEnd(Context context) {
        Log.d(TAG, "onSessionEnd");
    }
}
