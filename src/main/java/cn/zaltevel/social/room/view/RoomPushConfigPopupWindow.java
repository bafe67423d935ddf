/*
 * Builds a fixed-width popup of four room control actions that sits above a given anchor view and
 * forwards each tap to a caller-supplied listener. The constructor inflates the layout, records
 * the anchor's on-screen position once, and wires each row to one listener method. show places the
 * popup from that recorded position and a hard-coded height that depends on whether the camera
 * light row is visible, so setCameraLightHidden should be called before show. The setters only
 * swap icons or visibility on the inflated content view.
 */
package cn.zaltevel.social.room.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;

public class RoomPushConfigPopupWindow extends PopupWindow {

    private Activity mContext;
    private OnClickListener mListener;
    private View mAnchor;
    /**
     * Screen x and y of the anchor, filled once in the constructor and not refreshed by show.
     */
    private int[] mAnchorLocation = new int[2];

    public RoomPushConfigPopupWindow(Activity context, View anchor, OnClickListener listener) {
        // The width is dip2px(150), and show reuses the same value to centre the popup, so the two
        // must stay in step.
        super(context.getLayoutInflater().inflate(R.layout.view_room_push_config, null), AppTools.dip2px(150), WindowManager.LayoutParams.WRAP_CONTENT);

        mContext = context;
        mAnchor = anchor;
        mAnchor.getLocationOnScreen(mAnchorLocation);
        mListener = listener;

        getContentView().findViewById(R.id.room_admin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClickAdmin();
            }
        });
        getContentView().findViewById(R.id.room_switch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClickSwitchCamera();
            }
        });
        getContentView().findViewById(R.id.room_beauty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClickBeauty();
            }
        });
        getContentView().findViewById(R.id.room_camera_light).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClickCameraLight();
            }
        });
    }

    public void show() {
        // The height is hard-coded rather than measured, so it must match the layout: 194 dp with
        // three rows, or 254 dp when the camera light row is visible.
        int height = AppTools.dip2px(194);
        if (getContentView().findViewById(R.id.room_camera_light).getVisibility() == View.VISIBLE) {
            height = AppTools.dip2px(254);
        }

        // Example: with the anchor's left edge at 100 px, its width 80 px and dip2px(150)
        // returning 300, x = 100 + 40 - 150 = -10, which centres the popup on the anchor. y puts
        // the popup's bottom 5 dp above the anchor's top.
        showAtLocation(mAnchor, Gravity.TOP | Gravity.START, mAnchorLocation[0] + mAnchor.getWidth() / 2 - AppTools.dip2px(150) / 2,  mAnchorLocation[1] - height - AppTools.dip2px(5));
    }

    public void setBeautyOn(boolean isOn) {
        if (isOn) {
            ((ImageView)getContentView().findViewById(R.id.room_beauty_icon)).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.room_beauty_on));
        }else{
            ((ImageView)getContentView().findViewById(R.id.room_beauty_icon)).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.room_beauty_off));
        }
    }

    public void setCameraLightOn(boolean isOn) {
        if(isOn) {
            ((ImageView)getContentView().findViewById(R.id.room_camera_light_icon)).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.room_camera_light_on));
        }else{
            ((ImageView)getContentView().findViewById(R.id.room_camera_light_icon)).setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.room_camera_light_off));
        }
    }

    public void setCameraLightHidden(boolean isHidden) {
        if (isHidden) {
            getContentView().findViewById(R.id.room_camera_light).setVisibility(View.GONE);
        }else{
            getContentView().findViewById(R.id.room_camera_light).setVisibility(View.VISIBLE);
        }
    }

    public interface OnClickListener {
        void onClickAdmin();
        void onClickSwitchCamera();
        void onClickBeauty();
        void onClickCameraLight();
    }
}
