/*
 * Keeps one Callback per request code in a map and forwards each onActivityResult to the callback
 * registered for that code, dropping results that have no match; registering a code again replaces
 * the earlier callback.
 */
package com.velvonex.usercenter.api;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * 把 onActivityResult 交给按 requestCode 注册的回调
 */
public final class CallbackManagerImpl implements CallbackManager {
    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public enum RequestCodeOffset {
        Logout(0);

        private static final int BASE_REQUEST_CODE = 0x7A00;
        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        /**
         * Adds the offset to a fixed base, so Logout yields 0x7A00 + 0 = 0x7A00; new constants
         * need distinct offsets to get distinct codes.
         */
        public int toRequestCode() {
            return BASE_REQUEST_CODE + offset;
        }
    }
}
