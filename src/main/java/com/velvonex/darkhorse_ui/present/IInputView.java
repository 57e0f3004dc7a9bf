/*
 * The view contract for account and password screens: input getters and setters, navigation,
 * success display, and the Activity a presenter needs.
 */
package com.velvonex.darkhorse_ui.present;

import android.app.Activity;

public interface IInputView {

    String getAccount();

    String getPassword();

    void setAccount(String account);

    void setPassword(String password);

    void finishActivity();

    void startActivity(Class<?> cls);

    Activity getActivity();

    void showLoginSuccessView(String userShowName);
}
