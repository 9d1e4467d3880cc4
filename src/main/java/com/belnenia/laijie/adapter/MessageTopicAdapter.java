/*
 * Binds MessageTopic rows: poster avatar, circle icon, nickname coloured by follow state, title,
 * release time, like and comment counts, an expandable body and a hot marker. The expanded or
 * collapsed state of each body is kept in a SparseBooleanArray keyed by adapter position. This
 * lets the state outlast view recycling while scrolling. Avatar and whole-post taps are delivered
 * as child clicks.
 */
package com.belnenia.laijie.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.widget.ExpandableTextView;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.MessageTopic;

import java.util.ArrayList;

public class MessageTopicAdapter extends BaseQuickAdapter<MessageTopic, BaseViewHolder> {

    private RequestManager mImageLoader;
    /**
     * Shared by every ExpandableTextView this adapter binds. Entries are keyed by adapter
     * position, so they match rows only while the list order stays the same.
     */
    private final SparseBooleanArray mCollapsedStatus;

    public MessageTopicAdapter(RequestManager imageLoader) {
        super(R.layout.adapter_message_topic);
        mImageLoader = imageLoader;
        mData = new ArrayList<>();
        mCollapsedStatus = new SparseBooleanArray();
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageTopic item) {
        ImageLoader.loadImage(
                mImageLoader,
                (ImageView) helper.getView(R.id.topic_head),
                BaseURL.getAbsoluteImageApiUrl(item.getHeadimg()),
                R.mipmap.default_face);

        // 头像点击
        helper.addOnClickListener(R.id.topic_head);

        // 圈子图标
        ImageLoader.loadImage(mImageLoader,
                (ImageView) helper.getView(R.id.topic_icon),
                BaseURL.getAbsoluteImageApiUrl(item.getTopicimgurl()),
                R.mipmap.default_face);

        // 昵称
        helper.setText(R.id.topic_nickname, item.getNickname());
        //判断是否关注
        if(item.isFollow()){
            // Followed users' nicknames are orange (251,100,26), others near-black (47,47,47).
            // Both branches set a colour so recycled rows are reset.
            helper.setTextColor(R.id.topic_nickname, Color.rgb(251,100,26));
        }else{
            helper.setTextColor(R.id.topic_nickname, Color.rgb(47,47,47));
        }

        // 圈子标题
        helper.setText(R.id.topic_title, item.getTopictitle());

        // 发帖时间
        if (!TextUtils.isEmpty(item.getReleasetime()))
            helper.setText(R.id.topic_date, StringUtils.friendly_time3(item.getReleasetime()));
        else
            helper.setText(R.id.topic_date, "");

        // 点赞数量
        helper.setText(R.id.topic_like_num, String.format("%s个赞同", StringUtils.friendly_number(item.getLikenum())));
        // 评论数量
        helper.setText(R.id.topic_comment_num, String.format("%s个评论", StringUtils.friendly_number(item.getCommentnum())));

        ExpandableTextView expandableTextView = helper.getView(R.id.topic_content);
        // Passes the shared collapse map and this row's adapter position, so the view restores its
        // own expanded state rather than the one left by the recycled row.
        expandableTextView.setText(InputHelper.displayEmoji(mContext.getResources(), item.getContent()), mCollapsedStatus, helper.getAdapterPosition());
        // Set in both branches so a recycled hot row does not keep its marker.
        if(item.isHot()){
            helper.setVisible(R.id.topic_hot, true);
        }else{
            helper.setVisible(R.id.topic_hot, false);
        }
        // 帖子点击
        helper.addOnClickListener(R.id.topic_topic_view);
    }
}
