package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

/**
 * Plain stand-in for android-gif-drawable's GifImageView: an ImageView.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }
}
