/*
 * Groups process-wide constants: mutable static flags recording whether each login or register
 * page has already reported its open events, and broadcast action names for the user center.
 */
package com.velvonex.core.common.constants;

import android.content.Context;

public class UnionCode {

    /**
     * 各页面是否已上报过首次打开事件
     */
    public static class VariableCode {
        public static boolean sIsFirstOpenLogin = false;
        public static boolean sIsFirstSecondOpenLogin = false;
        public static boolean sIsFirstOpenAccountRegister = false;
        public static boolean sIsFirstSecondOpenAccountRegister = false;
        public static boolean sIsFirstOpenSmsLogin = false;
        public static boolean sIsFirstSecondOpenSmsLogin = false;
        public static boolean sIsFirstOpenSmsRegister = false;
        public static boolean sIsFirstSecondOpenSmsRegister = false;
    }

    /**
     * 用户中心广播, 以应用包名区分
     */
    public static class IntentParam {

        /**
         * Prefixing the package name keeps the actions distinct per app, e.g. package com.a.b
         * yields com.a.b.ACTION_USER_CENTER_UPDATE.
         */
        public static String getUserCenterUpdate(Context context) {
            return context.getPackageName() + ".ACTION_USER_CENTER_UPDATE";
        }

        public static String getUserCenterTarget(Context context) {
            return context.getPackageName() + ".ACTION_USER_CENTER_TARGET";
        }
    }
}
