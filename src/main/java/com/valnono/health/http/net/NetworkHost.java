package com.valnono.health.http.net;

/**
 * The backend the app talks to (AppInitializer.apiHost). Only the published backend exists.
 */
public enum NetworkHost {
    PUBLISH
}
