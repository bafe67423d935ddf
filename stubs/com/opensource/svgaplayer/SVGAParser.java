package com.opensource.svgaplayer;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for SVGAPlayer's parser: decodes nothing; completes at once with an empty entity.
 */
public class SVGAParser {

    public interface ParseCompletion {

        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    /**
     * cacheKey is ignored here; SVGAPlayer's parser caches what it decodes under it.
     */
    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        if (closeInputStream) {
            try {
                inputStream.close();
            } catch (IOException e) {
                callback.onError();
                return;
            }
        }
        callback.onComplete(new SVGAVideoEntity());
    }
}
