package cn.zaltevel.social.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard showing and hiding, judged from the window's visible frame on every
 * layout of the activity's content.
 */
public class KeyboardChangeListener {

    private KeyBoardListener mKeyBoardListener;
    private boolean mShowing;

    public KeyboardChangeListener(Activity activity) {
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                contentView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = contentView.getRootView().getHeight();
                int keyboardHeight = rootHeight - rect.bottom;
                // The bottom inset is only the navigation bar unless it covers a quarter of the
                // window.
                boolean isShow = keyboardHeight > rootHeight / 4;
                if (isShow != mShowing && mKeyBoardListener != null) {
                    mShowing = isShow;
                    mKeyBoardListener.onKeyboardChange(isShow, isShow ? keyboardHeight : 0);
                }
            }
        });
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        mKeyBoardListener = keyBoardListener;
    }

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
