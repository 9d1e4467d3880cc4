/*
 * Shows tweet comments as tappable text rows and reports the tapped row's index to a listener.
 * setData clears the old rows and rebuilds them through setItemView, which tags each row's text
 * view with its list index. onClick reads that tag back, looks up the comment in the stored list
 * and passes on the index. Rows are built only for a logged-in user, and the layout hides when the
 * list is null or empty.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.TweetComment;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.utils.JInputHelper;

import java.util.ArrayList;
import java.util.List;

public class DynamicCommentLabelLayout extends LinearLayout implements View.OnClickListener {

    private LayoutInflater mInflater;
    private RequestManager manager;
    /**
     * Lets onClick map a row tag back to its comment. It is replaced on each non-null setData
     * call.
     */
    private ArrayList<TweetComment> tweetComments;
    private User user;
    private OnLabClickListener labClickListener;

    public OnLabClickListener getLabClickListener() {
        return labClickListener;
    }

    /**
     * Returns this so the call can be chained.
     */
    public DynamicCommentLabelLayout setLabClickListener(OnLabClickListener labClickListener) {
        this.labClickListener = labClickListener;
        return this;
    }

    public interface OnLabClickListener {
        void onLabClick(int position);
    }

    public DynamicCommentLabelLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public DynamicCommentLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicCommentLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DynamicCommentLabelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mInflater = LayoutInflater.from(getContext());
        manager = Glide.with(AppContext.context());
        user = AppContext.getInstance().getUser_2();
    }

    public void setData(ArrayList<TweetComment> tweetComments) {
        // A null list only hides the layout, and rows from an earlier call stay in place.
        if (tweetComments == null) {
            setVisibility(GONE);
        } else {
            // Old rows are removed before rebuilding, so repeated calls do not stack rows.
            removeAllViews();
            this.tweetComments = tweetComments;
            setItemView(this.tweetComments);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lab_message_content) {
            // The tag is the Integer index set in setItemView, so it matches the position in
            // tweetComments.
            int position = (int) v.getTag();
            TweetComment tweetComment = tweetComments.get(position);
            if (tweetComment == null) {
                KLog.w("comment == null");
            } else {
                if (labClickListener != null) {
                    labClickListener.onLabClick(position);
                    KLog.w("position = " + position);
                } else {
                    KLog.w("labClickListener == null");
                }
            }
        }
    }

    private void setItemView(List<TweetComment> comments) {
        // When not logged in, no rows are added and visibility is left unchanged, so the layout
        // stays empty after setData cleared it.
        if (!AppContext.getInstance().isLogin()) {
            return;
        }
        int size = comments.size();
        if (size == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        int labSize = size > 0 ? size : 0;
        for (int i = 0; i < labSize; i++) {
            TweetComment comment = comments.get(i);
            // Inflating with this as parent but not attached gives the row layout params from this
            // layout. addView below attaches it.
            View view = mInflater.inflate(R.layout.view_dynamic_comment_lab, this, false);
            TextView messageBody = (TextView) view.findViewById(R.id.lab_message_content);
            messageBody.setText(InputHelper.displayEmoji(AppContext.resources(), comment.getContent()));
            // Rewrites the text set above from a fixed reply prefix, the reply user's name and the
            // content after a full-width colon.
            JInputHelper.setCommentsColor(messageBody, "我回复 ",
                    comment.getReplyusername(), "：" + comment.getContent());
            messageBody.setTag(i);
            messageBody.setOnClickListener(this);
            addView(view);
        }
    }
}
