package cn.zaltevel.social.room;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.zaltevel.social.JsSide;
import cn.zaltevel.social.R;
import cn.zaltevel.social.common.ConnectionManager;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.gj.effect.GJEffectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: a gift with an effect, sent in a room, plays the effect package from the server, then ends. */
@RunWith(RobolectricTestRunner.class)
public class GiftEffectTest {

    @Test
    public void giftWithEffectPlaysItsPackage() throws Exception {
        JsSide.launch();
        JsSide.login(10001, "小鹿", 4, 5000);
        WritableMap data = Arguments.createMap();
        data.putInt("uid", 10002);
        Activity room = JsSide.open("cn.zaltevel.social.room.RoomPullActivity", data);
        JsSide.settle(300);

        // Frames run only as the clock moves, so the effect can be seen while it plays.
        ShadowChoreographer.setPaused(true);
        // What the gift panel's send button does with seed gift 9 (跑车, the one with an effect).
        ConnectionManager.sendGift(9);
        View overlay = null;
        // The clock moves too: the banner's layout holds the loader's answer until a frame has run.
        for (int i = 0; i < 300 && (overlay == null || overlay.getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            overlay = room.findViewById(R.id.gift_effect_view);
        }
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("小鹿", ((TextView) room.findViewById(R.id.effect_nickname)).getText().toString());
        // The stand-in's package holds a Lottie layer of 1000 ms and a GIF layer shown from 200 to 700 ms,
        // moved 120 effect px (40 px here) right from 200 to 500 ms.
        GJEffectView effectView = room.findViewById(R.id.effect_view);
        assertEquals(2, effectView.getChildCount());
        LottieAnimationView lottie = (LottieAnimationView) effectView.getChildAt(0);
        GifImageView gif = (GifImageView) effectView.getChildAt(1);
        assertEquals(60, ((GifDrawable) gif.getDrawable()).getBitmap().getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(lottie.isAnimating());
        assertEquals(View.VISIBLE, lottie.getVisibility());
        assertEquals(View.INVISIBLE, gif.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals(40, gif.getTranslationX(), 0.1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, gif.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(0, effectView.getChildCount());
    }
}
