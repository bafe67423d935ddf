/*
 * Each check compares Build.MANUFACTURER with one brand name, ignoring case. Since the names
 * differ, at most one of them returns true.
 */
package cn.zaltevel.social.common;

import android.os.Build;

/**
 * Device brand checks that pick the push service.
 */
public class IMFunc {

    public static boolean isBrandXiaoMi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isBrandHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isBrandMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
