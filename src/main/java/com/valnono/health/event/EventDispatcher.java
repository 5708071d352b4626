/*
 * Hands events straight to the EventBus singleton. post and dispatch do the same thing, so
 * listeners cannot tell which one was called, and nothing is queued or delayed here.
 */
package com.valnono.health.event;

/**
 * Raises events on the app's one registry, {@link EventBus}.
 */
public class EventDispatcher {

    private static final EventDispatcher instance = new EventDispatcher();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void post(int id, int wParam, int lParam, Object userData) {
        EventBus.getInstance().post(id, wParam, lParam, userData);
    }

    public void dispatch(int id, int wParam, int lParam, Object userData) {
        EventBus.getInstance().post(id, wParam, lParam, userData);
    }
}
