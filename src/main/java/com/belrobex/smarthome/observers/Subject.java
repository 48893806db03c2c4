/*
 * Keeps a list of observers of type T for subclasses to notify, leaving notifyObservers to each
 * subclass. Registration, removal and clearing all lock the list itself, so a subclass that walks
 * the list should hold the same lock.
 */
package com.belrobex.smarthome.observers;

import java.util.ArrayList;
import java.util.List;

public abstract class Subject<T> {
    protected final List<T> observers_ = new ArrayList<T>();

    public void registerObserver(T observer) {
        if (observer == null) {
            throw new IllegalArgumentException("参数不能为空");
        }

        synchronized (observers_) {
            // Duplicates are ignored, so an observer registered twice is still notified once.
            if (!observers_.contains(observer)) {
                observers_.add(observer);
            }
        }
    }

    public void unregisterObserver(T observer) {

        if (observer == null) {
            throw new IllegalArgumentException("参数不能为空");
        }

        synchronized (observers_) {
            int index = observers_.indexOf(observer);
            // Removing an observer that was never registered throws instead of being ignored.
            if (index == -1) {
                throw new IllegalStateException("观察者: " + observer + "没有找到.");
            }
            observers_.remove(index);
        }
    }

    public void unregisterAll() {
        synchronized (observers_) {
            observers_.clear();
        }
    }

    public abstract void notifyObservers();
}
