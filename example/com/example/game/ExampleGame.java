/*
 * Drives the channel SDK from a game activity: creating the activity starts init, and a zero init
 * code triggers login. Each later lifecycle step and each activity result goes to the same
 * DalanChannelAPI instance, and every callback is printed.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import prj.chameleon.Dalan.DalanChannelAPI;

/**
 * The example game: what a game does with the SDK through the channel framework. It inits, logs in once init
 * succeeds, forwards its lifecycle and results, and prints each callback it gets.
 */
public class ExampleGame extends Activity {
    private final DalanChannelAPI mChannel = new DalanChannelAPI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login is requested inside the init callback, so it runs only after init reports back;
        // any non-zero code stops at the printed line.
        mChannel.init(this, true, (code, json) -> {
            print("init onFinished(" + code + ")");
            if (code == 0) {
                mChannel.login(this, (loginCode, loginJson) -> print("login onFinished(" + loginCode + ", " + loginJson + ")"),
                        () -> print("onAccountLogout"));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mChannel.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mChannel.onResume(this, (code, json) -> print("onResume onFinished(" + code + ")"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mChannel.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mChannel.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mChannel.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mChannel.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Package-private and static so RunExample can print with the same "[game]" prefix.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }
}
