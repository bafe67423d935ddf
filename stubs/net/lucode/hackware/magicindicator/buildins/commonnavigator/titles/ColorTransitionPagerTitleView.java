package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Small working replacement for MagicIndicator's ColorTransitionPagerTitleView: a centred title in
 * the normal or the selected colour.
 */
public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {

    private int mNormalColor;

    private int mSelectedColor;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    @Override
    public void onSelectedChanged(boolean selected) {
        // Switches colour at once; MagicIndicator's view fades between the two colours as the page
        // scrolls.
        setTextColor(selected ? mSelectedColor : mNormalColor);
    }
}
