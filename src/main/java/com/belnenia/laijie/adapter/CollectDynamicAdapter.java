/*
 * Renders each collected CollectDynamic post as a row with the author avatar, nickname, relative
 * time, emoji-rendered content and an optional topic image. The constructor sets only the layout
 * and the Glide manager, so data arrives through BaseQuickAdapter's own list methods.
 */
package com.belnenia.laijie.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.CollectDynamic;

public class CollectDynamicAdapter extends BaseQuickAdapter<CollectDynamic, BaseViewHolder> {

    private RequestManager mImageLoader;

    public CollectDynamicAdapter(RequestManager imageLoader) {
        super(R.layout.adapter_collect_dynamic);
        this.mImageLoader = imageLoader;
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectDynamic item) {
        // The avatar falls back to default_loan_icon, unlike the topic image, which uses
        // default_face.
        ImageLoader.loadImage(mImageLoader, (ImageView) helper.getView(R.id.tweet_user_face), BaseURL.getAbsoluteImageApiUrl
                (item.getHeadimg()), R.mipmap.default_loan_icon);//头像
        helper.setText(R.id.tweet_user_name, item.getNickname())//发表人
                .setText(R.id.tweet_date, StringUtils.friendly_time3(item.getReleasetime()))//发表时间
                .setText(R.id.tweet_topic_title, InputHelper.displayEmoji(mContext.getResources(),item.getContent()));//内容
        // An empty or null image URL hides the topic icon instead of loading it. Otherwise the
        // icon is loaded and shown again, which resets a row that was hidden on an earlier bind.
        if (TextUtils.isEmpty(item.getImgurl())) {
            helper.setVisible(R.id.tweet_topic_icon, false);
        } else {
            ImageLoader.loadImage(mImageLoader, (ImageView) helper.getView(R.id.tweet_topic_icon), BaseURL.getAbsoluteImageApiUrl
                    (item.getImgurl()), R.mipmap.default_face);//话题图片
            helper.setVisible(R.id.tweet_topic_icon, true);
        }
    }
}
