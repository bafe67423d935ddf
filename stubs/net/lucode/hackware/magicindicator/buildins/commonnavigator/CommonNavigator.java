package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Small working replacement for MagicIndicator's CommonNavigator: a row of the adapter's titles
 * (sharing the width in adjust mode) under its indicator, marking the selected page's title.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private final LinearLayout mTitles;

    private CommonNavigatorAdapter mAdapter;

    private IPagerIndicator mIndicator;

    private boolean mAdjustMode;

    private int mSelected;

    public CommonNavigator(Context context) {
        super(context);
        mTitles = new LinearLayout(context);
        addView(mTitles, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        mTitles.removeAllViews();
        if (mIndicator != null) removeView((View) mIndicator);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mTitles.addView((View) mAdapter.getTitleView(getContext(), i), new LinearLayout.LayoutParams(
                    mAdjustMode ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, mAdjustMode ? 1 : 0));
        }
        mIndicator = mAdapter.getIndicator(getContext());
        addView((View) mIndicator, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        onPageSelected(mSelected);
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        for (int i = 0; i < mTitles.getChildCount(); i++) {
            ((IPagerTitleView) mTitles.getChildAt(i)).onSelectedChanged(i == position);
        }
        mIndicator.onPageSelected(mTitles.getChildAt(position));
    }

    /**
     * Empty here, whereas the library's navigator moves its indicator and titles along with the
     * scroll; in this stub they change only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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
}
