/*
 * Sends a POST through BHttpUtil to the configured server URL plus a path and turns the reply into
 * a typed callback. post is the single entry point for the account, notice and pay helpers, and
 * each supplies a Parser for the content it needs.
 */
package com.velvonex.core.httpServer;

import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.BCallback;
import com.velvonex.core.utils.BHttpUtil;
import com.velvonex.core.utils.LogUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务端并解析 {"ret":1,"msg":"","content":...}, 回调在主线程
 */
class HttpHelper {

    interface Parser<T> {
        T parse(JSONObject answer) throws JSONException;
    }

    static <T> void post(String path, Map<String, Object> params, boolean isSign,
                         final Parser<T> parser, final UnionCallBack<T> callBack) {
        BHttpUtil.getInstance().post(SdkInfo.getInstance().getServerUrl() + path, params, isSign, new BCallback() {
            @Override
            public void onResponse(String data) {
                LogUtil.d(path + " response = " + data);
                T result;
                try {
                    JSONObject answer = new JSONObject(data);
                    // optInt gives 0 for a missing ret, so only an explicit 1 counts as success;
                    // otherwise the server's msg is passed on, or an empty string if there is
                    // none.
                    if (answer.optInt("ret") != 1) {
                        callBack.onFailure(answer.optString("msg"));
                        return;
                    }
                    result = parser.parse(answer);
                } catch (JSONException e) {
                    LogUtil.w(e.toString());
                    callBack.onFailure("数据解析失败");
                    return;
                }
                // Called outside the try so that an exception thrown by the caller's onSuccess is
                // not mistaken for a parse failure.
                callBack.onSuccess(result);
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                callBack.onFailure("网络错误～");
            }
        });
    }
}
