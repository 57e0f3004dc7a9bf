/*
 * Contract for Context-based entry points: invokeMain with a UserInfo, invokePay for a union user
 * and order, invokeExit, and starting and stopping a service.
 */
package com.velvonex.core.interfaces;

import android.content.Context;

import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.common.bean.UserInfo;

public interface IReflex {

    void invokeMain(Context context, UserInfo userInfo);

    void invokePay(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo);

    void invokeExit(Context context);

    void startService(Context context);

    void stopService(Context context);
}
