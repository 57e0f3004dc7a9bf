/*
 * Holds one tab's image name, label, url, event and tab_point behind getters only, with no setters
 * or constructor; being Serializable, it can be passed in an Intent or Bundle.
 */
package com.velvonex.usercenter.bean;

import java.io.Serializable;

/**
 * 用户中心页签, 由服务端的页签列表解析而来
 */
public class TabBean implements Serializable {
    private String image_name;
    private String text;
    private String url;
    private String event;
    private int tab_point;

    public String getImage_name() {
        return image_name;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getEvent() {
        return event;
    }

    public int getTab_point() {
        return tab_point;
    }
}
