/*
 * Untyped pair passed to observers: what selects the event and obj carries its data.
 */
package com.velvonex.core.server.observer;

public class EventMessage {
    Object what;
    Object obj;

    public EventMessage() {
    }

    public EventMessage(Object what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
