/*
 * Binds Article items into a layout chosen by the caller, showing the cover image, author avatar
 * and name, title, view count and a verification icon. When setHeadAndNickname supplies a
 * non-empty avatar URL or nickname, that value replaces every article's own value. Taps on the
 * avatar and on the name go to the child click listener.
 */
package com.belnenia.laijie.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.Article;

import java.util.ArrayList;

/**
 * 文章列表适配器
 */
public class LoanArticleAdapter extends BaseQuickAdapter<Article, BaseViewHolder> {
    protected RequestManager mImageLoader;
    private String headUrl;
    private String nickname;

    public LoanArticleAdapter(RequestManager imageLoader, int layoutResId) {
        super(layoutResId);
        // Starts with an empty list, so the adapter is usable before any data is set.
        mData = new ArrayList<Article>();
        this.mImageLoader = imageLoader;
    }

    /**
     * Calls notifyDataSetChanged so visible rows rebind with the override. Passing null or empty
     * values restores each article's own head image and nickname.
     */
    public LoanArticleAdapter setHeadAndNickname(String headUrl, String nickname) {
        this.nickname = nickname;
        this.headUrl = headUrl;
        notifyDataSetChanged();
        return this;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Article article) {
        ImageLoader.loadImage(mImageLoader, (ImageView) baseViewHolder.getView(R.id.article_picture), BaseURL.getAbsoluteImageApiUrl
                (article.getImgurl()), R.drawable.bg_normal);
        ImageLoader.loadImage(mImageLoader, (ImageView) baseViewHolder.getView(R.id.user_face), BaseURL.getAbsoluteImageApiUrl
                ((TextUtils.isEmpty(headUrl) ? article.getHeadimg() : headUrl)), R.mipmap.default_face);
        baseViewHolder.setText(R.id.article_title, article.getInformationtitle());
        // getSeenum is parsed with Integer.valueOf, so a null or non-numeric count throws
        // NumberFormatException.
        baseViewHolder.setText(R.id.article_show_count, StringUtils.friendly_number(Integer.valueOf(article
                .getSeenum())));
        baseViewHolder.setText(R.id.user_name, (TextUtils.isEmpty(nickname) ? article.getNickname() : nickname));

        // Hides the icon unless authenticationtype is 2 and usermark is non-zero.
        if (article.getAuthenticationtype() == 2) {
            if (article.getUsermark() == 0) {
                baseViewHolder.setInVisible(R.id.user_v_icon);
            } else {
                baseViewHolder.setVisible(R.id.user_v_icon,true);
            }
        } else {
            baseViewHolder.setInVisible(R.id.user_v_icon);
        }
        baseViewHolder.addOnClickListener(R.id.user_face).addOnClickListener(R.id.user_name);
    }
}
