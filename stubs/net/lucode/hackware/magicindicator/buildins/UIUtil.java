package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

/**
 * Small working replacement for MagicIndicator's UIUtil.
 */
public class UIUtil {

    public static int dip2px(Context context, double dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
