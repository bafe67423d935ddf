/*
 * Sends error messages to Android's Log.e under the given tag.
 */
package com.gj.effect.util;

import android.util.Log;

public class EvtLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
