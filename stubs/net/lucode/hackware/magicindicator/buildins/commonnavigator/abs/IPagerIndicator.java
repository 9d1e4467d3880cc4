/* Stand-in for MagicIndicator's IPagerIndicator, written from this app's calls. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/** The mark under the titles of a CommonNavigator (it is a View laid over the title row). */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Bounds of each title in the title row, after layout. */
    void onPositionDataProvide(List<Rect> titleBounds);
}
