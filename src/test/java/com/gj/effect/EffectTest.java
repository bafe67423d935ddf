/*
 * Tests the effect engine: EffectLoader downloads zipped packages from a MockWebServer and returns
 * their EffectConfig on the main thread, cached per URL and retried on failure;
 * EffectConfig.fromFileSync parses config.json into layers and actions and rejects missing fields;
 * GJEffectView plays the layers on the main looper's clock by their start times, durations and
 * actions and calls the end listener once. zip and pkg build packages in memory and in the cache
 * directory, and advance moves the clock.
 */
package com.gj.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.gj.effect.layer.GifLayer;
import com.gj.effect.layer.Layer;
import com.gj.effect.layer.LottieLayer;
import com.gj.effect.layer.SVGALayer;
import com.gj.effect.layer.SkottieLayer;
import com.opensource.svgaplayer.SVGAImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.welvolia.skottie.SkottieRunner;
import org.welvolia.skottie.SkottieView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The effect engine's rules: EffectLoader's cache and retries, EffectConfig's layers and actions, GJEffectView's
 * timing (a GIF layer plays in job 24's test).
 */
@RunWith(RobolectricTestRunner.class)
public class EffectTest {

    /**
     * A minimal Lottie file: 90 by 90, frames 0 to 30 at 30 fps, so one second with no layers.
     */
    private static final String LOTTIE = "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":90,\"h\":90,\"layers\":[]}";

    /**
     * entries alternate name and content, so their count must be even.
     */
    private static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    private static String pkg(Context context, String config) throws Exception {
        // The file is named by the config's hash, so each config gets its own file and the same
        // config again overwrites it.
        File file = new File(context.getCacheDir(), "pkg" + config.hashCode());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every package holds Lottie, SVGA and Skottie data but no data.gif and no video
            // folder; the SVGA data is a single dash.
            out.write(zip("config.json", config, "lottie/data.json", LOTTIE, "svga/data.svga", "-",
                    "skottie/data.json", LOTTIE));
        }
        return file.getPath();
    }

    private static void advance(int ms) {
        // Runs main looper tasks due within ms of Robolectric's clock, moving it forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Loads url and waits for the listener; the config comes back on the main thread, as the room expects. */
    private static EffectConfig load(String url) throws Exception {
        // Holds the config together with whether onLoadComplete ran on the main looper.
        final AtomicReference<Object[]> got = new AtomicReference<>();
        EffectLoader.getInstance(RuntimeEnvironment.getApplication()).loadConfig(url, new OnEffectConfigListener() {
            @Override
            public void onLoadComplete(EffectConfig config) {
                got.set(new Object[]{config, Looper.myLooper() == Looper.getMainLooper()});
            }
        });
        // Up to 500 rounds, about 5 s: the looper clock moves 10 ms and the thread sleeps 10 ms so
        // download work off the main thread can finish.
        for (int i = 0; i < 500 && got.get() == null; i++) {
            advance(10);
            Thread.sleep(10);
        }
        assertEquals("delivered on the main thread", true, got.get()[1]);
        return (EffectConfig) got.get()[0];
    }

    @Test
    public void loaderKeepsDownloadsAndRetriesFailures() throws Exception {
        final AtomicInteger flaky = new AtomicInteger();
        final byte[] body = zip("config.json", "{\"layers\":[]}");
        MockWebServer server = new MockWebServer();
        // /broken.zip fails every time and /flaky.zip only on its first request; the request count
        // goes 1, then 4, then 6.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/broken.zip") || request.getPath().equals("/flaky.zip") && flaky.getAndIncrement() == 0) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setBody(new Buffer().write(body));
            }
        });
        server.start();
        // A second load of a URL takes the cached package: no new request.
        assertNotNull(load(server.url("/ok.zip").toString()));
        assertNotNull(load(server.url("/ok.zip").toString()));
        assertEquals(1, server.getRequestCount());
        // Three attempts, then null.
        assertNull(load(server.url("/broken.zip").toString()));
        // 1 from ok.zip plus 3 failed attempts on broken.zip.
        assertEquals(4, server.getRequestCount());
        // A failed attempt is retried.
        assertNotNull(load(server.url("/flaky.zip").toString()));
        // flaky.zip fails once, then succeeds: 2 more requests.
        assertEquals(6, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void configLayersPlayWithTheirTimingAndActions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String path = pkg(activity, "{\"layers\":["
                + "{\"type\":\"gif\",\"folder\":\"gif\",\"duration\":500,\"loop\":true,\"actions\":[{\"type\":\"alpha\",\"startTime\":0,"
                + "\"duration\":100,\"keyframes\":[{\"fraction\":0,\"value\":1},{\"fraction\":1,\"value\":0}]}]},"
                + "{\"type\":\"lottie\",\"folder\":\"lottie\",\"duration\":1000,\"loop\":true,\"actions\":["
                + "{\"type\":\"trans\",\"startTime\":0,\"duration\":300,\"keyframesX\":[{\"fraction\":0,\"value\":0},"
                + "{\"fraction\":1,\"value\":300}],\"keyframesY\":[]},"
                + "{\"type\":\"scale\",\"startTime\":100,\"duration\":200,\"pivotX\":10,\"keyframes\":[{\"fraction\":0,\"value\":1},"
                + "{\"fraction\":1,\"value\":2}]},"
                + "{\"type\":\"alpha\",\"startTime\":0,\"duration\":300,\"keyframes\":[{\"fraction\":0,\"value\":1},"
                + "{\"fraction\":1,\"value\":0.5}]},"
                + "{\"type\":\"rotation\",\"startTime\":0,\"duration\":100,\"repeatCount\":1,\"keyframes\":[{\"fraction\":0,\"value\":0},"
                + "{\"fraction\":1,\"value\":90}]},"
                + "{\"type\":\"skew\",\"startTime\":0,\"duration\":100}]},"
                + "{\"type\":\"svga\",\"folder\":\"svga\",\"startTime\":200,\"duration\":300,\"scaleType\":6},"
                + "{\"type\":\"skottie\",\"folder\":\"skottie\",\"startTime\":400,\"duration\":400,\"hideAtEnd\":false,\"actions\":["
                + "{\"type\":\"trans\",\"startTime\":400,\"duration\":100,\"keyframesX\":[],\"keyframesY\":[{\"fraction\":0,\"value\":0},"
                + "{\"fraction\":1,\"value\":-30}]}]},"
                + "{\"type\":\"video\",\"folder\":\"video\"}]}");
        EffectConfig config = EffectConfig.fromFileSync(activity, path, null);
        ArrayList<Layer> layers = config.getLayers();
        // Five entries give four layers: the video entry is dropped and the rest keep config
        // order.
        assertEquals(4, layers.size());
        assertTrue(((GifLayer) layers.get(0)).isLoop());
        assertTrue(((LottieLayer) layers.get(1)).isLoop());
        assertEquals(200, layers.get(2).getStartShowTime());
        assertEquals("skottie", ((SkottieLayer) layers.get(3)).getFolder());
        // With svga as the third argument, the first layer is the SVGA one.
        assertTrue(EffectConfig.fromFileSync(activity, path, "svga").getLayers().get(0) instanceof SVGALayer);
        // A Lottie layer needs its folder; an action needs its duration.
        assertThrows(IllegalArgumentException.class, () -> EffectConfig.fromFileSync(activity,
                pkg(activity, "{\"layers\":[{\"type\":\"lottie\",\"duration\":100}]}"), null));
        assertThrows(IllegalArgumentException.class, () -> EffectConfig.fromFileSync(activity, pkg(activity,
                "{\"layers\":[{\"type\":\"skottie\",\"folder\":\"skottie\",\"actions\":[{\"type\":\"alpha\",\"startTime\":0,"
                        + "\"keyframes\":[{\"fraction\":0,\"value\":1}]}]}]}"), null));

        layers.remove(0); // the GIF layer: this package has no data.gif
        // The view's children follow the remaining layers: Lottie, SVGA, Skottie.
        GJEffectView view = new GJEffectView(activity, null);
        activity.setContentView(view);
        // Pausing the Choreographer ties animation frames to the looper clock that advance moves.
        ShadowChoreographer.setPaused(true);
        final AtomicInteger ends = new AtomicInteger();
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ends.incrementAndGet();
            }
        };
        view.setConfig(config);
        view.startAnimation(listener);
        LottieAnimationView lottie = (LottieAnimationView) view.getChildAt(0);
        SVGAImageView svga = (SVGAImageView) view.getChildAt(1);
        SkottieView skottie = (SkottieView) view.getChildAt(2);
        SkottieRunner.SkottieAnimationImpl skottieAnimation = (SkottieRunner.SkottieAnimationImpl) skottie.getSkottieAnimation();
        assertEquals(ImageView.ScaleType.CENTER_CROP, svga.getScaleType());

        // At 100 ms the Lottie layer, starting at 0, plays; the SVGA layer waits for 200 and the
        // Skottie layer stays invisible until 400.
        advance(100);
        assertTrue(lottie.isAnimating());
        assertEquals(View.VISIBLE, lottie.getVisibility());
        assertFalse(svga.isAnimating);
        assertEquals(View.INVISIBLE, skottie.getVisibility());
        advance(200); // 300 ms
        // At 300 ms the SVGA layer plays (200 to 500) and the Skottie one has not started.
        assertTrue(svga.isAnimating);
        assertFalse(skottieAnimation.playing);
        advance(250); // 550 ms
        // At 550 ms the SVGA layer is over and the Skottie one (400 to 800) plays and shows.
        assertFalse(svga.isAnimating);
        assertTrue(skottieAnimation.playing);
        assertEquals(View.VISIBLE, skottie.getVisibility());
        advance(300); // 850 ms: the Skottie layer has ended and stays shown (hideAtEnd false)
        assertFalse(skottieAnimation.playing);
        assertEquals(View.VISIBLE, skottie.getVisibility());
        // No end yet: the Lottie layer lasts 1000 ms.
        assertEquals(0, ends.get());
        // The actions ran to their last keyframes; 1 effect px is 1/3 dp (density 1 here), rounded toward zero.
        assertEquals(-9f, skottie.getTranslationY(), 0f);
        // 300 effect px in X gives 100; scale reached 2 about pivot 10, alpha 0.5, and rotation 90
        // after its one repeat.
        assertEquals(100f, lottie.getTranslationX(), 0f);
        assertEquals(2f, lottie.getScaleX(), 0f);
        assertEquals(2f, lottie.getScaleY(), 0f);
        assertEquals(10f, lottie.getPivotX(), 0f);
        assertEquals(0.5f, lottie.getAlpha(), 0f);
        assertEquals(90f, lottie.getRotation(), 0f);

        // The end comes once, after the longest layer, though the Lottie layer loops.
        advance(200);
        // At 1050 ms, past the Lottie layer's 1000 ms, the end has fired.
        assertEquals(1, ends.get());
        advance(2000);
        assertEquals(1, ends.get());
        // A failed load (null config) ends at once, so the room's effect queue moves on.
        view.setConfig(null);
        view.startAnimation(listener);
        advance(20);
        assertEquals(2, ends.get());
    }
}
