/*
 * Maps a numeric pay type to a payment implementation: 6 gives WXPay, 1 gives AliPay, and any
 * other value returns null.
 */
package com.velvonex.core.server.pay;

import com.velvonex.core.interfaces.IPay;

class PayFactory {

    static IPay getPayInstance(int payType) {
        IPay iPay;
        switch (payType) {
            case 6:
                iPay = new WXPay();
                break;
            case 1:
                iPay = new AliPay();
                break;
            default:
                iPay = null;
        }
        return iPay;
    }
}
