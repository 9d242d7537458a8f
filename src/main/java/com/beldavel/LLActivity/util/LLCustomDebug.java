package com.beldavel.LLActivity.util;

import android.util.Log;

// Indirect logger with possibility of enable or disable logging.
public class LLCustomDebug {
    private static final String TAG_PREFIX = "beldavel.";
    /**
     * False by default, so nothing is logged until setEnable(true) is called.
     */
    private static boolean isEnable;

    public static void setEnable(boolean enable) {
        isEnable = enable;
    }

    public static void logDebug(String tag, String msg) {
        if (isEnable) {
            // The tag becomes "beldavel." plus the given tag, e.g. "beldavel.HttpTask".
            Log.d(TAG_PREFIX.concat(tag), msg);
        }
    }
}
