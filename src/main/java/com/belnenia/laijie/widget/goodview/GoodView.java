/*
 * Floats text above an anchor view in a popup that takes no touches or focus, moves it up while it
 * fades out, then dismisses the popup. The setters only store the style, travel and duration.
 * showX reads them, converts dp to pixels with the screen density, sizes the popup to the text
 * plus its travel and starts one combined animation, so the setters must run before showX to
 * affect that showing.
 */
package com.belnenia.laijie.widget.goodview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 点赞时在按钮上方飘出的文字（如 "+1"）：上移并淡出，动画结束后消失。
 * 用法：setTextInfo → setTranslateY → setDuration → setTextBold → showX(anchor, x, y)。
 */
public class GoodView extends PopupWindow {
    private final Context mContext;
    private final TextView mTextView;
    private int mFromY = 0;
    private int mToY = 0;
    /**
     * Animation length in milliseconds, shared by the move and the fade because both sit in one
     * AnimationSet.
     */
    private int mDuration = 800;

    public GoodView(Context context) {
        super(context);
        mContext = context;
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setIncludeFontPadding(false);
        mTextView.setTextColor(Color.BLACK);
        FrameLayout content = new FrameLayout(context);
        // The text hugs the bottom of the popup, so the extra height added in showX becomes empty
        // room above it for the upward move.
        content.addView(mTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        setTouchable(false);
        setFocusable(false);
        setOutsideTouchable(false);
    }

    /**
     * @param textSize sp
     */
    public void setTextInfo(String text, int textColor, int textSize) {
        mTextView.setText(text);
        mTextView.setTextColor(textColor);
        mTextView.setTextSize(textSize);
    }

    /**
     * 上移距离（dp）：从 fromY 移到 toY，都为 0 时默认上移 60dp
     */
    public void setTranslateY(int fromY, int toY) {
        mFromY = fromY;
        mToY = toY;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * 1 为粗体，其他为常规
     */
    public void setTextBold(int bold) {
        mTextView.setTypeface(null, bold == 1 ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * 在 anchor 上方显示，xOffset / yOffset 为相对 anchor 左上角的偏移（dp）
     */
    public void showX(View anchor, int xOffset, int yOffset) {
        // A popup cannot be shown against a view that is not attached to a window, so the method
        // returns without showing anything.
        if (anchor == null || anchor.getWindowToken() == null) return;
        if (isShowing()) dismiss();
        float density = mContext.getResources().getDisplayMetrics().density;
        int from = (int) (mFromY * density);
        // With density 2 and both values zero, from is 0 and to is -120 px. setTranslateY(10, -50)
        // gives 20 and -100.
        int to = (mFromY == 0 && mToY == 0) ? (int) (-60 * density) : (int) (mToY * density);
        mTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 窗口高度留出上移的距离，文字贴底显示
        int height = mTextView.getMeasuredHeight() + Math.abs(to - from);
        setWidth(mTextView.getMeasuredWidth());
        setHeight(height);
        // showAsDropDown places the popup below the anchor's bottom edge. Subtracting the anchor
        // height and the window height puts the popup's bottom at the anchor's top, before the dp
        // offsets are added.
        showAsDropDown(anchor, (int) (xOffset * density), (int) (yOffset * density) - anchor.getHeight() - height);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(0, 0, from, to));
        set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        set.setDuration(mDuration);
        // Keeps the moved, faded end state until the posted dismiss runs, so the text does not
        // jump back before the popup closes.
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the dismiss until after this animation callback has returned.
                mTextView.post(GoodView.this::dismiss);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mTextView.startAnimation(set);
    }
}
