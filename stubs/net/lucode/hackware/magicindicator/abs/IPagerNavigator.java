package net.lucode.hackware.magicindicator.abs;

/**
 * Small working replacement for MagicIndicator's navigator: a View that MagicIndicator holds and
 * hands the pager's events to.
 */
public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
