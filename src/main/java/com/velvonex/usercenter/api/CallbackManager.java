/*
 * Declares an activity-result dispatcher interface whose nested factory builds CallbackManagerImpl
 * instances.
 */
package com.velvonex.usercenter.api;

import android.content.Intent;

public interface CallbackManager {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
