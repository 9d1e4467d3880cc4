/* Stand-in for MagicIndicator's CommonNavigatorAdapter, written from this app's calls. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/** Supplies a CommonNavigator's titles and its indicator. */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    /** The title view of a page; it must be a View. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The indicator view, or null for none. */
    public abstract IPagerIndicator getIndicator(Context context);
}
