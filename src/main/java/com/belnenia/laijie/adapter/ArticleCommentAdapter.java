/*
 * Binds each Tweet comment into an adapter_article_comment row for a RecyclerView through
 * BaseQuickAdapter. Each row shows the avatar loaded through Glide, the nickname, a relative time,
 * emoji-rendered text, a like count and icon, and a reply count. The host sets laijienum with the
 * fluent setter, and a comment whose laijienum matches it shows the comment_name_v marker. Taps on
 * the avatar and on the like area are registered as child clicks for the host to handle.
 */
package com.belnenia.laijie.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.Tweet;

import java.util.List;

public class ArticleCommentAdapter extends BaseQuickAdapter<Tweet,
        BaseViewHolder> {

    private RequestManager reqManager;
    /**
     * Empty by default so the equals call in convert has a receiver; setting it to null makes
     * convert throw NullPointerException.
     */
    private String laijienum = "";


    public String getLaijienum() {
        return laijienum;
    }

    /**
     * Returns this so it can be chained after construction. It does not call notifyDataSetChanged,
     * so rows already bound keep their old marker until they are rebound.
     */
    public ArticleCommentAdapter setLaijienum(String laijienum) {
        this.laijienum = laijienum;
        return this;
    }

    public ArticleCommentAdapter(RequestManager requestManager,
                                 List<Tweet> datas) {
        super(R.layout.adapter_article_comment, datas);
        this.reqManager = requestManager;
    }

    @Override
    protected void convert(BaseViewHolder helper, Tweet item) {
        // The head image path is made absolute by BaseURL, and default_face is passed as the
        // fallback image.
        ImageLoader.loadImage(this.reqManager, (ImageView) helper.getView(R.id.comment_face),
                BaseURL.getAbsoluteImageApiUrl(item.getHeadimg()),
                R.mipmap.default_face);
        helper.addOnClickListener(R.id.comment_face)
                .setText(R.id.comment_name, item.getNickname())
                .setText(R.id.comment_date, StringUtils.friendly_time3(item.getReleasetime()));//时间
        TextView contentTv = (TextView) helper.getView(R.id.comment_content);//内容
        contentTv.setText(InputHelper.displayEmoji(mContext.getResources(), item.getContent()));
        // Like taps reach the adapter's child click listener. The icon switches between the active
        // and normal thumb images from isLike, and comment_name_v shows only when the comment's
        // laijienum equals the one set on the adapter.
        helper.setText(R.id.tweet_thumbup, StringUtils.friendly_number(item
                .getLikenum()))//点赞
                .setVisible(R.id.tweet_thumbup_view, true)
                .addOnClickListener(R.id.tweet_thumbup_view)
                .setImageResource(R.id.tweet_thumbup_icon, item.isLike() ?
                        R.mipmap.ic_thumbup_actived : R.mipmap.ic_thumbup_normal)
                .setVisible(R.id.comment_name_v, laijienum.equals(item.getLaijienum()))
                .setText(R.id.comment_reply_num, item.getCommentnum() + "回复");
        // The badge applies only to authenticationtype 2: usermark 1 shows the platform badge, 2
        // the personal badge, and 0 hides it. Any other usermark leaves the visibility and image
        // of user_face_v unchanged.
        if (item.getAuthenticationtype() == 2) {
            if (item.getUsermark() == 0) {
                helper.setVisible(R.id.user_face_v, false);
            } else if (item.getUsermark() == 1) {//平台
                helper.setVisible(R.id.user_face_v, true).setImageResource(R.id.user_face_v, R
                        .mipmap.src_v_loan);
            } else if (item.getUsermark() == 2) {//认证用户
                helper.setVisible(R.id.user_face_v, true).setImageResource(R.id.user_face_v, R
                        .mipmap.src_v_personal);
            }
        } else {
            // Every other authentication type hides the badge.
            helper.setVisible(R.id.user_face_v, false);
        }

    }


}
