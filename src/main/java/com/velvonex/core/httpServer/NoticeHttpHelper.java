/*
 * Fetches the notice and exit-push lists. Both posts pass isSign false and return the content
 * array unparsed, so a reply whose content is not an array fails as a parse error.
 */
package com.velvonex.core.httpServer;

import com.velvonex.core.interfaces.UnionCallBack;

import java.util.Map;

import org.json.JSONArray;

/**
 * 公告与退出推荐的请求, 参数由调用方签名
 */
public class NoticeHttpHelper {
    private static NoticeHttpHelper sInstance;

    private NoticeHttpHelper() {
    }

    public static NoticeHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new NoticeHttpHelper();
        }
        return sInstance;
    }

    public void getNoticeInfo(Map<String, Object> params, UnionCallBack<JSONArray> callBack) {
        HttpHelper.post("/v1/notice/getNoticeInfo", params, false, answer -> answer.getJSONArray("content"), callBack);
    }

    public void getExitPushInfo(Map<String, Object> params, UnionCallBack<JSONArray> callBack) {
        HttpHelper.post("/v1/notice/getExitPushInfo", params, false, answer -> answer.getJSONArray("content"), callBack);
    }
}
