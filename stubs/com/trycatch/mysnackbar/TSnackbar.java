package com.trycatch.mysnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Small working replacement for the top snackbar: shows the message in a bar coloured by its
 * prompt at the top of the given view for a short time, then removes it. A newer bar of the same
 * manager replaces it.
 */
public class TSnackbar {

    private static final int SHORT = 1500;

    private final SnackbarManager mManager;

    private final ViewGroup mParent;

    private final String mText;

    private int mStatusBarHeight;

    private int mActionBarHeight;

    private Prompt mPrompt;

    private TextView mView;

    private TSnackbar(SnackbarManager manager, View parent, String text) {
        mManager = manager;
        mParent = (ViewGroup) parent;
        mText = text;
    }

    /**
     * Only the short duration and the top-down appearance are used.
     */
    public static TSnackbar make(SnackbarManager manager, View view, String text, int duration, int appearDirection) {
        return new TSnackbar(manager, view, text);
    }

    public void setMinHeight(int statusBarHeight, int actionBarHeight) {
        mStatusBarHeight = statusBarHeight;
        mActionBarHeight = actionBarHeight;
    }

    public TSnackbar setPromptThemBackground(Prompt prompt) {
        mPrompt = prompt;
        return this;
    }

    public void show() {
        mManager.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mManager.mCurrent != null) mManager.mCurrent.dismiss();
                mManager.mCurrent = TSnackbar.this;
                mView = new TextView(mParent.getContext());
                mView.setText(mText);
                mView.setTextColor(Color.WHITE);
                mView.setGravity(Gravity.CENTER);
                mView.setBackgroundColor(mPrompt.mColor);
                mView.setMinHeight(mStatusBarHeight + mActionBarHeight);
                mView.setPadding(0, mStatusBarHeight, 0, 0);
                mParent.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mManager.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, SHORT);
            }
        });
    }

    private void dismiss() {
        mParent.removeView(mView);
        if (mManager.mCurrent == this) mManager.mCurrent = null;
    }
}
