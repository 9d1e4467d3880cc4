/*
 * Shows up to nine picked image paths in a four-column grid, followed by an add cell while there
 * is room. The picker callback, set and the delete buttons each edit mPaths and then call
 * notifyDataSetChanged, so the adapter always binds straight from that list. add is the only way
 * in, and it keeps the paths non-empty, unique and within MAX_COUNT.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnenia.jmedia.SelectImageActivity;
import com.belnenia.jmedia.config.SelectOptions;
import com.belnenia.laijie.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 发布动态时的图片九宫格：已选图片（可删除）加一个“添加”格，最多 {@link #MAX_COUNT} 张。
 */
public class TweetPicturesPreviewer extends RecyclerView {
    public static final int MAX_COUNT = 9;

    private final List<String> mPaths = new ArrayList<>();
    private final PictureAdapter mAdapter = new PictureAdapter();

    public TweetPicturesPreviewer(Context context) {
        this(context, null);
    }

    public TweetPicturesPreviewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 4));
        setNestedScrollingEnabled(false);
        setAdapter(mAdapter);
    }

    /**
     * 打开相册选择图片，选中的追加到后面
     */
    public void onLoadMoreClick() {
        // The picker is offered only the remaining room; example: with 6 images it may return 3,
        // and with 9 it does not open.
        int count = MAX_COUNT - mPaths.size();
        if (count <= 0) return;
        SelectImageActivity.show(getContext(), new SelectOptions.Builder()
                .setApplicationId("com.belnenia.laijie")
                .setHasCam(true)
                .setSelectCount(count)
                .setCallback(new SelectOptions.Callback() {
                    @Override
                    public void doSelected(String[] images) {
                        add(images);
                    }

                    @Override
                    public void cancelSelect() {
                    }
                })
                .build());
    }

    /**
     * 用草稿等已有路径替换当前图片
     */
    public void set(String[] paths) {
        mPaths.clear();
        add(paths);
    }

    private void add(String[] paths) {
        if (paths != null) {
            for (String path : paths) {
                if (mPaths.size() >= MAX_COUNT) break;
                // Null, empty and duplicate paths are skipped, and any paths past the ninth are
                // dropped.
                if (path != null && path.length() > 0 && !mPaths.contains(path)) mPaths.add(path);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 已选图片路径，没有图片时为 null
     */
    public String[] getPaths() {
        // A new array is returned, so changes to it don't touch the grid.
        return mPaths.isEmpty() ? null : mPaths.toArray(new String[mPaths.size()]);
    }

    private class PictureAdapter extends RecyclerView.Adapter<PictureHolder> {

        @Override
        public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PictureHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_tweet_pictures_previewer, parent, false));
        }

        @Override
        public void onBindViewHolder(PictureHolder holder, int position) {
            if (position < mPaths.size()) {
                String path = mPaths.get(position);
                // Holders are reused for both kinds of cell, so every view's visibility and the
                // click listeners are set on each bind.
                holder.image.setVisibility(VISIBLE);
                holder.delete.setVisibility(VISIBLE);
                holder.add.setVisibility(GONE);
                Glide.with(getContext()).load(new File(path)).centerCrop().into(holder.image);
                holder.delete.setOnClickListener(v -> {
                    // Removing by value works because add keeps the paths unique.
                    mPaths.remove(path);
                    notifyDataSetChanged();
                });
                // Clearing the item listener stops a holder last used as the add cell from opening
                // the picker.
                holder.itemView.setOnClickListener(null);
            } else {
                holder.image.setVisibility(GONE);
                holder.delete.setVisibility(GONE);
                holder.add.setVisibility(VISIBLE);
                // Here the position equals mPaths.size(), the add cell that getItemCount appends
                // only while there are fewer than nine images.
                holder.itemView.setOnClickListener(v -> onLoadMoreClick());
            }
        }

        @Override
        public int getItemCount() {
            // 未满时末尾多一个“添加”格
            return mPaths.size() < MAX_COUNT ? mPaths.size() + 1 : mPaths.size();
        }
    }

    private static class PictureHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View delete;
        final View add;

        PictureHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.previewer_image);
            delete = itemView.findViewById(R.id.previewer_delete);
            add = itemView.findViewById(R.id.previewer_add);
        }
    }
}
