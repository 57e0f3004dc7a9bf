/*
 * Contract for logging in a given UserInfo and reporting a LoginResponse through the callback.
 */
package com.velvonex.core.interfaces;

import android.content.Context;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.server.login.LoginResponse;

public interface ILogin {

    void login(Context context, UserInfo userInfo, UnionCallBack<LoginResponse> unionCallBack);
}
