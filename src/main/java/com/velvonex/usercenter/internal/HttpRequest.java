package com.velvonex.usercenter.internal;

import com.google.gson.Gson;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.usercenter.bean.TabBean;
import com.velvonex.usercenter.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a request to the server and turns the reply into a UnionCallBack outcome with user-facing
 * messages.
 */
public class HttpRequest {
    private static HttpRequest mInstance;

    private HttpRequest() {
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static HttpRequest getInstance() {
        if (mInstance == null) {
            mInstance = new HttpRequest();
        }
        return mInstance;
    }

    public void getFloatingTabInfo(Map<String, Object> map, final UnionCallBack<ArrayList<TabBean>> unionCallBack) {
        HttpUtil.getInstance().post(com.velvonex.core.common.bean.SdkInfo.getInstance().getServerUrl() + "/v1/userCenter/getFloatingTabInfo", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                // Only the log gets the IOException; the caller receives a fixed network-error
                // message.
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtil.d("response = " + response.toString());
                String body = null;
                try {
                    // A response body can be read only once, so it is kept for both logging and
                    // parsing.
                    body = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure("网络错误～");
                    return;
                }
                LogUtil.d("-------------response body = " + body);
                // Only HTTP 200 is parsed; any other status gives the generic server error
                // whatever the body holds.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // ret == 1 means success. Any other value forwards the server's msg. A
                        // missing ret, content or msg throws JSONException and ends in the generic
                        // error.
                        if (jsonObject.getInt("ret") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("content");
                            ArrayList<TabBean> arrayList = new ArrayList<>();
                            Gson gson = new Gson();
                            // Each element is turned back into a string and parsed into a TabBean.
                            // An empty content array still succeeds with an empty list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                TabBean tabBean = gson.fromJson(jsonArray.get(i).toString(), TabBean.class);
                                arrayList.add(tabBean);
                            }
                            unionCallBack.onSuccess(arrayList);
                        } else {
                            String msg = jsonObject.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("服务器出错了～");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }

            }
        });
    }
}
