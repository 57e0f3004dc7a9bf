// Stand-in for outside code that cannot be had: swiftpass's pay plugin constants (com.switfpass.pay.MainApplication),
// with only the constant WXPay reads.
package com.switfpass.pay;

public class MainApplication {
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
