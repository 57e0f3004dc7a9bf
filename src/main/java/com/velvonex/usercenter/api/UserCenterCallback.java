package com.velvonex.usercenter.api;

/**
 * 通用回调接口
 * @param <RESULT>
 */
public interface UserCenterCallback<RESULT> {

    /**
     * 成功
     * @param result
     */
    void onSuccess(RESULT result);

    /**
     * 取消
     */
    void onCancel();

    /**
     * 异常时调用
     * @param exception
     */
    void onError(Exception exception);
}
