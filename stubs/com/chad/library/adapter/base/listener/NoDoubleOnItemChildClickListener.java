/* Stand-in for BaseRecyclerViewAdapterHelper's NoDoubleOnItemChildClickListener (a variant of the
 * library), written from this app's calls. */
package com.chad.library.adapter.base.listener;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Passes item child clicks on to the wrapped listener, but drops a click that follows the last one
 * passed on within {@link #DOUBLE_TIME} ms; if a message is set it is shown instead.
 */
public class NoDoubleOnItemChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {
    public static final long DOUBLE_TIME = 1000;

    private final BaseQuickAdapter.OnItemChildClickListener listener;
    private String msg;
    private long lastClickTime = -DOUBLE_TIME;

    public NoDoubleOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener listener) {
        this.listener = listener;
    }

    /** Message shown when a click comes too soon after the previous one. */
    public NoDoubleOnItemChildClickListener setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < DOUBLE_TIME) {
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        lastClickTime = now;
        if (listener != null) listener.onItemChildClick(adapter, view, position);
    }
}
