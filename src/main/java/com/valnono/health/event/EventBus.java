package com.valnono.health.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one event registry. Listeners register per event id; post, send and sendEvent all
 * deliver an event to every listener registered for its id. EventDispatcher and AppEventBus hand
 * their events on to this instance.
 *
 * Every event is raised on the main thread; listeners are called there, directly.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    private final Map<Integer, List<EventListener>> listeners = new HashMap<>();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return instance;
    }

    /**
     * Registers the listener for one event id. Registering the same pair again has no effect.
     */
    public void register(int eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventId, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Removes the listener for this event id only.
     */
    public void unregister(int eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        if (list != null) {
            list.remove(listener);
            if (list.isEmpty()) {
                listeners.remove(eventId);
            }
        }
    }

    /**
     * Delivers the event to every listener registered for its id.
     */
    public void post(int id, int wParam, int lParam, Object userData) {
        List<EventListener> list = listeners.get(id);
        if (list == null) {
            return;
        }
        // a listener may (un)register while the event is being delivered
        for (EventListener listener : new ArrayList<>(list)) {
            listener.onEvent(id, wParam, lParam, userData);
        }
    }

    /**
     * Same as {@link #post}.
     */
    public void send(int id, int wParam, int lParam, Object userData) {
        post(id, wParam, lParam, userData);
    }

    /**
     * Same as {@link #post}.
     */
    public void sendEvent(int id, int wParam, int lParam, Object userData) {
        post(id, wParam, lParam, userData);
    }
}
