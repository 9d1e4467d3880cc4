/*
 * Shows the grade details for one platform, identified by loanId, and lets the user share them.
 * show() starts the screen with loanId and from extras, and onBundle reads them back, rejecting an
 * empty loanId. initView binds the widgets, and initData builds a getGradeDetails request that is
 * also reused by the empty layout's retry click. onNext fills the views from the parsed response
 * and keeps the share url and a content excerpt for onClick. The back button and system back share
 * one rule based on from.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.widget.RatingBar;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.GradeDetail;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.widget.EmptyLayout;
import com.belnenia.whatdevice.WDStatusBarHelper;
import com.belnenia.whatshare.WhatShare;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;

import org.simple.eventbus.EventBus;

/**
 * 借款或者投资派评成功详情页面
 */

public class TweetGradeSuccessActivity extends BaseRxActivity {
    /**
     * Sent as the request's platform id; onBundle refuses to continue when it is null or empty.
     */
    private String loanId;
    private RoundedImageView loanLogo;
    private TextView loanName;
    private TextView gradeTime;
    private TextView gradePrice;
    private TextView content;
    private TextView gradeNum;
    private TweetApi tweetApi;
    private RatingBar ratingBar;
    private LinearLayout gradedView;
    private TextView noGrade;
    private EmptyLayout emptyLayout;
    /**
     * Both stay empty until onNext fills them from a response, so a share before that sends empty
     * text and url.
     */
    private String contentShare = "";
    private String urlShar = "";
    /**
     * Only checked for emptiness: when empty, leaving finishes this screen, otherwise leaving
     * opens MainActivity instead.
     */
    private String from = "";

    public static void show(Context context, String loanId, String from) {
        Intent intent = new Intent(context, TweetGradeSuccessActivity.class);

        // A non-Activity context has no task to join, so startActivity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("loanId", loanId);
        intent.putExtra("from", from);

        context.startActivity(intent);
    }

    @Override
    protected void onStatusBar() {
        WDStatusBarHelper.background(this, R.color.main_blue);
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        // Any exception while reading the extras returns false, the same as a missing loanId.
        try {
            loanId = bundle.getString("loanId");
            from = bundle.getString("from");
            KLog.w("loanId:" + loanId);
            if (TextUtils.isEmpty(loanId)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }

        return super.onBundle(bundle);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_tweet_grade_success;
    }

    @Override
    protected void initView() {
        emptyLayout = findView(R.id.error_layout);
        // Retry posts the same TweetApi object that initData created, so it repeats the identical
        // request.
        emptyLayout.setOnLayoutClickListener(v -> startPost(tweetApi));
        loanLogo = findView(R.id.grade_loan_icon);
        gradedView = findView(R.id.graded_view);
        loanName = findView(R.id.grade_loan_name);
        gradeNum = findView(R.id.grade_num);
        gradePrice = findView(R.id.grade_price);
        gradeTime = findView(R.id.grade_time);
        content = findView(R.id.tweet_grade_content);
        noGrade = findView(R.id.no_grade);
        findView(R.id.app_bar_back).setOnClickListener(this);
        findView(R.id.share_weixin).setOnClickListener(this);
        findView(R.id.share_pengyouquan).setOnClickListener(this);
        findView(R.id.share_qq).setOnClickListener(this);
        findView(R.id.share_q_zone).setOnClickListener(this);
        ratingBar = findView(R.id.ratingbar);
        // This star value shows until a response with a non-empty score replaces it.
        ratingBar.setStar(2.2f);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // The request carries loanId as its platform id; the result arrives in onNext.
        tweetApi = new TweetApi("getGradeDetails");
        tweetApi.setPlatformId(loanId);
        startPost(tweetApi);
    }

    @Override
    public void onNext(BaseResultEntity<String> baseDTO, String method) {
        // The raw result string is parsed into GradeDetail before any view is touched.
        GradeDetail model = stringToEntity(baseDTO.getResult(), GradeDetail.class);
        urlShar = model.getShareurl();
        if (!TextUtils.isEmpty(model.getContent())) {
            // The share excerpt is at most 20 characters: 35-character content gives its first 20,
            // and 12-character content gives all 12. The full text is shown with emoji rendered.
            contentShare = model.getContent().substring(0, model.getContent().length() > 20 ? 20 : model.getContent().length());
            content.setText(InputHelper.displayEmoji(AppContext.resources(), model.getContent()));
        }
        if (!TextUtils.isEmpty(model.getPlatformlogo())) {
            // When the logo path is empty, no load is started and the view keeps its layout image.
            ImageLoader.loadImage(getImageLoader(),
                    loanLogo,
                    BaseURL.getAbsoluteImageApiUrl(model.getPlatformlogo()),
                    R.mipmap.default_loan_logo_grade);
        }
        if (!TextUtils.isEmpty(model.getPlatformname()))
            loanName.setText(model.getPlatformname());
        // Only "1" shows the graded block with time and amount; any other value hides it and shows
        // the no-grade text instead.
        if (model.getIssuccess().equals("1")) {
            gradedView.setVisibility(View.VISIBLE);
            noGrade.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(model.getReviewtime()))
                gradeTime.setText(model.getReviewtime());
            if (!TextUtils.isEmpty(model.getMoney()))
                gradePrice.setText(model.getMoney() + "元");
        } else {
            noGrade.setVisibility(View.VISIBLE);
            gradedView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(model.getScore())) {
            gradeNum.setText(model.getScore());
            // The score is halved into stars, so "8" shows 4.0 stars while gradeNum keeps the raw
            // "8".
            float star = Float.valueOf(model.getScore()) / 2;
            ratingBar.setStar(star);
        }

        // Hidden only after all fields are set, so the loading or error layout covers a
        // half-filled screen until then.
        emptyLayout.dismiss();
    }

