/*
 * Lays out up to nine images as square cells: one image gets a single cell two-thirds of the
 * content width, four form a 2x2 grid, and any other count fills rows of three. setImage stores
 * the images, reuses or creates ImageView children to match the count, and loads each one through
 * Glide. onMeasure and onLayout then size and place the children with the same columns() and
 * cellSize() rules. A tap opens ImageGalleryActivity with every path and the tapped index.
 */
package com.belnenia.jmedia;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnenia.jmedia.bean.Image;
import com.bumptech.glide.Glide;

/**
 * 九宫格图片：最多 9 张。1 张时显示一张较大的方图，4 张时 2x2，其余每行 3 张。
 * 点击图片进入 ImageGalleryActivity 从该张开始浏览。
 */
public class NinePicturesLayout extends ViewGroup implements View.OnClickListener {

    private static final int MAX_COUNT = 9;

    private Image[] mImages = new Image[0];
    private boolean mNeedSaveLocal = true;
    private final int mSpacing;

    public NinePicturesLayout(Context context) {
        this(context, null);
    }

    public NinePicturesLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NinePicturesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 4dp gap between cells and between rows, converted to pixels.
        mSpacing = dp(4);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NinePicturesLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mSpacing = dp(4);
    }

    /**
     * 显示网络图片，看大图时可保存
     */
    public void setImage(String[] images) {
        setImage(images, true);
    }

    /**
     * @param isNeedSaveLocs 看大图时是否可以保存到本机
     */
    public void setImage(String[] images, boolean isNeedSaveLocs) {
        // null is treated as no images, which clears the grid.
        if (images == null) {
            images = new String[0];
        }
        Image[] ims = new Image[images.length];
        for (int i = 0; i < images.length; i++) {
            ims[i] = Image.create(images[i]);
        }
        setImage(ims, isNeedSaveLocs);
    }

    public void setImage(Image[] images, boolean isNeedSaveLocs) {
        mNeedSaveLocal = isNeedSaveLocs;
        // Images past the ninth are dropped, and the kept ones are copied into this view's own
        // array.
        int count = images == null ? 0 : Math.min(images.length, MAX_COUNT);
        mImages = new Image[count];
        if (count > 0) {
            System.arraycopy(images, 0, mImages, 0, count);
        }
        // 复用已有的 ImageView，多余的移除
        while (getChildCount() > count) {
            // Extra children are trimmed first, so in the loop below index i either reuses child i
            // or appends a new one.
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            ImageView imageView;
            if (i < getChildCount()) {
                imageView = (ImageView) getChildAt(i);
            } else {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundColor(0xFFEEEEEE);
                imageView.setOnClickListener(this);
                addView(imageView);
            }
            // Each load targets that slot's ImageView, so a reused view takes the new image.
            Glide.with(getContext()).load(mImages[i].getPath()).centerCrop().into(imageView);
        }
        // The image count can change the height, so measure and layout run again.
        requestLayout();
    }

    private int columns() {
        int count = mImages.length;
        // 1 image gives 1 column, 4 give 2, and any other count gives 3; the 2x2 grid keeps
        // three-column cell sizes, so it is narrower than a full row.
        return count == 1 ? 1 : (count == 4 ? 2 : 3);
    }

    private int cellSize(int width) {
        if (mImages.length == 1) {
            // For a content width of 300 px, a single image gets 200; with 12 px spacing, other
            // counts get (300 - 24) / 3 = 92.
            return width * 2 / 3;
        }
        return Math.max(0, (width - 2 * mSpacing) / 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = mImages.length;
        // No images or no width gives the view zero height.
        if (count == 0 || width == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int content = width - getPaddingLeft() - getPaddingRight();
        int cell = cellSize(content);
        // Ceiling division: 5 images in 3 columns give 2 rows.
        int rows = (count + columns() - 1) / columns();
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Height is the cell rows plus the gaps between them plus vertical padding, for example 2
        // * 92 + 12 = 196 before padding, while the width stays as given.
        setMeasuredDimension(width, rows * cell + (rows - 1) * mSpacing + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        // Recomputes the cell from the laid-out width, which matches onMeasure when the final
        // width equals the measured width.
        int cell = cellSize(r - l - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            // Children fill row-major: with 3 columns, child 4 goes to row 1, column 1.
            int row = i / columns;
            int column = i % columns;
            int left = getPaddingLeft() + column * (cell + mSpacing);
            int top = getPaddingTop() + row * (cell + mSpacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    @Override
    public void onClick(View v) {
        // Paths are rebuilt from the current images on each tap.
        String[] paths = new String[mImages.length];
        for (int i = 0; i < mImages.length; i++) {
            paths[i] = mImages[i].getPath();
        }
        // Glide 占用了 ImageView 的 tag，位置取自它在本布局中的下标
        ImageGalleryActivity.show(getContext(), paths, indexOfChild(v), mNeedSaveLocal);
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 4dp at density 2.75 is 11.0 + 0.5, which truncates to 11.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
