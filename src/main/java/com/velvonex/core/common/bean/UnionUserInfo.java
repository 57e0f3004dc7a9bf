/*
 * Serializable carrier for a union account: app id, channel, user id, account name and access
 * token. Only the account name and the token can be read back; the other three fields have setters
 * but no getters.
 */
package com.velvonex.core.common.bean;

import java.io.Serializable;

public class UnionUserInfo implements Serializable {
    private String union_app_id;
    private String union_channel;
    private String union_user_id;
    private String union_user_account;
    private String access_token;

    public void setUnion_app_id(String union_app_id) {
        this.union_app_id = union_app_id;
    }

    public void setUnion_channel(String union_channel) {
        this.union_channel = union_channel;
    }

    public void setUnion_user_id(String union_user_id) {
        this.union_user_id = union_user_id;
    }

    public String getUnion_user_account() {
        return union_user_account;
    }

    public void setUnion_user_account(String union_user_account) {
        this.union_user_account = union_user_account;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
