package com.opensource.svgaplayer;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for SVGAPlayer's view: draws nothing; keeps its video item and playing state.
 */
public class SVGAImageView extends ImageView {

    public SVGAVideoEntity videoItem;
    public boolean isAnimating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void startAnimation() {
        isAnimating = true;
    }

    public void stopAnimation(boolean clear) {
        isAnimating = false;
    }
}
