/*
 * ViewPager that detects taps the same way as MyRecyclerView: a down event records time and
 * position, and an up event at the identical coordinates within 200 ms calls the listener. Page
 * swiping is handled by super first and its result is returned as is.
 */
package cn.zaltevel.social.common.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    private float x;
    private float y;
    private long time;
    private MyOnClickListener mMyOnClickListener;

    public MyViewPager(@NonNull Context context) {
        super(context);
    }

    public MyViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean rv = super.onTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.time = SystemClock.uptimeMillis();
            this.x = ev.getX();
            this.y = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Any drag, such as a swipe between pages, moves the up point off the down point and
            // so reports no tap.
            if (x == ev.getX() && y == ev.getY()) {
                // The 200 ms limit is measured on the uptime clock from the matching down event.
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
