/*
 * Converts effect-pixel values to device pixels by dividing by three, scaling by screen density,
 * then rounding.
 */
package com.gj.effect.util;

import android.content.Context;

public class PhoneUtil {
    /**
     * 根据手机分辨率从effect pixel 的单位 转成为px(像素)
     */
    public static int effectPx2Px(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (((pxValue / 3) * scale) + 0.5f);
    }
}
