/*
 * Lists a tweet's comments, one inflated row each, and reports a tapped row by its index. setData
 * clears the old rows, keeps the list and builds new rows through setItemView. setItemView tags
 * each row's text with its position and makes this layout the click handler. onClick reads that
 * tag back, looks the comment up in the kept list and passes the index to the OnLabClickListener.
 * The kept list must stay in step with the rows for the indices to match.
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

import com.belnenia.jemoji.InputHelper;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.TweetComment;

import java.util.ArrayList;
import java.util.List;

public class TweetCommentLabelLayout extends LinearLayout implements View.OnClickListener {

    private LayoutInflater mInflater;

    private OnLabClickListener labClickListener;
    private ArrayList<TweetComment> tweetComments;

    public OnLabClickListener getLabClickListener() {
        return labClickListener;
    }

    public TweetCommentLabelLayout setLabClickListener(OnLabClickListener labClickListener) {
        this.labClickListener = labClickListener;
        return this;
    }

    public TweetCommentLabelLayout(Context context) {
        this(context, null);
    }

    public TweetCommentLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TweetCommentLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TweetCommentLabelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mInflater= LayoutInflater.from(getContext());
    }

    /***
     * 设置数据
     */
    public void setData(ArrayList<TweetComment> tweetComments) {
        // A null list only hides the layout; the earlier rows and the kept list stay as they were.
        if (tweetComments == null) {
            setVisibility(GONE);
        } else {
            removeAllViews();
            // The list is kept by reference, so later changes to it affect onClick lookups but not
            // the rows already built.
            this.tweetComments = tweetComments;
            setItemView(this.tweetComments);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.comment_content){
            // The tag holds the row index set in setItemView.
            int position=(Integer)view.getTag();
            TweetComment comment=tweetComments.get(position);
            if (comment==null){
                KLog.w("comment == null");
                return;
            }
            if (labClickListener!=null){
                labClickListener.onLabClick(position);
                KLog.w("position = " + position);
            }else {
                KLog.w("labClickListener == null");
            }
        }
    }

    private void setItemView(List<TweetComment> tweetComments) {
        int size = tweetComments.size();
        // An empty list hides the layout and builds no rows.
        if (size == 0) setVisibility(GONE);
        else setVisibility(VISIBLE);
        size = size > 0 ? size : 0;
        for (int pos = 0; pos < size; pos++) {
            TweetComment comment = tweetComments.get(pos);
            // Inflating with this as the parent but attachToRoot false gives the row this layout's
            // params; addView then attaches it.
            View view = mInflater.inflate(R.layout.view_tweet_comment_lab, this, false);
            TextView tvContent =  view.findViewById(R.id.comment_content);
            tvContent.setTag(pos);
            tvContent.setOnClickListener(this);
            // The comment text goes through InputHelper.displayEmoji before it is shown.
            tvContent.setText(InputHelper.displayEmoji(AppContext.resources(), comment.getContent()));
            addView(view);
        }
    }

    public interface OnLabClickListener{
        void onLabClick(int position);
    }
}
