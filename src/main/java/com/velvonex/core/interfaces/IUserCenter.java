/*
 * Declares the user center's operations; UserCenterAdapter builds the implementation, calls init
 * and registerLogoutCallback first, then forwards every later call one to one.
 */
package com.velvonex.core.interfaces;

import android.content.Context;
import android.content.Intent;

import com.velvonex.core.common.bean.UnionUserInfo;

public interface IUserCenter {

    void init(Context context);

    void setUserInfo(UnionUserInfo userInfo);

    void showFloatWindow(Context context);

    void hideFloatWindow(Context context);

    void release();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void registerLogoutCallback(UnionCallBack callBack);

    void resetLoop(int intervalTime);
}
