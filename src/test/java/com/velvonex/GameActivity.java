package com.velvonex;

import android.app.Activity;
import android.content.Intent;

import com.velvonex.core.UnionSDK;

/** The game's side in the tests: an Activity that hands its results to the SDK, as a game does. */
public class GameActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go on to the SDK after super, so it sees every result this Activity receives, as
        // a game must pass them.
        UnionSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
