/*
 * Sends integer events to GDTTracker with the application Context: 503 starts a session and 502
 * ends one. Other values, and any what that is not an Integer, are ignored.
 */
package com.velvonex.core.server.observer;

import com.velvonex.core.UnionApplication;
import com.velvonex.core.interfaces.IObserver;
import com.velvonex.core.utils.LogUtil;
import com.qq.e.track.GDTTracker;

public class GdtObserver implements IObserver {

    @Override
    public void update(EventMessage message) {
        if (message.what instanceof Integer) {
            // The (int) cast unboxes the Integer checked above.
            if ((int) message.what == 503) {
                onResume();
            } else if ((int) message.what == 502) {
                onPause();
            }
        }
    }

    private void onResume() {
        LogUtil.d("GdtObserver onResume");
        GDTTracker.onSessionStart(UnionApplication.getContext());
    }

    private void onPause() {
        LogUtil.d("GdtObserver onPause");
        GDTTracker.onSessionEnd(UnionApplication.getContext());
    }
}
