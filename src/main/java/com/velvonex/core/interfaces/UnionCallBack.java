/*
 * Result callback: onSuccess receives a T, onFailure a message.
 */
package com.velvonex.core.interfaces;

public interface UnionCallBack<T> {

    void onSuccess(T t);

    void onFailure(String msg);
}
