/*
 * Wraps a UserCenter instance behind the IUserCenter interface and forwards each call to it
 * unchanged, passing the Context given at construction to the float-window show and hide calls.
 * The constructor calls init and registers UnionSDK's inner logout callback before any other call
 * can reach the user center, so a newly built adapter is ready for setUserInfo and the float
 * window at once.
 */
package com.velvonex.core.adapter;

import android.content.Context;
import android.content.Intent;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.interfaces.IUserCenter;
import com.velvonex.usercenter.api.UserCenter;

/**
 * 用户中心(悬浮窗)的入口
 */
public class UserCenterAdapter {
    private final Context mContext;
    private final IUserCenter mUserCenter;

    public UserCenterAdapter(Context context) {
        mContext = context;
        mUserCenter = new UserCenter();
        mUserCenter.init(context);
        mUserCenter.registerLogoutCallback(UnionSDK.sLogoutInnerCallback);
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        mUserCenter.setUserInfo(userInfo);
    }

    public void showFloatWindow() {
        mUserCenter.showFloatWindow(mContext);
    }

    public void hideFloatWindow() {
        mUserCenter.hideFloatWindow(mContext);
    }

    public void release() {
        mUserCenter.release();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mUserCenter.onActivityResult(requestCode, resultCode, data);
    }

    public void resetLoop(int intervalTime) {
        mUserCenter.resetLoop(intervalTime);
    }
}
