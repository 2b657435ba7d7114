package com.dalrorel.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * App-wide event bus: every screen registers, unregisters and posts its BooksEventBus,
 * LocalEventBus and NetEventBus messages through this single instance.
 */
public enum GreenEventBus {
    /**
     * Each call reads EventBus.getDefault() anew, so a cleared default instance is rebuilt on the
     * next call.
     */
    INSTANCE;

    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
