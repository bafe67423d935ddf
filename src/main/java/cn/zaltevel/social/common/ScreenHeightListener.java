/*
 * Reports the activity content view's height to a callback on each global layout pass. The
 * constructor registers with that view's tree observer at once, and destroy removes the same
 * instance.
 */
package cn.zaltevel.social.common;

import android.app.Activity;
import android.view.ViewTreeObserver;

public class ScreenHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

    ScreenHeightChangeListener mScreenHeightChangeListener;
    Activity mContext;

    public ScreenHeightListener(Activity context) {
        mContext = context;
        mContext.findViewById(android.R.id.content)
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(this);
    }

    public void setScreenHeightChangeListener(ScreenHeightChangeListener screenHeightChangeListener) {
        mScreenHeightChangeListener = screenHeightChangeListener;
    }

    @Override
    public void onGlobalLayout() {
        // The height is read fresh on each pass, so the callback can get the same value many times
        // in a row.
        mScreenHeightChangeListener.onScreenHeightChange(mContext.findViewById(android.R.id.content).getHeight());
    }

    public void destroy() {
        mContext.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public static interface ScreenHeightChangeListener {
        void onScreenHeightChange(int screenHeight);
    }
}
