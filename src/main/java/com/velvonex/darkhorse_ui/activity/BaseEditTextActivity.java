/*
 * Requires subclasses to expose the entered account and password strings.
 */
package com.velvonex.darkhorse_ui.activity;

public abstract class BaseEditTextActivity extends BaseActivity {

    public abstract String getAccount();

    public abstract String getPassword();
}
