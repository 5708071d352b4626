/*
 * Splits a long message into 4000-character pieces and sends each piece to the Android log.
 * logChunked does the splitting, and printLevel sends each piece at a level picked from an integer
 * priority from 1 to 6.
 */
package com.valnono.health.utils.log;

import android.util.Log;

public class ChunkedLog {

    
    public static void logChunked(int priority, String tag, String msg) {
        // 按固定长度分段打印长字符串
        int chunkSize = 4000;
        int msgLength = msg.length();
        // For example, a 9000-character message gives chunkCount 2: the loop prints [0,4000) and
        // [4000,8000), then the tail [8000,9000) prints after it.
        int chunkCount = msgLength / chunkSize;

        if (chunkCount > 0) {
            int start = 0;
            for (int i = 0; i < chunkCount; i++) {
                int end = start + chunkSize;
                printLevel(priority, tag, msg.substring(start, end));
                start = end;
            }
            printLevel(priority, tag, msg.substring(start, msgLength));
        } else {
            printLevel(priority, tag, msg);
        }
    }


    // 级别：1=v, 2=d, 3=i, 4=w, 5=e, 6=wtf
    private static void printLevel(int priority, String tag, String msg) {
        // A priority outside 1 to 6 matches no case, so nothing is printed.
        switch (priority) {
            case 1:
                Log.v(tag, msg);
                break;
            case 2:
                Log.d(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 4:
                Log.w(tag, msg);
                break;
            case 5:
                Log.e(tag, msg);
                break;
            case 6:
                Log.wtf(tag, msg);
                break;
        }
    }
}
