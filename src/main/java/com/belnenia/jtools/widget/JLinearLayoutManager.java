/*
 * Returning false from canScrollVertically makes the RecyclerView ignore vertical drags and
 * flings. The one-argument constructor keeps the default vertical orientation.
 */
package com.belnenia.jtools.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 竖向、自身不滚动的 LinearLayoutManager：列表按内容高度全部显示，滚动交给外层的滚动容器。
 */
public class JLinearLayoutManager extends LinearLayoutManager {

    public JLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
