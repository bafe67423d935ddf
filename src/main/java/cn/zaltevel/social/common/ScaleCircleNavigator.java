/*
 * Draws one dot per page and redraws when MagicIndicator reports a newly selected page or a data
 * change. Scroll progress is ignored, so the selection jumps without animating. The setters for
 * count, colours and radii do not redraw, so callers set them before the view is drawn or call
 * notifyDataSetChanged afterwards.
 */
package cn.zaltevel.social.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A row of page dots, centred: the selected page's dot is larger and in the selected colour.
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {

    private int mCircleCount;
    private int mNormalCircleColor;
    private int mSelectedCircleColor;
    private int mMinRadius;
    private int mMaxRadius;
    private int mSelectedIndex;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScaleCircleNavigator(Context context) {
        super(context);
    }

    public void setCircleCount(int circleCount) {
        mCircleCount = circleCount;
    }

    public void setNormalCircleColor(int normalCircleColor) {
        mNormalCircleColor = normalCircleColor;
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        mSelectedCircleColor = selectedCircleColor;
    }

    public void setMinRadius(int minRadius) {
        mMinRadius = minRadius;
    }

    public void setMaxRadius(int maxRadius) {
        mMaxRadius = maxRadius;
    }

    /**
     * Dot centres are four max radii apart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int spacing = mMaxRadius * 4;
        // The first centre is offset so the row is centred. Example: width 300, 3 dots and max
        // radius 5 give a spacing of 20 and a start of (300 - 40) / 2 = 130, so the centres are
        // 130, 150 and 170.
        float x = (getWidth() - (mCircleCount - 1) * spacing) / 2f;
        for (int i = 0; i < mCircleCount; i++) {
            boolean selected = i == mSelectedIndex;
            mPaint.setColor(selected ? mSelectedCircleColor : mNormalCircleColor);
            // All dots share the vertical centre; only the selected index uses the max radius.
            canvas.drawCircle(x + i * spacing, getHeight() / 2f, selected ? mMaxRadius : mMinRadius, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mSelectedIndex = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }
}
