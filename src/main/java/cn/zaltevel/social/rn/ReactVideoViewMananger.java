/*
 * Exposes a Tencent VOD video view to React Native as the component "RCTVideoView".
 * createViewInstance gives each view its own looping TXVodPlayer, stored on the view through
 * MyTXCloudVideoView, and the "url" and "muted" props act on that player. Player events travel
 * back to JavaScript as "onPlayEvent" events addressed by the view's id, through the application
 * context kept at construction. Dropping a view stops its player and destroys the view.
 */
package cn.zaltevel.social.rn;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Map;

public class ReactVideoViewMananger extends SimpleViewManager<ReactVideoViewMananger.MyTXCloudVideoView> {

    ReactApplicationContext mContext;

    public ReactVideoViewMananger(ReactApplicationContext reactApplicationContext) {
        mContext = reactApplicationContext;
    }

    @Override
    public String getName() {
        return "RCTVideoView";
    }

    @Override
    public MyTXCloudVideoView createViewInstance(final ThemedReactContext reactContext) {
        final MyTXCloudVideoView videoView = new MyTXCloudVideoView(reactContext);
        TXVodPlayer player = new TXVodPlayer(reactContext);
        // Looping makes the video start over when it ends instead of stopping.
        player.setLoop(true);
        player.setPlayerView(videoView);

        TXVodPlayConfig config = new TXVodPlayConfig();
        // Playback caches under the app's external files folder, holding at most 200 cached items.
        config.setCacheFolderPath(reactContext.getExternalFilesDir(null).toString());
        config.setMaxCacheItems(200);
        player.setConfig(config);

        player.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                WritableMap data = Arguments.createMap();
                data.putInt("eventId", event);
                // Only the event id is forwarded and the param Bundle is dropped. The view id ties
                // the event to this component instance, and the event name must match the one
                // exported in getExportedCustomBubblingEventTypeConstants.
                mContext.getJSModule(RCTEventEmitter.class).receiveEvent(videoView.getId(), "onPlayEvent", data);
            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle status) {

            }
        });
        // The player is stored before the view is returned, so the prop setters and
        // onDropViewInstance find it already set.
        videoView.setPlayer(player);
        return videoView;
    }

    @Override
    public void onDropViewInstance(MyTXCloudVideoView view) {
        // Stops this view's own player, then releases the view; each view owns a separate player,
        // so other views keep playing.
        view.getPlayer().stopPlay(true);
        view.onDestroy();
    }

    @ReactProp(name = "url")
    public void setUrl(MyTXCloudVideoView view, @Nullable String url) {
        // A null url stops playback; any other value starts playing that address, for example when
        // JavaScript changes the url prop.
        if (url == null) {
            view.getPlayer().stopPlay(true);
        } else {
            view.getPlayer().startPlay(url);
        }
    }

    @ReactProp(name = "muted",  defaultBoolean = false)
    public void setMuted(MyTXCloudVideoView view, boolean muted) {
        // Muted maps to volume 0 and unmuted to 100, with no level in between.
        if (muted) {
            view.getPlayer().setAudioPlayoutVolume(0);
        } else {
            view.getPlayer().setAudioPlayoutVolume(100);
        }
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Registers "onPlayEvent" as a bubbling event so a JavaScript prop of that name receives
        // what the player listener sends.
        return MapBuilder.builder()
                .put(
                        "onPlayEvent",
                        MapBuilder.of(
                                "phasedRegistrationNames", MapBuilder.of("bubbled", "onPlayEvent")))
                .build();
    }

    public class MyTXCloudVideoView extends TXCloudVideoView {

        TXVodPlayer mPlayer;

        public MyTXCloudVideoView(@NonNull Context context) {
            super(context);
        }

        public void setPlayer(TXVodPlayer mPlayer) {
            this.mPlayer = mPlayer;
        }

        public TXVodPlayer getPlayer() {
            return mPlayer;
        }

    }
}
