package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Small working replacement for MagicIndicator's title view: a View told whether its page is the
 * selected one.
 */
public interface IPagerTitleView {

    void onSelectedChanged(boolean selected);
}
