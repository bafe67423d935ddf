package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Stand-in for the Tencent LiteAV SDK's beauty manager (com.tencent.liteav.beauty in the SDK), shared
 * by TXLivePusher and TRTCCloud: no image processing; keeps the values set in public fields.
 */
public class TXBeautyManager {

    public int beautyStyle;
    public float beautyLevel;
    public float whitenessLevel;
    public float ruddyLevel;
    public Bitmap filter;
    public float filterStrength;

    public void setBeautyStyle(int style) {
        beautyStyle = style;
    }

    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void setWhitenessLevel(float level) {
        whitenessLevel = level;
    }

    public void setRuddyLevel(float level) {
        ruddyLevel = level;
    }

    public void setFilter(Bitmap image) {
        filter = image;
    }

    public void setFilterStrength(float strength) {
        filterStrength = strength;
    }
}
