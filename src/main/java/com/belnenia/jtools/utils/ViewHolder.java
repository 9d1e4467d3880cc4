/*
 * Inflates one layout, tags the root view with its holder, and caches child views by id so
 * repeated lookups skip findViewById. getViewHolder lets an adapter reuse the holder stored on a
 * recycled convertView. The setters look views up through getView and return the holder for
 * chaining, and network images load through the RequestManager that the Callback supplies.
 */
package com.belnenia.jtools.utils;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;

/**
 * 布局的 View 持有者：加载布局、缓存查找到的 View，并提供常用的设置方法（可链式调用）。
 * 也可在 Adapter 的 getView 中通过 {@link #getViewHolder} 复用 convertView。
 */
public class ViewHolder {

    /** 提供布局加载器和图片加载器 */
    public interface Callback {
        RequestManager getImageLoader();

        LayoutInflater getInflate();
    }

    private final SparseArray<View> mViews = new SparseArray<>();
    /**
     * Supplies the inflater at construction and the image loader on each network image request.
     */
    private final Callback mCallback;
    private final View mConvertView;

    public ViewHolder(Callback callback, ViewGroup parent, @LayoutRes int layoutId, int position) {
        mCallback = callback;
        // attachToRoot is false: the parent supplies the layout params, but adding the view is
        // left to the adapter.
        mConvertView = callback.getInflate().inflate(layoutId, parent, false);
        // The tag is how getViewHolder finds this holder on a recycled view.
        mConvertView.setTag(this);
    }

    /** convertView 为空时新建，否则取出其中的 ViewHolder */
    public static ViewHolder getViewHolder(Callback callback, View convertView, ViewGroup parent, @LayoutRes int layoutId, int position) {
        // A reused holder keeps the layout it was inflated with; layoutId is only used when a new
        // holder is built. Adapters with several layouts must therefore not pass in a convertView
        // from another layout.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(callback, parent, layoutId, position);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // The first lookup walks the view tree; later lookups come from the cache.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException where
        // the result is used.
        return (T) view;
    }

    public ViewHolder setText(@IdRes int viewId, CharSequence text) {
        // The id must refer to a TextView, or this cast throws.
        return setText((TextView) getView(viewId), text);
    }

    public ViewHolder setText(TextView view, CharSequence text) {
        view.setText(text);
        return this;
    }

    public ViewHolder setImage(@IdRes int viewId, @DrawableRes int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    /** 用 Callback 的图片加载器加载网络图片 */
    public ViewHolder setImageForNet(@IdRes int viewId, String url, @DrawableRes int placeholder) {
        return setImageForNet((ImageView) getView(viewId), url, placeholder);
    }

    public ViewHolder setImageForNet(ImageView view, String url, @DrawableRes int placeholder) {
        // The placeholder also serves as the error and fallback image.
        ImageLoader.loadImage(mCallback.getImageLoader(), view, url, placeholder);
        return this;
    }

    public ViewHolder setOnClick(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /** VISIBLE */
    public ViewHolder setVisibility(@IdRes int viewId) {
        getView(viewId).setVisibility(View.VISIBLE);
        return this;
    }

    /** INVISIBLE */
    public ViewHolder setInVisibility(@IdRes int viewId) {
        getView(viewId).setVisibility(View.INVISIBLE);
        return this;
    }

    /** GONE */
    public ViewHolder setGone(@IdRes int viewId) {
        getView(viewId).setVisibility(View.GONE);
        return this;
    }
}
