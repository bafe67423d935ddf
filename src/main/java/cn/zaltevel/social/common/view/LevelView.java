/*
 * Image view showing a level badge: setLevel caps the level at 29 and loads the drawable named
 * "level" followed by that number, and onDraw paints the level plus one in white over the image,
 * right-aligned. The level comes from the XML level attribute or from later setLevel calls.
 */
package cn.zaltevel.social.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.common.AppTools;

public class LevelView extends AppCompatImageView {
    private int mLevel;

    public LevelView(Context context) {
        super(context);
        // -1 marks that no level has been set; onDraw would then print "0" over an empty image.
        mLevel = -1;
    }
    public LevelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mLevel = -1;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LevelView, 0, 0);
        final int N = a.getIndexCount();
        // Walks only the attributes actually present in the XML, so without a level attribute no
        // drawable is loaded.
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.LevelView_level:
                    setLevel(a.getInt(attr, 0));
                    break;
            }
        }
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The number shown is one above the stored level: stored 4 draws "5", and the capped 29
        // draws "30".
        String levelStr = String.valueOf(mLevel + 1);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Text height is 90% of the view height, and the baseline formula puts the middle of the
        // font's top-to-bottom box at the view's vertical centre.
        paint.setTextSize((float) (getHeight() * 0.9));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float w = paint.measureText(levelStr,0,levelStr.length());
        float baseline = (getHeight()-fontMetrics.top-fontMetrics.bottom)/2;
        // Right-aligns the text: its left edge sits its own width plus 2dp in from the view's
        // right edge.
        canvas.drawText(levelStr, getWidth()-w-AppTools.dip2px(2), baseline, paint);

    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        // Values above 29 become 29, so a level of 35 loads the drawable named level29.
        if(level > 29){
            level = 29;
        }
        mLevel = level;
        int id = getResources().getIdentifier("level" + level, "drawable", AppManager.getPackageName());
        Drawable drawable = ContextCompat.getDrawable(getContext(), id);
        setImageDrawable(drawable);
    }
}
