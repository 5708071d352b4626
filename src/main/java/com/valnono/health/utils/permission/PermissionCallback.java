package com.valnono.health.utils.permission;

/**
 * 权限回调接口
 */
public interface PermissionCallback {
    /**
     * 权限授予成功
     */
    void onGranted();
    
    /**
     * 权限授予失败
     */
    void onDenied();
}
