/*
 * Turns a raw byte-array HTTP body into a JSONObject and passes it to onJsonResponse with a
 * normalized code and message. Non-200 transport codes are passed through without parsing. For a
 * 200 body, an "error" object yields its own code and "msg". A "result" object yields its "data"
 * object with code 200, and anything else or a parse failure yields code -1. Subclasses implement
 * only onJsonResponse, and its boolean result becomes onResponse's return value.
 */
package com.valnono.health.http;

import android.text.TextUtils;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.event.EventDispatcher;
import com.valnono.health.utils.LogUtils;

import org.json.JSONObject;

/**
 * 针对返回数据是json格式的回调
 */
public abstract class JsonResponseCallback extends ResponseCallback
{

    /**
     * Receives the parsed "result.data" object or null, plus the derived code and message; the
     * boolean it returns is handed back unchanged by onResponse.
     */
    public abstract boolean onJsonResponse(JSONObject data, int code, String message, int callId, boolean fromCache);

    @Override
    public boolean onResponse(Object data, int code, String message, int callId, boolean fromCache)
    {
        if (code != 200)
        {
            // A code of -1 gets an empty message instead of the caller's message.
            return onJsonResponse(null, code, code == -1 ? "" : message, callId, fromCache);
        }
        else
        {
            if (data != null && data instanceof byte[])
            {
                try
                {
                    // Decodes the bytes with the platform default charset; malformed JSON throws
                    // here and ends in the catch below with code -1.
                    JSONObject jo = new JSONObject((new String((byte[]) data)));
                    // If the body has no "code" field, optInt gives -1 and msg is replaced by a
                    // localized string resource; otherwise msg keeps the body's "message", or an
                    // empty string if that is absent.
                    int resultCode = jo.optInt("code",-1);//错误代码
                    String msg = jo.optString("message");//错误信息
                    if(resultCode == -1){
                        msg = AppInitializer.application.getResources().getString(R.string.httpconnection_text_not_network);
                    }

                    if (data == null || !(data instanceof byte[]) || TextUtils.isEmpty(data.toString())) {
                        return onJsonResponse(null, -1, msg, callId, fromCache);
                    }else
                    {
                        //如果含有error
                        if(jo.optJSONObject("error") != null){

                            // An error code of 1031 also dispatches event 4385 before the callback
                            // runs, so listeners see it first.
                            if (jo.optJSONObject("error").optInt("code") == 1031)
                            {
                                EventDispatcher.getInstance().dispatch(4385, 0, 0, null);
                            }
                            return onJsonResponse(null, jo.optJSONObject("error").optInt("code") , jo.optJSONObject("error").optString("msg"), callId, fromCache);

                        }else{
                            //如果有返回的数据
                            if(jo.optJSONObject("result") != null)
                            {

                                //有的，没有特定的data值，会给一个好地字符串，这里判断一下
                                if(TextUtils.equals(jo.optJSONObject("result").optString("data"),"ok")){
                                    // When result.data is the string "ok" rather than an object,
                                    // for example {"result":{"data":"ok"}}, the callback gets
                                    // (null, 200, "ok").
                                    return onJsonResponse(null, 200, "ok", callId, fromCache);
                                }else{
                                    // If result.data is an array or is missing, optJSONObject
                                    // returns null, but the code is still 200.
                                    return onJsonResponse(jo.optJSONObject("result").optJSONObject("data"), 200, msg, callId, fromCache);
                                }

                            }else{
                                // A body with neither "error" nor "result" is reported as code -1
                                // with msg.
                                return onJsonResponse(null, -1, msg, callId, fromCache);
                            }
                        }
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtils.error("json parse error!");
                    return onJsonResponse(null, -1, "", callId, fromCache);
                }
            }
        }

        // Reached for a 200 code whose data is null or not a byte array.
        return onJsonResponse(null, code, code == -1 ? "" : message, callId, fromCache);
    }
}
