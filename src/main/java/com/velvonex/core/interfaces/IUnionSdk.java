/*
 * Top-level SDK surface: register a logout callback, init, login, report the union user with
 * onLoginRsp, log out, pay, and exit through an ExitCallBack. logout accepts any number of
 * callbacks, including none.
 */
package com.velvonex.core.interfaces;

import android.content.Context;

import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.server.login.LoginResponse;

public interface IUnionSdk {

    void setLogoutCallBack(UnionCallBack unionCallBack);

    void init(Context context, UnionCallBack unionCallBack);

    void login(Context context, UnionCallBack<LoginResponse> unionCallBack);

    void onLoginRsp(Context context, UnionUserInfo userInfo);

    void logout(Context context, UnionCallBack... logoutInnerCallback);

    void pay(Context context, PayInfo payInfo, UnionCallBack unionCallBack);

    void exit(Context context, ExitCallBack exitCallBack);
}
