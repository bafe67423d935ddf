package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * Small working replacement for MagicIndicator's LinePagerIndicator: a line along the bottom under
 * the selected title, in the first colour.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    private final Paint mPaint = new Paint();

    private float mLineHeight;

    private View mTitle;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setColors(int... colors) {
        // Only the first colour is kept; MagicIndicator's indicator blends between the given
        // colours as pages scroll.
        mPaint.setColor(colors[0]);
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    @Override
    public void onPageSelected(View title) {
        mTitle = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitle != null) canvas.drawRect(mTitle.getLeft(), getHeight() - mLineHeight, mTitle.getRight(), getHeight(), mPaint);
    }
}
