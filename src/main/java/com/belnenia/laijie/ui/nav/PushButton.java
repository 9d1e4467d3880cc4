/*
 * Image button that plays a looping animation while a post is being sent and shows a static icon
 * otherwise. startPush and endPush switch a status string between its two values and swap the
 * drawable. Each click hands the current status to the registered OnPushListener, so the listener
 * can react differently when a send is already running.
 */
package com.belnenia.laijie.ui.nav;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.belnenia.laijie.R;

public class PushButton extends AppCompatImageView
        implements View.OnClickListener {

    public static final String PUSH_STATUS_NORMAL = "normal";
    public static final String PUSH_STATUS_SENDING = "sending";

    private OnPushListener mOnPushListener;
    private AnimationDrawable mAnimationDrawable;
    private Context mContext;
    private String mStatus = PUSH_STATUS_NORMAL;

    public PushButton(Context context) {
        super(context);
        initView(context);
    }

    public PushButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PushButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        setOnClickListener(this);
    }

    /**
     * 发帖中
     */
    public void startPush(){
        mStatus = PUSH_STATUS_SENDING;
        // The animation drawable is loaded once and reused by every later startPush.
        if (mAnimationDrawable == null) {
            mAnimationDrawable = (AnimationDrawable) mContext.getResources()
                    .getDrawable(R.drawable.tab_push_animation);
        }
        //设置动画
        setImageDrawable(mAnimationDrawable);
        mAnimationDrawable.start();
    }

    /**
     * 发贴结束
     */
    public void endPush() {
        mStatus = PUSH_STATUS_NORMAL;
        //停止播放
        if (mAnimationDrawable != null) {
            // Before any startPush there is no animation to stop, so the icon is left as it is.
            setImageResource(R.mipmap.tab_push_normal);
            mAnimationDrawable.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when no listener is set, but the status still changes through
        // startPush and endPush.
        if (mOnPushListener != null) {
            mOnPushListener.onPushClick(mStatus);
        }
    }

    public void setOnPushListener(OnPushListener onPushListener) {
        this.mOnPushListener = onPushListener;
    }

    /**
     * 响应按钮点击事件
     */
    public interface OnPushListener {
        void onPushClick(String status);
    }

}
