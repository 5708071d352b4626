/*
 * Constant holder; the nested class keeps one permission name string.
 */
package com.valnono.health;

public final class AppPermissions {

    public static final class JPushPermission {

        public static final String JPUSH_MESSAGE_PERMISSION = "com.rjhm.health.permission.JPUSH_MESSAGE";
    }
}
