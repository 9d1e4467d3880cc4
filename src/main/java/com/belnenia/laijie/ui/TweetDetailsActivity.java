/*
 * Hosts the detail screens for tweets, topics and articles. The static helpers reduce each entry
 * point to a type code plus flags, which show puts into Intent extras and onBundle restores into
 * fields. initView maps the type to a fragment, places it in the container and keeps it as a
 * FragmentCallBackListener. onBackPressed asks that fragment first and performs the default back
 * action only when it agrees.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belnenia.jtools.interfaces.FragmentCallBackListener;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.ui.base.BaseActivity;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.belnenia.laijie.ui.fragment.TweetArticleDetailsFragment;
import com.belnenia.laijie.ui.fragment.TweetDynamicDetailsFragment;
import com.belnenia.laijie.ui.fragment.TweetTopicDetailsFragment;
import com.belnenia.whatdevice.WDStatusBarHelper;

public class TweetDetailsActivity extends BaseActivity {
    private int type = 0;
    private String id;
    /**
     * These flags and the reply fields are forwarded to TweetDynamicDetailsFragment; the topic and
     * article types do not use them.
     */
    private boolean isLocComments = false;
    private boolean hasArticleHead = false;
    private boolean isShowKeyBoard = false;
    private Tweet tweet;
    private String replyName, replyId;

    /**
     * The current fragment seen as a back-press callback; set in initView and consulted in
     * onBackPressed.
     */
    private FragmentCallBackListener backListener;

    @Override
    protected void onStatusBar() {
        // Paints the status bar with the navigation bar drawable instead of the default.
        WDStatusBarHelper.background(this, R.drawable.bg_navigation_bar);

    }

    /**
     * 话题详情
     *
     * @param context
     * @param tweet
     */
    public static void showTopicDetails(Context context, Tweet tweet) {
        Intent intent = new Intent(context, TweetDetailsActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        String id;
        // The tweet's own topic id wins; when it is empty, the participated topic is used if the
        // tweet joined one, otherwise its topic.
        if (TextUtils.isEmpty(tweet.getTopicid())) {
            if (tweet.isJoinTopic()) {
                id = tweet.getParticipatetopic().getTopicid();
            } else {
                id = tweet.getTopic().getTopicid();
            }
        } else {
            id = tweet.getTopicid();
        }
        showTopicDetails(context, id);
    }
    /**
     * 显示地理位置动态的评论
     */
    public static void showLocComments(Context context, String id) {
        // Type 0 with location comments and the article head on, keyboard off.
        show(context, 0, id, true, true, false, "", "");
    }

    /**
     * 话题详情
     */
    public static void showTopicDetails(Context context, String topicId) {
        show(context, 1, topicId, false, false, false, "", "");
    }

    /**
     * 文章评论详情
     *
     * @param context
     * @param id
     */
    public static void showArticleCommentDetails(Context context, String id) {
        // Type 4 with the keyboard on and the article head off; initView handles it like type 0.
        show(context, 4, id, false, false, true, "", "");
    }

    /**
     * 显示键盘
     *
     * @param context
     * @param id
     */
    public static void showDynamicDetailsShowKeyBoard(Context context, String id) {
        showDynamicDetailsShowKeyBoard(context, id, "", "");
    }

    /**
     * 显示键盘
     *
     * @param context
     * @param id
     */
    public static void showDynamicDetailsShowKeyBoard(Context context, String id, String replyId, String replyName) {
        // Type 0 with the article head and the keyboard on, plus an optional reply target.
        show(context, 0, id, false, true, true, replyId, replyName);
    }

    /**
     * 动弹详情
     *
     * @param context
     * @param id
     */
    public static void showDynamicDetails(Context context, String id) {
        show(context, 0, id, false, true, false, "", "");
    }

    /**
     * 文章详情
     */
    public static void showArticleDetails(Context context, String id) {
        // Type 3 needs only the id; the flags are all false.
        show(context, 3, id, false, false, false, "", "");
    }

    /**
     * Type codes: 0, 2 and 4 open dynamic details, 1 topic details and 3 article details.
     */
    public static void show(Context context, int type, String id, boolean isLocComments, boolean hasArticleHead, boolean isShowKeyBoard, String replyId, String replyName) {

        Intent intent = new Intent(context, TweetDetailsActivity.class);

        if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("isLocComments", isLocComments);
        intent.putExtra("hasArticleHead", hasArticleHead);
        intent.putExtra("isShowKeyBoard", isShowKeyBoard);
        intent.putExtra("replyId", replyId);
        intent.putExtra("replyName", replyName);
        context.startActivity(intent);
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        try {
            type = bundle.getInt("type");
            id = bundle.getString("id");
            isLocComments = bundle.getBoolean("isLocComments");
            hasArticleHead = bundle.getBoolean("hasArticleHead");
            isShowKeyBoard = bundle.getBoolean("isShowKeyBoard");
            replyName = bundle.getString("replyName");
            replyId = bundle.getString("replyId");
        } catch (Exception e) {
            return false;
        }
        // Fields are filled first, then the base class check gives the result.
        return super.onBundle(bundle);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_tweet_detail;
    }

    @Override
    protected void initView() {
        BaseRefreshFragment fragment = null;
        switch (type) {
            case 0:
            case 2:
            case 4:
                fragment = TweetDynamicDetailsFragment.instantiate(id, isLocComments, hasArticleHead, isShowKeyBoard, replyId, replyName);
                break;
            case 1:
                fragment = TweetTopicDetailsFragment.instantiate(id);
                break;
            case 3:
                fragment = TweetArticleDetailsFragment.instantiate(id);
                break;
        }

        // Each fragment placed here must implement FragmentCallBackListener, or this cast throws
        // ClassCastException.
        backListener = (FragmentCallBackListener) fragment;

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
    }


    @Override
    public void onBackPressed() {
        // The fragment gets the first say, and returning false keeps the activity open.
        if (backListener.callBack()) {
            super.onBackPressed();
        }
    }
}
