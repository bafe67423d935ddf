/*
 * Base class for panels that slide up from the bottom of an activity. The constructor builds a
 * full-screen transparent PopupWindow whose ConstraintLayout holds the subclass's layout, first
 * placed just below the bottom edge. show opens the window, slides the panel by getTransformY()
 * pixels, then re-anchors it to the bottom edge. dismiss slides it back down and closes the window
 * when that animation ends, and tapping outside the panel calls dismiss while mClickBlankDismiss
 * is true. Subclasses supply the layout and the offset, which must be negative for the panel to
 * move up and for the durations to be positive.
 */
package cn.zaltevel.social.room;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;

public abstract class PopupViewController {

    protected PopupWindow mPopupWindow;
    protected Activity mContext;
    protected boolean mClickBlankDismiss = true;
    /**
     * Speed in pixels per second, used for both durations. With mSpeed at 2200 and getTransformY()
     * at -1100, entry lasts 1100 / 2200 * 1000 = 500 ms, and exit, covering 1320 pixels, lasts 600
     * ms.
     */
    protected float mSpeed = AppTools.dip2px(2200);
    protected View mTransformView;

    /**
     * Vertical offset in pixels the panel travels on entry; a negative value moves it up.
     */
    protected abstract int getTransformY();

    protected abstract int getTransformViewLayout();

    PopupViewController(Activity context) {
        mContext = context;
        mPopupWindow = new PopupWindow(mContext.getLayoutInflater().inflate(R.layout.view_popup_window, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickBlankDismiss) {
                    dismiss();
                }
            }
        });

        // Inflated with the content view as parent so its layout params exist, but not attached,
        // so those params can be read when it is added and constrained.
        mTransformView = mContext.getLayoutInflater().inflate(getTransformViewLayout(), (ViewGroup) mPopupWindow.getContentView(), false);
        // A generated id lets the ConstraintSet below address the panel.
        mTransformView.setId(AppTools.generateViewId());
        mTransformView.setBackgroundColor(Color.WHITE);
        ((ConstraintLayout) mPopupWindow.getContentView()).addView(mTransformView);
        ConstraintSet set = new ConstraintSet();
        set.connect(mTransformView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        // The panel's top sits on the parent's bottom, so it starts fully below the visible area.
        set.connect(mTransformView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(mTransformView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // A MATCH_PARENT width is replaced by the screen width in pixels; any other width, and the
        // height, pass through unchanged.
        set.constrainWidth(mTransformView.getId(), mTransformView.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT ? AppTools.getScreenWidth() : mTransformView.getLayoutParams().width);
        set.constrainHeight(mTransformView.getId(), mTransformView.getLayoutParams().height);
        set.applyTo((ConstraintLayout) mPopupWindow.getContentView());
        mTransformView.setClickable(true);
        // The panel is clickable with a listener that does nothing, so taps on it are consumed and
        // do not reach the backdrop's dismiss listener.
        mTransformView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void show() {
        mPopupWindow.showAtLocation((View) mContext.findViewById(android.R.id.content), Gravity.TOP | Gravity.LEFT, 0, 0);
        TranslateAnimation enterAnimation = new TranslateAnimation(
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                getTransformY()
        );
        enterAnimation.setDuration((int) (-getTransformY() / mSpeed * 1000));
        // fillAfter holds the panel at the end offset until onAnimationEnd moves its constraints,
        // instead of snapping back below the screen.
        enterAnimation.setFillAfter(true);
        enterAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation drops the held offset, and the new constraints pin the
                // panel's bottom to the parent's bottom. The layout then matches where the
                // animation ended when getTransformY() equals minus the panel's height.
                mTransformView.clearAnimation();
                ConstraintSet set = new ConstraintSet();
                set.clone((ConstraintLayout) mPopupWindow.getContentView());
                set.clear(mTransformView.getId(), ConstraintSet.TOP);
                set.connect(mTransformView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                set.applyTo((ConstraintLayout) mPopupWindow.getContentView());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTransformView.startAnimation(enterAnimation);
    }

    public void dismiss() {
        // Exit starts from the bottom-anchored position and moves the panel down 1.2 times the
        // entry offset.
        TranslateAnimation exitAnimation = new TranslateAnimation(
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                (int) (-getTransformY() * 1.2)
        );
        exitAnimation.setDuration((int) (-getTransformY() * 1.2 / mSpeed * 1000));
        exitAnimation.setFillAfter(true);
        exitAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
               // The window closes only after the slide ends, so isShowing stays true while the
               // exit animation runs.
               mPopupWindow.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTransformView.startAnimation(exitAnimation);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }


}
