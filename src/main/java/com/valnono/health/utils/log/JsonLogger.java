/*
 * Pretty-prints a JSON object or array with four-space indentation and writes it to the debug log
 * after a header line. The text sits between the top and bottom borders drawn by LogBorder, and
 * each line starts with a box-drawing bar.
 */
package com.valnono.health.utils.log;

import android.util.Log;

import com.valnono.health.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLogger {

    
    public static void logJson(String tag, String json, String header) {
        // 尝试格式化JSON
        try {
            // Text that does not start with a brace or a bracket, or that fails to parse, is
            // printed unchanged.
            if (json.startsWith("{")) {
                json = new JSONObject(json).toString(4);
            } else if (json.startsWith("[")) {
                json = new JSONArray(json).toString(4);
            }
        } catch (JSONException e) {
            // 解析错误，直接打印原始JSON
        }

        // 设置装饰线，每次输出前都添加一条顶部边界
        LogBorder.setBorder(tag, true);

        // 使用Log打印JSON内容
        String logging = header + LogUtils.LINE_SEPARATOR + json;
        String[] lines = logging.split(LogUtils.LINE_SEPARATOR);
        for (String line : lines) {
            Log.d(tag, "║ " + line);
        }

        // 再次打印装饰线，表示底部边界
        LogBorder.setBorder(tag, false);
    }
}
