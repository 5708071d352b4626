/*
 * Checks that EventDispatcher, AppEventBus and EventBus deliver to one shared set of listeners
 * whichever posting method is called, and that unregistering stops delivery.
 */
package com.valnono.health.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The three bus names share one registry: every raising verb reaches a listener on EventBus. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void everyVerbReachesListenersOnEventBus() {
        final List<String> seen = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(int id, int wParam, int lParam, Object userData) {
                seen.add(id + ":" + lParam + ":" + userData);
            }
        };
        // One listener covers every id from 4370 to 4385, so each posted id below lands in seen as
        // id, lParam and userData.
        for (int id = 4370; id <= 4385; id++) {
            EventBus.getInstance().register(id, listener);
        }
        EventDispatcher.getInstance().post(4370, 0, 59, null);
        EventDispatcher.getInstance().dispatch(4385, 0, 0, null);
        // The listener records lParam, not wParam, so the wParam of 1 here and on sendEvent is
        // absent from the expected strings.
        AppEventBus.getInstance().post(4374, 1, 0, "/a.jpg");
        EventBus.getInstance().post(4375, 0, 0, null);
        EventBus.getInstance().send(4377, 0, 0, null);
        EventBus.getInstance().sendEvent(4374, 1, 0, "file:///a.jpg");
        assertEquals(List.of("4370:59:null", "4385:0:null", "4374:0:/a.jpg", "4375:0:null",
                "4377:0:null", "4374:0:file:///a.jpg"), seen);

        EventBus.getInstance().unregister(4375, listener);
        EventBus.getInstance().post(4375, 0, 0, null);
        EventBus.getInstance().post(4384, 0, 0, null);
        assertEquals("4384:0:null", seen.get(seen.size() - 1));
        // The six earlier events plus the one for 4384 make seven. The post to the unregistered
        // 4375 adds nothing.
        assertEquals(7, seen.size());
        // Unregistering every id keeps this listener out of the shared registry for later tests.
        for (int id = 4370; id <= 4385; id++) {
            EventBus.getInstance().unregister(id, listener);
        }
    }
}
