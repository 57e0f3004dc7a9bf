/*
 * Opens the screens supplied by the InvokeUi class, which is loaded by name at runtime, for login,
 * payment, exit, anti-addiction and notices. Each method calls one named method on a fresh
 * instance. A missing class or method, or any thrown exception, is only printed, so the caller
 * gets no error. Login first moves older saved credentials into UserDao and then passes the
 * current account to the login screen.
 */
package com.velvonex.core.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.utils.LogUtil;

import java.lang.reflect.Method;

class UiAction {

    /**
     * 方法中的所有step都是为了解决不同时期的数据存储导致的数据兼容问题
     */
    void invokeLoginUI(Context context) {
        // step1 : check and write the data of old version to new table
        UserDao userDao = UserDao.getInstance(context);
        // Older storage keeps the credentials in the jh_user_info preferences; an empty user_name
        // means there is nothing to migrate.
        SharedPreferences sharedPreferences = context.getSharedPreferences("jh_user_info", Context.MODE_PRIVATE);
        String userName = sharedPreferences.getString("user_name", "");
        String password = sharedPreferences.getString("password", "");
        LogUtil.d("old sp userName=" + userName);
        if (!userName.isEmpty()) {
            LogUtil.d("getInstance old union userInfo");
            // The CUR_ACCOUNT row stores the current account name in its password column, which is
            // why findPassword(CUR_ACCOUNT) returns a name.
            userDao.update(UserDao.CUR_ACCOUNT, userName);
            // Added only if absent, so repeated logins do not add the account twice. The old
            // preferences are left in place, so this step runs on every login.
            if (!userDao.findUserAccount(userName)) {
                userDao.add(userName, password, "");
            }
        }

        // step2 : assemble UserInfo to pass to sdk
        UserInfo userInfo = new UserInfo();
        String userAccount = userDao.findPassword(UserDao.CUR_ACCOUNT);// 特殊值cur
        // An empty result leaves UserInfo without an account or password; otherwise the password
        // is looked up by the account name.
        if (!userAccount.isEmpty()) {
            userInfo.setUserAccount(userAccount);
            userInfo.setPassword(userDao.findPassword(userAccount));
        }

        // step3 : reflect to sdk
        try {
            Class clazz = Class.forName("com.sdk.invoke.InvokeUi");
            // The target must take exactly Context and UserInfo; a different signature throws, and
            // the exception is printed.
            Method m = clazz.getDeclaredMethod("invokeMain", Context.class, UserInfo.class);
            m.invoke(clazz.newInstance(), context, userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 支付
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void invokePayUI(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo) {
        try {
            Class clazz = Class.forName("com.sdk.invoke.InvokeUi");
            Method m = clazz.getDeclaredMethod("invokePay", Context.class, UnionUserInfo.class, PayInfo.class);
            m.invoke(clazz.newInstance(), context, unionUserInfo, payInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出
     *
     * @param contex
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    void invokeExitUI(Context contex) {
        try {
            Class clazz = Class.forName("com.sdk.invoke.InvokeUi");
            Method m = clazz.getDeclaredMethod("invokeExit", Context.class);
            m.invoke(clazz.newInstance(), contex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void invokeAntiAddictionDialog(Context contex) {
        try {
            Class clazz = Class.forName("com.sdk.invoke.InvokeUi");
            Method m = clazz.getDeclaredMethod("invokeAntiAddictionDialog", Context.class);
            m.invoke(clazz.newInstance(), contex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void invokeNoticeUI(Context context, int requestCode) {
        try {
            Class clazz = Class.forName("com.sdk.invoke.InvokeUi");
            Method m = clazz.getDeclaredMethod("invokeGameNotice", Context.class, int.class);
            // int.class matches a primitive int parameter, not Integer.
            m.invoke(clazz.newInstance(), context, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
