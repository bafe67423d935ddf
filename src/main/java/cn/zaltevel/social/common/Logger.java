/*
 * Writes debug messages to Logcat under the fixed tag "Logger".
 */
package cn.zaltevel.social.common;

import android.util.Log;

public class Logger {

    public static void d(String msg) {
        Log.d("Logger", msg);
    }
}
