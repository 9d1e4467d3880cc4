/*
 * Binds each entry in a list of people who liked something to a row showing an avatar, a nickname
 * and an optional badge over the avatar. Avatars load through the Glide request manager passed in
 * at construction.
 */
package com.belnenia.laijie.adapter;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.TweetLike;

public class TweetLikeUsersAdapter extends BaseQuickAdapter<TweetLike, BaseViewHolder> {

    /**
     * The Glide request manager from the owner of this adapter. Every row's avatar load goes
     * through it, so loads follow that owner's lifecycle.
     */
    private RequestManager reqManager;

    public TweetLikeUsersAdapter(RequestManager reqManager) {
        super(R.layout.adapter_tweet_like_user);
        this.reqManager = reqManager;
    }

    @Override
    protected void convert(BaseViewHolder helper, TweetLike item) {
        // The avatar path is turned into an absolute image URL before loading. The default face
        // image is passed to the loader as the fallback picture.
        ImageLoader.loadImage(reqManager, ((ImageView) helper.getView(R.id.like_face)), BaseURL.getAbsoluteImageApiUrl(item.getHeadimg()), R.mipmap.default_face);
        helper.setText(R.id.like_name, item.getNickname());
        KLog.w("item.getUsermark() = " + item.getUsermark());
        // The badge can show only for authenticationtype 2; other types hide it. Usermark 1 shows
        // the loan badge, 2 shows the personal badge, and any other value hides it.
        if (item.getAuthenticationtype() == 2) {
            if (item.getUsermark() == 0) {
                helper.setVisible(R.id.like_face_v, false);
            } else if (item.getUsermark() == 1) {
                helper.setVisible(R.id.like_face_v, true).setImageResource(R.id.like_face_v, R.mipmap.src_v_loan);
            } else if (item.getUsermark() == 2) {
                helper.setVisible(R.id.like_face_v, true).setImageResource(R.id.like_face_v, R.mipmap.src_v_personal);
            } else {
                helper.setVisible(R.id.like_face_v, false);
            }
        } else {
            helper.setVisible(R.id.like_face_v, false);
        }
    }
}
