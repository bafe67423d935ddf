/*
 * RecyclerView that reports taps to a listener: on a down event it records the time and position,
 * and on the up event it calls the listener only if the finger ends at exactly the same
 * coordinates within 200 ms. Normal scrolling and touch handling run first, and their result is
 * returned unchanged.
 */
package cn.zaltevel.social.common.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {
    private float x;
    private float y;
    private long time;
    private MyOnClickListener mMyOnClickListener;

    public MyRecyclerView(@NonNull Context context) {
        super(context);
    }

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Calling super first keeps scroll and fling behaviour intact; the tap check only observes
        // the event.
        boolean rv = super.onTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.time = SystemClock.uptimeMillis();
            this.x = ev.getX();
            this.y = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Exact float comparison, so any movement at all, even a fraction of a pixel, means no
            // tap is reported.
            if (x == ev.getX() && y == ev.getY()) {
                // Down at 1000 ms and up at 1150 ms gives 150, a tap; up at 1250 ms gives 250,
                // which is ignored.
                if (SystemClock.uptimeMillis() - time <= 200) {
                    if (mMyOnClickListener != null) {
                        mMyOnClickListener.onClick(ev);
                    }
                }
            }
        }
        return rv;
    }
    public void setMyOnClickListener(MyOnClickListener myOnClickListener){
        mMyOnClickListener = myOnClickListener;
    }

    public interface MyOnClickListener{
        void onClick(MotionEvent motionEvent);
    }
}
