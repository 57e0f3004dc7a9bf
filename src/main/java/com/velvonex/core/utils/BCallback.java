/*
 * A callback pair for an operation that either returns string data or fails with an IOException.
 */
package com.velvonex.core.utils;

import java.io.IOException;

public interface BCallback {

    void onResponse(String data);

    void onFailure(IOException e);
}
