/*
 * Plays a loaded EffectConfig by turning each layer into a full-size child view and running them
 * on one shared timeline. startAnimation builds each view through createTarget, which hands the
 * view to its layer with setTarget, so setConfig must be called before starting. A layer whose
 * files throw IOException while loading is logged and left out of both starting and cancelling.
 * One ValueAnimator spans up to the latest layer end, and when it ends it cancels every loaded
 * layer's animator before the caller's listener is told.
 */
package com.gj.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.gj.effect.layer.GifLayer;
import com.gj.effect.layer.Layer;
import com.gj.effect.layer.LottieLayer;
import com.gj.effect.layer.SVGALayer;
import com.gj.effect.layer.SkottieLayer;
import com.gj.effect.util.EvtLog;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import org.welvolia.skottie.SkottieView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Plays an EffectConfig: one full-size view per layer; the listener's end comes once, after the longest layer.
 */
public class GJEffectView extends FrameLayout {
    private static final String TAG = GJEffectView.class.getSimpleName();

    /**
     * Set by setConfig; while it is null, startAnimation adds no views and runs the timeline with
     * a duration of 0.
     */
    private EffectConfig mConfig;
    /**
     * The timeline of the latest startAnimation call; removeAllListeners acts on it and does
     * nothing while it is still null.
     */
    private ValueAnimator mAnimator;

    public GJEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfig(EffectConfig config) {
        mConfig = config;
    }

    /**
     * total becomes the latest end over the loaded layers, startShowTime + duration; for example,
     * layers (0 ms, 3000 ms) and (1000 ms, 2500 ms) give max(3000, 3500) = 3500 ms.
     */
    public void startAnimation(Animator.AnimatorListener listener) {
        final ArrayList<Layer> layers = new ArrayList<>();
        long total = 0;
        if (mConfig != null) {
            for (Layer layer : mConfig.getLayers()) {
                try {
                    // The view is built and added before the layer is recorded, so only a layer
                    // whose target was set reaches the start and cancel loops.
                    addView(createTarget(layer, new File(mConfig.getDir(), layer.getFolder())));
                } catch (IOException e) {
                    EvtLog.e(TAG, "layer not loaded: " + e);
                    // Skipping here keeps a layer that failed to load out of total as well, so it
                    // cannot lengthen the timeline.
                    continue;
                }
                layers.add(layer);
                total = Math.max(total, layer.getStartShowTime() + layer.getDuration());
            }
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(total);
        // This listener is added before the caller's, and listeners run in the order they were
        // added, so the layers are already cancelled when the caller's onAnimationEnd runs.
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (Layer layer : layers) {
                    layer.cancelAnimator();
                }
            }
        });
        mAnimator.addListener(listener);
        mAnimator.start();
        for (Layer layer : layers) {
            layer.startAnimator();
        }
    }

    /**
     * This removes the internal listener together with the caller's, so afterwards the end of the
     * timeline no longer cancels the layers either.
     */
    public void removeAllListeners() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
        }
    }

    /**
     * Picks the view by the layer's class, and any layer that is not gif, lottie or svga is cast
     * to SkottieLayer. The files it reads are data.gif, data.json plus the image folder, data.svga
     * and data.json.
     */
    private View createTarget(Layer layer, File folder) throws IOException {
        Context context = getContext();
        if (layer instanceof GifLayer) {
            GifLayer gifLayer = (GifLayer) layer;
            GifDrawable drawable = new GifDrawable(new File(folder, "data.gif"));
            // For GifDrawable a loop count of 0 repeats without end, and 1 plays the GIF once.
            drawable.setLoopCount(gifLayer.isLoop() ? 0 : 1);
            GifImageView view = new GifImageView(context);
            view.setImageDrawable(drawable);
            // The gif, lottie and skottie views start INVISIBLE, but the SVGA view below keeps its
            // default visibility.
            view.setVisibility(INVISIBLE);
            gifLayer.setTarget(view);
            return view;
        } else if (layer instanceof LottieLayer) {
            LottieLayer lottieLayer = (LottieLayer) layer;
            File json = new File(folder, "data.json");
            // Parses on the calling thread. A failed parse leaves getValue null, and it is turned
            // into an IOException so that startAnimation skips the layer.
            LottieComposition composition = LottieCompositionFactory
                    .fromJsonInputStreamSync(new FileInputStream(json), json.getPath()).getValue();
            if (composition == null) {
                throw new IOException("Unable to parse " + json);
            }
            final File images = new File(folder, LottieLayer.LOTTIE_IMAGE);
            LottieAnimationView view = new LottieAnimationView(context);
            // Lottie image assets are decoded straight from files named by each asset's file name
            // in the LottieLayer.LOTTIE_IMAGE folder of the layer.
            view.setImageAssetDelegate(new ImageAssetDelegate() {
                @Override
                public Bitmap fetchBitmap(LottieImageAsset asset) {
                    return BitmapFactory.decodeFile(new File(images, asset.getFileName()).getPath());
                }
            });
            view.setComposition(composition);
            setScaleType(view, lottieLayer.getScaleType());
            view.setVisibility(INVISIBLE);
            lottieLayer.setTarget(view);
            return view;
        } else if (layer instanceof SVGALayer) {
            SVGALayer svgaLayer = (SVGALayer) layer;
            File file = new File(folder, "data.svga");
            final SVGAImageView view = new SVGAImageView(context);
            // SVGA decoding finishes later, in a callback, so the view is returned at once and
            // gets its video item only in onComplete. On error the failure is only logged, and the
            // view stays without a video item.
            new SVGAParser(context).decodeFromInputStream(new FileInputStream(file), file.getPath(),
                    new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            view.setVideoItem(videoItem);
                        }

                        @Override
                        public void onError() {
                            EvtLog.e(TAG, "svga not parsed");
                        }
                    }, true);
            setScaleType(view, svgaLayer.getScaleType());
            svgaLayer.setTarget(view);
            return view;
        }
        SkottieLayer skottieLayer = (SkottieLayer) layer;
        SkottieView view = new SkottieView(context);
        view.setPath(new File(folder, "data.json").getPath());
        // Skottie gets the raw int, including -1, instead of going through setScaleType's negative
        // check.
        view.setImageViewScaleType(skottieLayer.getScaleType());
        view.setVisibility(INVISIBLE);
        skottieLayer.setTarget(view);
        return view;
    }

    /**
     * scaleType is an ImageView.ScaleType ordinal. A negative value keeps the view's default, 6
     * selects CENTER_CROP, and any value of 8 or more throws ArrayIndexOutOfBoundsException.
     */
    private static void setScaleType(ImageView view, int scaleType) {
        if (scaleType >= 0) {
            view.setScaleType(ImageView.ScaleType.values()[scaleType]);
        }
    }
}
