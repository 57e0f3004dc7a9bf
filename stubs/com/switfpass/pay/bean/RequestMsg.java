// Stand-in for outside code that cannot be had: swiftpass's pay request (com.switfpass.pay.bean.RequestMsg),
// with only what WXPay and the PayPlugin stand-in use.
package com.switfpass.pay.bean;

public class RequestMsg {
    private String tokenId;
    private String tradeType;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
