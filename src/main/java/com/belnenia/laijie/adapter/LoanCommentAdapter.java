/*
 * Binds platform review entries (LoanComment) into item_loan_comment rows with the avatar,
 * identity badge, star rating, nickname, emoji-rendered text, time, and like and reply counts. The
 * context and the Glide manager are read from the AdapterContract.Operator host on each bind. Taps
 * on the avatar, nickname, more button and like area are reported as child clicks.
 */
package com.belnenia.laijie.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.widget.RatingBar;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.LoanComment;

import java.util.ArrayList;

/**
 * 平台评论适配器
 */
public class LoanCommentAdapter extends BaseQuickAdapter<LoanComment, BaseViewHolder> {

    /**
     * Supplies the context and image loader on demand; it must be non-null, because convert calls
     * it on every bind.
     */
    private AdapterContract.Operator mOperator;

    public LoanCommentAdapter(AdapterContract.Operator operator) {
        super(R.layout.item_loan_comment);
        mOperator = operator;
        // Starts with an empty list; rows come in through the base adapter's data-setting methods.
        mData = new ArrayList<LoanComment>();
    }

    @Override
    protected void convert(BaseViewHolder helper, LoanComment item) {
        ImageLoader.loadImage(mOperator.getImageLoader(), (ImageView) helper.getView(R.id.comment_face), BaseURL
                .getAbsoluteImageApiUrl(item.getHeadimg()), R.drawable.bg_normal);
        // usermark 1 shows the platform badge and 2 the personal badge. The else branch clears the
        // drawable so a recycled row does not keep an earlier badge.
        if (item.getUsermark() == 1) {//平台
            helper.setImageResource(R.id.user_avatar_identity, R.mipmap.src_v_loan);
        } else if (item.getUsermark() == 2) {//认证用户
            helper.setImageResource(R.id.user_avatar_identity, R.mipmap.src_v_personal);
        } else {
            ((ImageView) helper.getView(R.id.user_avatar_identity)).setImageDrawable(null);
        }

        RatingBar rb = (RatingBar) helper.getView(R.id.comment_rating);
        // Halves the score string onto the star bar, so "7" gives 3.5 stars; Float.valueOf throws
        // on a null or non-numeric score.
        rb.setStar(Float.valueOf(item.getScore()) / 2);
        TextView nickName = (TextView) helper.getView(R.id.comment_nickname);
        // Followed authors get an orange name and others get dark gray. Both branches set a color,
        // so recycled rows are always reset.
        if (item.isFollow()) {
            nickName.setTextColor(Color.rgb(251, 100, 26));
        } else {
            nickName.setTextColor(Color.rgb(47, 47, 47));
        }
        helper.setText(R.id.comment_nickname, item.getNickname());//昵称

        TextView contentTv = (TextView) helper.getView(R.id.comment_content);//内容
        contentTv.setText(InputHelper.displayEmoji(mOperator.getContext().getResources(), item.getContent()));

        helper.setText(R.id.comment_date, StringUtils.friendly_time3(item.getReleasetime()));//时间
        helper.setText(R.id.comment_thumbup_count, item.getLikenum());//点赞数
        helper.setText(R.id.comment_comment_count, item.getCommentnum());//评论数
        // Compares with the string "1", and calling equals on getIslike() means a null value
        // throws. Liked rows get the active icon and a main_blue count; others get the normal icon
        // and a gray count. These colors come from AppContext, not from the operator.
        if (item.getIslike().equals("1")) {//已经点过赞
            helper.setImageResource(R.id.comment_thumbup_icon, R.mipmap.ic_thumbup_actived);
            helper.setTextColor(R.id.comment_thumbup_count, ContextCompat.getColor(AppContext.context(), R.color
                    .main_blue));
        } else {
            helper.setImageResource(R.id.comment_thumbup_icon, R.mipmap.ic_thumbup_normal);
            helper.setTextColor(R.id.comment_thumbup_count, ContextCompat.getColor(AppContext.context(), R.color
                    .text_content_gray));
        }
        helper.addOnClickListener(R.id.comment_face).addOnClickListener(R.id.comment_nickname).addOnClickListener(R.id
                .comment_more).addOnClickListener(R.id.comment_thumbup_view);
    }
}
