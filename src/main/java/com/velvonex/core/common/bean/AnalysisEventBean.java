/*
 * Holds one analytics event record: an id, a creation time stored as a long, an event name and a
 * user name. Getters and setters keep the snake_case of the fields, and toString prints all four
 * fields on one line.
 */
package com.velvonex.core.common.bean;

public class AnalysisEventBean {
    private String id;
    private long create_time;
    private String event;
    private String user_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    @Override
    public String toString() {
        return "AnalysisEventBean{id=" + id + ", create_time=" + create_time + ", event=" + event
                + ", user_name=" + user_name + "}";
    }
}
