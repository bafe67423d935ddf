package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

/**
 * Plain stand-in for android-gif-drawable's GifDrawable (its native decoder doesn't load here): shows the
 * GIF's first frame as the platform decodes it; start() and the loop count play nothing.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(File file) throws IOException {
        super(Resources.getSystem(), BitmapFactory.decodeFile(file.getPath()));
        if (getBitmap() == null) {
            throw new IOException("Unable to decode " + file);
        }
    }

    public void setLoopCount(int loopCount) {
    }

    public void start() {
    }
}
