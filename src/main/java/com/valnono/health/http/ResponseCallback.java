/*
 * Base callback for HTTP requests: subclasses must handle the response, while the pre-request and
 * progress hooks default to false, true and true.
 */
package com.valnono.health.http;

public abstract class ResponseCallback
{
    public abstract boolean onResponse(Object data, int code, String message, int callId, boolean fromCache);

    public boolean onPreRequest()
    {
        return false;
    }

    public boolean onGetProcessing(int callId, long current, long total)
    {
        return true;
    }

    public boolean onPostProcessing(int callId, long current, long total)
    {
        return true;
    }
}
