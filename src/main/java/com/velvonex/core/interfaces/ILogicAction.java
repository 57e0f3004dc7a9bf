/*
 * Contract for channel-level actions: init, login yielding a LoginResponse, logout, pay for a
 * given union user, exit and notice. A Context is passed on every call rather than kept.
 */
package com.velvonex.core.interfaces;

import android.content.Context;

import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.server.login.LoginResponse;

public interface ILogicAction {

    void init(Context context, UnionCallBack initInnerCallback);

    void login(Context context, UnionCallBack<LoginResponse> loginInnerCallback);

    void logout(Context context, UnionCallBack unionCallBack);

    void pay(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo);

    void exit(Context context);

    void notice(Context context, int requestCode);
}
