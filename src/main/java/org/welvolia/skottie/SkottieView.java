/*
 * A transparent TextureView that holds at most one Skottie animation. setPath builds the animation
 * from a file path and passes this view to SkottieRunner.SkottieAnimationImpl. cleanRescoure
 * releases the animation and setImageViewScaleType forwards a scale mode to it. Until setPath
 * succeeds with an existing file, getSkottieAnimation returns null and the other calls do nothing.
 */
package org.welvolia.skottie;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import java.io.File;

public class SkottieView extends TextureView {

    /**
     * Integer modes handed to SetScaleType; only kFill_ScaleToFit is used in this view.
     */
    public static class ScaleToFit {
        static int kFill_ScaleToFit = 0;
        static int kStart_ScaleToFit = 1;
        static int kCenter_ScaleToFit = 2;
        static int kEnd_ScaleToFit = 3;
    }

    private SkottieAnimation mAnimation = null;

    public SkottieView(Context context) {
        super(context);
        init();
    }

    public SkottieView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public SkottieView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        init();
    }

    private void init() {
        // Non-opaque, so content behind the view shows through transparent pixels.
        setOpaque(false);
    }

    public void setPath(String path) {
        File f = new File(path);
        // A missing file only logs a warning and leaves any earlier animation in place.
        if (!f.exists()) {
            Log.w("skottie_dev", "文件不存在:" + path);
            return;
        }
        mAnimation = new SkottieRunner.SkottieAnimationImpl(this, path);
    }

    public void cleanRescoure() {
        if (mAnimation !=null) {
            // clean runs before the reference is dropped, and nulling the field makes a second
            // call a no-op.
            mAnimation.clean();
            mAnimation = null;
        }
    }

    public SkottieAnimation getSkottieAnimation() {
        return mAnimation;
    }

    public void setImageViewScaleType(int scaleType) {
        // Other SkottieAnimation implementations ignore the scale type.
        if (mAnimation != null && mAnimation instanceof SkottieRunner.SkottieAnimationImpl) {
            SkottieRunner.SkottieAnimationImpl animation = (SkottieRunner.SkottieAnimationImpl)mAnimation;

            // Only scale type 6 is mapped; it stretches the animation to fill the view.
            switch (scaleType) {
                case 6:
                    animation.SetScaleType(ScaleToFit.kFill_ScaleToFit);
                    break;
            }

        }
    }

}
