/*
 * Holds shared constants: the log tag HttpUtil uses, and a version string.
 */
package com.velvonex.usercenter.util;

public class UserCenterInfo {
    public static final String TAG = "UserCenterInfo";

    public static final String VERSION = "1.1";
}
