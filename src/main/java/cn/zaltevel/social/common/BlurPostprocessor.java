package cn.zaltevel.social.common;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;

/**
 * Fresco's IterativeBoxBlurPostProcessor (3 iterations) through its pure-Java filter, the same algorithm, so the
 * blur also runs where Fresco's native filters are not loaded (the app starts Fresco with native code off).
 */
public class BlurPostprocessor extends IterativeBoxBlurPostProcessor {

    private final int mBlurRadius;

    public BlurPostprocessor(int blurRadius) {
        super(blurRadius);
        mBlurRadius = blurRadius;
    }

    @Override
    public void process(Bitmap bitmap) {
        IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, 3, mBlurRadius);
    }
}
