package com.yanzhenjie.permission;

/**
 * Stand-in for a permission library type known only by this obfuscated name (no package has it):
 * the pending request handed to a rationale.
 */
public interface g {

    /** Goes on: asks the system for the permissions. */
    void b();

    /** Gives up: the permissions stay denied and the denied action runs. */
    void c();
}
