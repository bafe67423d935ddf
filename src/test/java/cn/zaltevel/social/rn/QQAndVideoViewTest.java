/*
 * Robolectric tests that drive the QQ native module and the RCTVideoView view manager the way
 * JavaScript would, after JsSide.launch() has started the host activity. The QQ test registers a
 * QQ activity that accepts ACTION_SEND, calls both share methods and reads the started intents in
 * order. The video test creates a view through the manager and sets props through the prop()
 * helper, which finds the manager's @ReactProp setters by reflection. It then settles the bridge
 * and checks the player's fields and the last event JsSide recorded.
 */
package cn.zaltevel.social.rn;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import cn.zaltevel.social.JsSide;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.tencent.rtmp.TXVodPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 (QQ module) and 14 (RCTVideoView), as JavaScript uses them from the React Native host activity. */
@RunWith(RobolectricTestRunner.class)
public class QQAndVideoViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharesLinkToQQAndQzone() {
        // Registering this component with an ACTION_SEND filter gives an intent aimed at the
        // com.tencent.mobileqq package an activity to resolve to in the Robolectric package
        // manager.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qq, new IntentFilter(Intent.ACTION_SEND));
        JsSide.launch();
        QQModule module = JsSide.module("QQ");
        WritableMap link = Arguments.createMap();
        link.putString("title", "阿星的直播间");
        link.putString("description", "快来看");
        link.putString("url", "http://h5/room/10002");
        link.putString("imagePreviewUrl", "http://img/10002.png");

        module.shareUrlToQQ(link);
        // getNextStartedActivity removes the intent it returns, so the Qzone read below gets the
        // second share and not this one.
        Intent toQQ = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", toQQ.getPackage());
        // The default of 0 means a missing req_type fails the check instead of passing as 1.
        assertEquals(1, toQQ.getIntExtra("req_type", 0));
        assertEquals("阿星的直播间", toQQ.getStringExtra("title"));
        assertEquals("快来看", toQQ.getStringExtra("summary"));
        assertEquals("http://h5/room/10002", toQQ.getStringExtra("targetUrl"));
        assertEquals("http://img/10002.png", toQQ.getStringExtra("imageUrl"));

        module.shareUrlToQZone(link);
        Intent toQzone = shadowOf(app).getNextStartedActivity();
        assertEquals(1, toQzone.getIntExtra("req_type", 0));
        assertEquals("快来看", toQzone.getStringExtra("summary"));
        assertEquals("http://h5/room/10002", toQzone.getStringExtra("targetUrl"));
        // Qzone gets the preview image as a string ArrayList under imageUrl, where QQ gets a
        // single string.
        assertEquals(List.of("http://img/10002.png"), toQzone.getStringArrayListExtra("imageUrl"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void videoViewLoopsTakesUrlAndMutedAndSendsPlayEvents() throws Exception {
        Activity activity = JsSide.launch();
        ReactVideoViewMananger manager = (ReactVideoViewMananger) JsSide.host().getViewManager("RCTVideoView");
        // React Native reads these bubbling constants to map the native onPlayEvent to the
        // JavaScript prop of the same name.
        Map<String, Object> bubbling = (Map<String, Object>) manager.getExportedCustomBubblingEventTypeConstants().get("onPlayEvent");
        assertEquals("onPlayEvent", ((Map<String, Object>) bubbling.get("phasedRegistrationNames")).get("bubbled"));

        ReactVideoViewMananger.MyTXCloudVideoView view = manager.createViewInstance(new ThemedReactContext(activity));
        // The id is the view tag that must come back as the third element of the dispatched event.
        view.setId(41);
        TXVodPlayer player = view.getPlayer();
        assertSame(view, player.playerView);
        assertTrue(player.loop);
        assertEquals(activity.getExternalFilesDir(null).toString(), player.config.cacheFolderPath);

        prop(manager, view, "url", "http://v/intro.mp4");
        prop(manager, view, "muted", true);
        // Playback and the play event only show after queued work has run, so settling comes
        // before any player check.
        JsSide.settle(0);
        assertEquals("http://v/intro.mp4", player.url);
        assertTrue(player.playing);
        assertEquals(0, player.volume);
        // Each recorded event is {name, data, view id}; name and id are compared here and the data
        // map on the next line.
        Object[] event = JsSide.events().get(JsSide.events().size() - 1);
        assertArrayEquals(new Object[]{"onPlayEvent", 41}, new Object[]{event[0], event[2]});
        assertEquals(2004, ((ReadableMap) event[1]).getInt("eventId"));

        prop(manager, view, "muted", false);
        assertEquals(100, player.volume);
        prop(manager, view, "muted", true);
        // prop() turns null into the setter's defaultBoolean, and the volume of 100 shows that
        // default leaves the player unmuted.
        prop(manager, view, "muted", null); // JavaScript drops the prop: its default, not muted
        assertEquals(100, player.volume);
        // A null url stops playback.
        prop(manager, view, "url", null);
        assertFalse(player.playing);
        prop(manager, view, "url", "http://v/next.mp4");
        // Dropping the view stops the player even though a new url was set just before it.
        manager.onDropViewInstance(view);
        assertFalse(player.playing);
    }

    /** Sets a prop as React Native does: through the manager's @ReactProp setter of that name, null as its default. */
    private static void prop(Object manager, Object view, String name, Object value) throws Exception {
        // getMethods lists public setters, inherited ones included, and the first one whose
        // annotation name matches is used.
        for (Method setter : manager.getClass().getMethods()) {
            ReactProp prop = setter.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(name)) {
                // Parameters are (view, value); a null cannot be unboxed into a primitive boolean
                // by invoke, so only that case is swapped for defaultBoolean, and any other type
                // receives the null as is.
                setter.invoke(manager, view, value == null && setter.getParameterTypes()[1] == boolean.class ? prop.defaultBoolean() : value);
                return;
            }
        }
        // A name no setter carries fails the test rather than being skipped.
        throw new AssertionError("no prop " + name);
    }
}
