/*
 * Observer side: receives each EventMessage it is notified with.
 */
package com.velvonex.core.interfaces;

import com.velvonex.core.server.observer.EventMessage;

public interface IObserver {

    void update(EventMessage message);
}
