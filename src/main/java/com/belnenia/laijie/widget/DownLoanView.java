/*
 * Plays a looping frame animation in an image view during a download and shows a still first frame
 * when it ends. Each constructor creates an empty AnimationDrawable. startDownLoad fills it, sets
 * it as the image and starts it. isDownLoading reports whether it is running, and endDownLoan
 * swaps the image back before stopping it.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belnenia.laijie.R;

public class DownLoanView extends AppCompatImageView {

    /**
     * Created empty in initView and filled only by startDownLoad, so it has no frames until that
     * method runs.
     */
    private AnimationDrawable mAnimationDrawable;
    private Context mContext;

    public DownLoanView(Context context) {
        super(context);
        initView(context);
    }

    public DownLoanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownLoanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mAnimationDrawable = new AnimationDrawable();
    }

    public void startDownLoad() {
        // Frames 01 to 08 run twice at 80 ms each, then frame 01 holds for 300 ms, so one pass
        // lasts 16 × 80 + 300 = 1580 ms before it repeats.
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download01), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download02), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download03), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download04), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download05), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download06), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download07), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download08), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download01), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download02), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download03), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download04), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download05), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download06), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download07), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download08), 80);
        mAnimationDrawable.addFrame(mContext.getResources().getDrawable(R.mipmap.src_download01), 300);
        // false makes the animation loop until endDownLoan stops it.
        mAnimationDrawable.setOneShot(false);
        // The drawable is attached to the view before start so that its frames are drawn here.
        setImageDrawable(mAnimationDrawable);
        mAnimationDrawable.start();
    }

    public boolean isDownLoading() {
        if (mAnimationDrawable == null) return false;
        // Turns false once endDownLoan has stopped the drawable.
        return mAnimationDrawable.isRunning();
    }

    public void endDownLoan() {
        if (mAnimationDrawable != null) {
            // Replacing the image first takes the animation off the view, so the still first frame
            // shows after the stop.
            setImageResource(R.mipmap.src_download01);
            mAnimationDrawable.stop();
        }
    }
}
