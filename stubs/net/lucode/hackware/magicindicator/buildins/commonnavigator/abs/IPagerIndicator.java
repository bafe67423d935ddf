package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

/**
 * Small working replacement for MagicIndicator's indicator: a View laid over the titles, told the
 * selected title.
 */
public interface IPagerIndicator {

    void onPageSelected(View title);
}
