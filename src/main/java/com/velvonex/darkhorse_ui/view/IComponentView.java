/*
 * Subclasses supply the three setup steps, and callers run onCreate once the host layout exists,
 * because the first step looks up views.
 */
package com.velvonex.darkhorse_ui.view;

/**
 * 界面上的一组控件: onCreate 依次找控件, 设置控件, 设置监听.
 */
public abstract class IComponentView {

    public void onCreate() {
        initVariable();
        initView();
        initListener();
    }

    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();
}
