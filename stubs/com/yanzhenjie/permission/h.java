package com.yanzhenjie.permission;

/**
 * Stand-in for a permission library type known only by this obfuscated name (no package has it):
 * holds the listener of the app's settings page.
 */
public interface h {

    /** Told when the user comes back from the app's settings page. */
    interface a {
        void a();
    }
}
