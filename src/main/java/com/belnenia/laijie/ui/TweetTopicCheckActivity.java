/*
 * Shows one topic, fetched by the topic id passed in the launch extras, and lets the user start a
 * publish check from it. show packs topicId, title and from into extras that onBundle reads back,
 * and the base class closes the screen when onBundle returns false. initData fires the
 * "getTopicDetail" request, and onNext dispatches on the method string each Api object was built
 * with. A detail result fills the views, while a "verifyPub" result opens either TweetPubActivity
 * or a bottom menu. Every request is bracketed by the wait dialog through onStart and onFinish.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.api.TweetDetailsApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.EmptyLayout;
import com.belnenia.laijie.widget.TweetPicturesLayout;
import com.belnenia.whatdevice.WDStatusBarHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题发布通知
 */
public class TweetTopicCheckActivity extends BaseRxActivity {
    /**
     * The publish check in onClick runs only when the title extra equals this text exactly; any
     * other title is only shown as a toast.
     */
    private static final String TWEET_PUB_SUCCESS = "话题发布成功";

    /**
     * Required: an empty or missing value makes onBundle return false, so the base class finishes
     * the activity before any view is built.
     */
    private String topicId;
    /**
     * Starts as "" but onBundle replaces it with whatever the extra holds, which can be null; the
     * TextUtils.isEmpty checks below cover both cases.
     */
    private String title = "";
    /**
     * When non-empty, the back button opens MainActivity instead of finishing this screen.
     */
    private String from;

    private RoundedImageView faceImg;
    private TextView topicTitle;
    private TextView topicContent;
    private TextView nickName;
    private TextView pubTime;
    private TweetPicturesLayout fplPicture;
    private EmptyLayout emptyLayout;
    private TextView titleBar;

    private TweetApi checkPubApi;
    private TweetDetailsApi tweetDetailsApi;
    private Tweet tweet;
    /**
     * Set from the verifyPub result and read later by the menu click lambda, so it holds the URL
     * from the most recent non-passing check.
     */
    private String vipUrl;

    public static void show(Context context, String topicId, String title, String from) {
        Intent intent = new Intent(context, TweetTopicCheckActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // These keys must match the ones onBundle reads back.
        intent.putExtra("topicId", topicId);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onStatusBar() {
        WDStatusBarHelper.background(this, R.drawable.bg_navigation_bar);
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        try {
            this.topicId = bundle.getString("topicId");
            this.title = bundle.getString("title");
            this.from = bundle.getString("from");
            // A null bundle makes getString throw, and the catch turns that into false as well, so
            // a launch without extras also closes the screen.
            return TextUtils.isEmpty(this.topicId) ? false : super.onBundle(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_tweet_check;
    }

    @Override
    protected void initView() {
        faceImg = findView(R.id.tweet_topic_detail_face);
        topicTitle = findView(R.id.tweet_topic_detail_title);
        topicContent = findView(R.id.tweet_topic_detail_content);
        nickName = findView(R.id.tweet_topic_detail_nickname);
        pubTime = findView(R.id.tweet_topic_detail_date);
        fplPicture = findView(R.id.tweet_topic_detail_picture);
        emptyLayout = findView(R.id.error_layout);
        // Tapping the error layout retries the same detail request; the lambda reads
        // tweetDetailsApi at tap time, so initData may assign it after initView runs.
        emptyLayout.setOnLayoutClickListener(v -> startPost(tweetDetailsApi));
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // Routing the back button to this activity's onClick lets it choose between finishing and
        // opening MainActivity.
        setOnBackListener(this);
        // Falls back to a fixed heading when no title was passed.
        setTitle(TextUtils.isEmpty(title)?"话题审核中":title);

        tweetDetailsApi = new TweetDetailsApi("getTopicDetail");
        tweetDetailsApi.setTopicId(topicId);
        startPost(tweetDetailsApi);
        // The publish button also routes to onClick, wrapped by the base class in a double-tap
        // guard.
        setOnClickById(R.id.tweet_pub_view);
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        showWaitDialogDelay();
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        hideWaitDialog();
    }

    @Override
    public void onNext(BaseResultEntity<String> baseResultEntity, String method) {
        super.onNext(baseResultEntity, method);
        switch (method) {
            case "verifyPub":
                // Code 1 opens the publish screen; any other code shows the server message in a
                // bottom menu and parses the result body for that menu's link.
                if (baseResultEntity.getCode() == 1) {
                    TweetPubActivity.show(getActivity(), "1010", topicId);
                } else {
                    final TweetPubResult pubResult = stringToEntity(baseResultEntity.getResult(), TweetPubResult.class);
                    vipUrl=pubResult.getMessageurl();
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                    BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                            .setMessage(DialogHelper.stringToSpanned(baseResultEntity.getMessage()))
                            .setOnItemClickListener(menus, (view, position, dialog) -> {
                                // The menu has a single entry, so position 0 is its only item; the
                                // dialog is dismissed whatever was tapped.
                                switch (position) {
                                    case 0:
                                        BrowserActivity.show(getActivity(), BaseURL.vip(vipUrl));
                                        break;
                                }
                                dialog.dismiss();
                            })
                            .setOnCancelListener(null)
                            .show();
                }
                break;
            case "getTopicDetail":
                Tweet tweet = stringToEntity(baseResultEntity.getResult(), Tweet.class);
                ImageLoader.loadImage(getImageLoader(), faceImg, BaseURL.getAbsoluteImageApiUrl(tweet.getHeadimg()), R.mipmap.default_face);
                topicTitle.setText(InputHelper.displayEmoji(AppContext.resources(), tweet.getTopictitle()));
                topicContent.setText(InputHelper.displayEmoji(AppContext.resources(), tweet.getContent()));
                nickName.setText(tweet.getNickname());
                pubTime.setText(StringUtils.friendly_time3(tweet.getReleasetime()));
                fplPicture.setImage(tweet.getImgurllist());
                // Only a successful detail result hides the error layout; no other branch does.
                emptyLayout.dismiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                // Without a from extra, back just finishes; with one, it starts MainActivity with
                // the "ACTION_TWEET" action and does not call finish here.
                if(TextUtils.isEmpty(from)){
                    finish();
                }else{
                    Intent intent=new Intent(this, MainActivity.class);
                    intent.setAction("ACTION_TWEET");
                    startActivity(intent);
                }
                break;
            case R.id.tweet_pub_view:
                // The isEmpty test guards against a null title before equals is called.
                if (!TextUtils.isEmpty(title) && title.equals(TWEET_PUB_SUCCESS)) {
                    // isLogin(true) opens LoginActivity when the user is signed out and returns
                    // false, so nothing more happens on this tap.
                    if (isLogin(true)) {
                        // The request is sent only when UIHelper.isNeedEditeUserInfo returns
                        // false.
                        if (!UIHelper.isNeedEditeUserInfo(this)) {
                            // A fresh TweetApi is built on every tap; its "verifyPub" name is what
                            // onNext switches on.
                            checkPubApi = new TweetApi("verifyPub");
                            checkPubApi.setIntercept(false);
                            startPost(checkPubApi, true);
                        }
                    }
                } else {
                    // Any other title, including an empty one, is echoed as a short toast.
                    ToastUtils.showShortToast(title);
                }
                break;
        }
    }
}
