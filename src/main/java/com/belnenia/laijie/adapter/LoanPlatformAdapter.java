/*
 * Binds LoanPlatform entries into adapter_loan_platform rows with the logo, official and new
 * markers, rating, heat badge, label strip, name, feature and description. The rating shown
 * depends on how many users have rated the platform. Items arrive through BaseQuickAdapter's list
 * methods, starting from an empty list.
 */
package com.belnenia.laijie.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.widget.RatingBar;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.laijie.widget.RecyclerLabelLayout;

import java.util.ArrayList;

/**
 * 平台列表适配器
 */
public class LoanPlatformAdapter extends BaseQuickAdapter<LoanPlatform,
        BaseViewHolder> {

    private RequestManager mImageLoader;

    public LoanPlatformAdapter(RequestManager imageLoader) {
        super(R.layout.adapter_loan_platform);
        this.mImageLoader = imageLoader;
        mData = new ArrayList<LoanPlatform>();
        // Passes 5 to the base adapter's threshold for automatic load-more.
        setAutoLoadMoreSize(5);
    }

    @Override
    protected void convert(BaseViewHolder helper, LoanPlatform item) {

        ImageLoader.loadImage(mImageLoader, (ImageView) helper.getView(R.id.item_icon), BaseURL.getAbsoluteImageApiUrl(item
                .getPlatformlogo()), R.mipmap.default_loan_icon);
        // Both markers are set on every bind from booleans, so recycled rows are reset.
        helper.setVisible(R.id.item_gov, item.isOfficial());
        helper.setVisible(R.id.item_new, item.isNew());
        // 评分人数不足 18 时显示默认满分
        if (TextUtils.isEmpty(item.getScorenum()) || Double.valueOf(item.getScorenum()) < 18) {
            // This branch runs when scorenum is empty or below 18, for example "12", and shows 5
            // stars with the text 10.0. Both branches set the same visibilities, so only the stars
            // and the score text differ.
            helper.setVisible(R.id.loan_detail_scorenum, true);
            helper.setVisible(R.id.loan_detail_score, false);
            RatingBar rb = (RatingBar) helper.getView(R.id.item_rating);
            rb.setStar(5);
            helper.setText(R.id.item_rating_score, "10.0");
        } else {
            helper.setVisible(R.id.loan_detail_scorenum, true);
            helper.setVisible(R.id.loan_detail_score, false);
            RatingBar rb = (RatingBar) helper.getView(R.id.item_rating);
            // Halves the score onto five stars, so "8.6" gives 4.3 stars. An empty score shows 0
            // stars, and the text is set to the score string as it is.
            rb.setStar(TextUtils.isEmpty(item.getScore()) ? 0 : Float.valueOf(item.getScore()) / 2);
            helper.setText(R.id.item_rating_score, item.getScore());
        }

        // A switch on a String throws NullPointerException when getHot() is null. Values "1" to
        // "4" pick a heat badge, and anything else hides it.
        switch (item.getHot()) {
            case "1":
                helper.setImageResource(R.id.item_hot_lab, R.mipmap.icon_hot_normal);
                helper.setVisible(R.id.item_hot_lab, true);
                break;
            case "2":
                helper.setImageResource(R.id.item_hot_lab, R.mipmap.icon_hot_week);
                helper.setVisible(R.id.item_hot_lab, true);
                break;
            case "3":
                helper.setImageResource(R.id.item_hot_lab, R.mipmap.icon_hot_month);
                helper.setVisible(R.id.item_hot_lab, true);
                break;
            case "4":
                helper.setImageResource(R.id.item_hot_lab, R.mipmap.icon_hot_king);
                helper.setVisible(R.id.item_hot_lab, true);
                break;
            default:
                helper.setVisible(R.id.item_hot_lab, false);
                break;
        }

        // The label layout is given the item's information list on every bind.
        RecyclerLabelLayout rll = (RecyclerLabelLayout) helper.getView(R.id.recycler_label_layout);
        rll.setData(item.getInformation());

        helper.setText(R.id.item_name, item.getPlatformname());//名称
        helper.setText(R.id.item_first, item.getFeature());//特征
        helper.setText(R.id.item_second, item.getDescription());//描述

    }


}
