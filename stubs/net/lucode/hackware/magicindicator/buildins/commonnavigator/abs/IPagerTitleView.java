/* Stand-in for MagicIndicator's IPagerTitleView, written from this app's calls. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title of a CommonNavigator (it is a View). Percentages run from 0 to 1: onLeave(…, 0, …)
 * is a title fully at its page, onEnter(…, 1, …) too; onLeave(…, 1, …) is a title fully left.
 * leftToRight tells whether the pager moves towards higher pages.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
