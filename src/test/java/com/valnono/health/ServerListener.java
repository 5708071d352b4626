package com.valnono.health;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the backend replacement in the test JVM before any Robolectric test runs (a surefire listener). */
public class ServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        server.Server.start();
    }
}
