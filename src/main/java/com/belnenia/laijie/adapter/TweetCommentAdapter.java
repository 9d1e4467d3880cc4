/*
 * Binds the comments of one post into rows of a single layout, in one of two modes fixed at
 * construction. Topic mode shows each comment's pictures and thumbs-up count and dates it by
 * release time. The other mode dates by reply time, lets content run to any number of lines, hides
 * pictures and thumbs-up, and can flash a row's background once. Both modes share the reply
 * prefix, the authentication badge and the label strip, and send face and name taps to the base
 * adapter's item-child listeners.
 */
package com.belnenia.laijie.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.TweetComment;
import com.belnenia.laijie.utils.JInputHelper;
import com.belnenia.laijie.widget.DynamicCommentLabelLayout;
import com.belnenia.laijie.widget.TweetPicturesLayout;
import com.belnenia.whatdevice.utils.QMUIViewHelper;

import java.util.List;

public class TweetCommentAdapter extends BaseQuickAdapter<TweetComment, BaseViewHolder> {
    private OnDynamicCommentLabClickListener onLabClickListener;
    /**
     * Supplied by the caller, so image loads follow whatever lifecycle that Glide manager is bound
     * to.
     */
    private RequestManager reqManager;
    /**
     * Chooses the mode for every row; no setter exists, so it stays fixed for the adapter's life.
     */
    private boolean isTopic;

    /**
     * The label lambda reads this field at tap time, so replacing it also affects rows already
     * shown.
     */
    public TweetCommentAdapter setOnLabClickListener(OnDynamicCommentLabClickListener onLabClickListener) {
        this.onLabClickListener = onLabClickListener;
        return this;
    }

    public TweetCommentAdapter(RequestManager requestManager, List<TweetComment> data, boolean isTopic) {
        super(R.layout.adapter_tweet_comment, data);
        this.isTopic = isTopic;
        reqManager = requestManager;
    }

    @Override
    protected void convert(BaseViewHolder helper, TweetComment item) {
        ImageLoader.loadImage(reqManager, ((ImageView) helper.getView(R.id.comment_face)), (BaseURL.getAbsoluteImageApiUrl(item.getHeadimg())), R.mipmap.default_face);
        helper.addOnClickListener(R.id.comment_face)
                .addOnClickListener(R.id.comment_name)
                .setText(R.id.comment_name, item.getNickname())
                .setText(R.id.comment_date, isTopic ? StringUtils.friendly_time3(item.getReleasetime()) : StringUtils.friendly_time3(item.getReplytime()));
        TextView tvContent = helper.getView(R.id.comment_content);
        if (isTopic) {
            TweetPicturesLayout tweetPicture = helper.getView(R.id.tweet_picture);
            // Visibility depends only on whether the list has entries; the images are handed to
            // the layout below either way.
            if (item.getImgurllist() != null && item.getImgurllist().length > 0) {
                tweetPicture.setVisibility(View.VISIBLE);
            } else {
                tweetPicture.setVisibility(View.GONE);
            }
            if (item.isLocationImage() && item.getImgurllist() != null && item.getImgurllist().length > 0) {
                // Local images are capped at three: a list of 5 shows 3 and a list of 2 shows 2.
                tweetPicture.setImage(item.getImgurllist(),item.getImgurllist().length>=3?3:item.getImgurllist().length, false);
            } else {
                tweetPicture.setImage(item.getImgurllist());
            }
            helper.setText(R.id.tweet_thumbup, StringUtils.friendly_number(item.getLikenum()))
                    .setVisible(R.id.tweet_thumbup_view, true)
                    .addOnClickListener(R.id.tweet_thumbup_view)
                    .setImageResource(R.id.tweet_thumbup_icon, item.getIslike() == 1 ? R.mipmap.ic_thumbup_actived : R.mipmap.ic_thumbup_normal);
        } else {
            // Content is never truncated in this mode.
            tvContent.setMaxLines(Integer.MAX_VALUE);
            helper.setVisible(R.id.tweet_picture, false)
                    .setVisible(R.id.tweet_thumbup_view, false);
            FrameLayout frameLayout = helper.getView(R.id.viewTweetComment);
            if (item.isShowAnim()) {
                // The flag is cleared before animating so that a later rebind of the same item
                // does not replay the fade from main_blue_e6f2f9 to white over 2500 ms.
                item.setShowAnim(false);
                QMUIViewHelper.playViewBackgroundAnimation(frameLayout, ContextCompat.getColor(AppContext.context(), R.color.main_blue_e6f2f9), ContextCompat.getColor(AppContext.context(), R.color.white), 2500);
            }
        }
        if (item.getCommenttype() == 1) {
            // Comment type 1 is drawn by JInputHelper as "回复 ", then the reply user's name, then
            // "：" and the content; other types show the content with emoji through InputHelper.
            JInputHelper.setComments(tvContent, "回复 ", item.getReplyusername(), "："+item.getContent());
        } else {
            tvContent.setText(InputHelper.displayEmoji(mContext.getResources(), item.getContent()));
        }

        //0、普通用户；1、贷款平台；2，个人
        if (item.getAuthenticationtype() == 2) {
            // Reached only for authentication type 2. Usermark 1 and 2 pick the badge image and 0
            // hides it; other values leave the recycled view unchanged. The tag after it is " · "
            // plus the text, shown only when that text is non-empty.
            if (item.getUsermark() == 0) {
                helper.setVisible(R.id.comment_face_v, false);
            } else if (item.getUsermark() == 1) {
                helper.setVisible(R.id.comment_face_v, true).setImageResource(R.id.comment_face_v, R.mipmap.src_v_loan);
            } else if (item.getUsermark() == 2) {
                helper.setVisible(R.id.comment_face_v, true).setImageResource(R.id.comment_face_v, R.mipmap.src_v_personal);
            }
            //作者签名
            if (TextUtils.isEmpty(item.getAuthentication())) {
                helper.setVisible(R.id.comment_authentication, false);
            } else {
                helper.setVisible(R.id.comment_authentication, true).setText(R.id.comment_authentication, " · " + item.getAuthentication());
            }

        } else {
            // Any other authentication type hides both the badge and the tag.
            helper.setVisible(R.id.comment_face_v, false);
            helper.setVisible(R.id.comment_authentication, false);
        }
        DynamicCommentLabelLayout labelLayout = helper.getView(R.id.lab);
        // The listener is replaced on each bind and reads both the layout position and the
        // listener field when tapped, so the reported row is current.
        labelLayout.setLabClickListener(labPosition -> {
            if (onLabClickListener != null) {
                onLabClickListener.onCommentLabClick(helper.getLayoutPosition(), labPosition);
            }
        });
        labelLayout.setData(item.getComments());
    }

    /**
     * Reports the comment row's current layout position and the index of the tapped label.
     */
    public interface OnDynamicCommentLabClickListener {
        void onCommentLabClick(int position, int labPosition);
    }
}
