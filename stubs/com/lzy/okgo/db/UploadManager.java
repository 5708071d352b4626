package com.lzy.okgo.db;

/**
 * Stand-in for OkGo's upload task manager (not served by any registry here). The app only declares
 * a field of this type and never uses it, so the type is all there is.
 */
public class UploadManager {
}
