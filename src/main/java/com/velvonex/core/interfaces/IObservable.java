/*
 * Observer registry contract: add an observer, remove one or all, and notify with or without an
 * EventMessage.
 */
package com.velvonex.core.interfaces;

import com.velvonex.core.server.observer.EventMessage;

public interface IObservable {

    void addObserver(IObserver observer);

    void removeObserver(IObserver observer);

    void removeObservers();

    void notifyObservers();

    void notifyObservers(EventMessage message);
}
