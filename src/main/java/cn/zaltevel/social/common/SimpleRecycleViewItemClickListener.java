/*
 * Turns touches on a RecyclerView into item tap, double-tap and long-press callbacks by passing
 * each intercepted event to a gesture detector. The detector is built on the first event, and each
 * callback finds the child under the touch point and its layout position. Subclasses override the
 * onItem methods, whose boolean results decide whether the gesture is taken from the RecyclerView.
 */
package cn.zaltevel.social.common;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleRecycleViewItemClickListener extends RecyclerView.SimpleOnItemTouchListener {

    private GestureDetectorCompat mGestureDetector;

    public SimpleRecycleViewItemClickListener() {

    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
        if (mGestureDetector == null) {
            initGestureDetector(recyclerView);
        }
        // Returning true takes over the rest of the touch stream, and this class's onTouchEvent
        // does nothing with it. Only tap-up and double-tap-up can return true here, because
        // onLongPress returns nothing.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    private void initGestureDetector(RecyclerView recyclerView) {
        // The detector keeps the RecyclerView from the first event, so one instance should serve a
        // single RecyclerView.
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (child != null) {
                    return onItemClick(child, recyclerView.getChildLayoutPosition(child));
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (child != null) {
                    onItemLongClick(child, recyclerView.getChildLayoutPosition(child));
                }
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                // onDoubleTapEvent gets the down, move and up events of the second tap. Acting
                // only on ACTION_UP gives one callback per double tap.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (child != null) {
                        return onItemDoubleClick(child, recyclerView.getChildLayoutPosition(child));
                    }
                }
                return false;
            }
        });
    }

    /**
     * The default true makes each tap on an item consume the gesture.
     */
    public boolean onItemClick(View view, int position) {
        return true;
    }

    public boolean onItemDoubleClick(View view, int position) {
        return true;
    }

    public boolean onItemLongClick(View view, int position) {
        return true;
    }
}
