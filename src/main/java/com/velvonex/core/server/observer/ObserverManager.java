/*
 * Broadcasts EventMessages to observers. The constructor registers one AnalysisEventObserver and
 * one GdtObserver, and addObserver adds others unless they are already present. notifyObservers
 * passes the same message to each observer in the order they were added. removeObservers drops the
 * list and the instance, so the next getInstance builds a new manager with only the two default
 * observers.
 */
package com.velvonex.core.server.observer;

import com.velvonex.core.interfaces.IObservable;
import com.velvonex.core.interfaces.IObserver;
import com.velvonex.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ObserverManager implements IObservable {
    private static ObserverManager mInstance;
    /**
     * Static, yet set by the constructor, so each new instance replaces the list.
     */
    private static List<IObserver> mObservers;

    public static ObserverManager getInstance() {
        if (mInstance == null) {
            mInstance = new ObserverManager();
        }
        return mInstance;
    }

    private ObserverManager() {
        mObservers = new ArrayList<>();
        addObserver(new AnalysisEventObserver());
        addObserver(new GdtObserver());
    }

    @Override
    public void addObserver(IObserver observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!(mObservers.contains(observer))) {
                mObservers.add(observer);
            }
        }
    }

    @Override
    public void removeObserver(IObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void removeObservers() {
        mObservers.clear();
        mObservers = null;
        mInstance = null;
    }

    @Override
    public void notifyObservers() {
        notifyObservers(new EventMessage());
    }

    @Override
    public void notifyObservers(EventMessage message) {
        LogUtil.d("notifyObservers : " + message.what);
        IObserver[] arrayLocal;
        synchronized (this) {
            int count = mObservers.size();
            arrayLocal = new IObserver[count];
            // The list is copied under the lock and the observers are called outside it, so an
            // observer that adds or removes observers changes only later broadcasts.
            mObservers.toArray(arrayLocal);
        }
        if (arrayLocal != null) {
            for (IObserver observer : arrayLocal) {
                observer.update(message);
            }
        }
    }
}
