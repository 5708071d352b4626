package com.valnono.health.event;

/**
 * Raises events on the app's one registry, {@link EventBus}.
 */
public class AppEventBus {

    private static final AppEventBus instance = new AppEventBus();

    private AppEventBus() {
    }

    public static AppEventBus getInstance() {
        return instance;
    }

    public void post(int id, int wParam, int lParam, Object userData) {
        EventBus.getInstance().post(id, wParam, lParam, userData);
    }
}