    @Override
    public void onClick(final View v) {
        // Read from the displayed text, which is the platform name after a response or the
        // layout's initial text before one.
        String name = loanName.getText().toString().trim();
        Intent intent;
        switch (v.getId()) {
            case R.id.app_bar_back:
                // Same rule as onBackPressed.
                if (TextUtils.isEmpty(from)) {
                    finish();
                } else {
                    intent = new Intent(this, MainActivity.class);
                    intent.setAction("ACTION_TWEET");
                    startActivity(intent);
                }
                break;
            case R.id.share_weixin:
                // Each share case posts this same event before calling the sharer.
                EventBus.getDefault().post("1", "1000");
                WhatShare.shareToWX(this).sendWebPage(false, BaseURL.getTweetShareUrl(urlShar), name, contentShare, BitmapFactory.decodeResource(getResources(), R.mipmap.weixin_share));
                break;

            case R.id.share_pengyouquan:
                EventBus.getDefault().post("1", "1000");
                // Differs from the previous case only in the first argument, true here instead of
                // false.
                WhatShare.shareToWX(this).sendWebPage(true, BaseURL.getTweetShareUrl(urlShar), name, contentShare, BitmapFactory.decodeResource(getResources(), R.mipmap.weixin_share));
                break;
            case R.id.share_qq:
                EventBus.getDefault().post("1", "1000");
                // Unlike the two cases above, this one passes a fixed remote image url instead of
                // a bundled bitmap.
                WhatShare.shareToQQ(this).sendImageText(BaseURL.getTweetShareUrl(urlShar), name, contentShare, "http://app.example:8081/share.png", null);
                break;
            case R.id.share_q_zone:
                EventBus.getDefault().post("1", "1000");
                WhatShare.shareToQQ(this).sendImageTextIsQzone(BaseURL.getTweetShareUrl(urlShar), name, contentShare, "http://app.example:8081/share.png", null);
                break;
        }

    }

    /**
     * When from is set, this screen is not finished; MainActivity is started on top with
     * ACTION_TWEET.
     */
    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(from)) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);

            intent.setAction("ACTION_TWEET");
            startActivity(intent);
        }

    }
}
