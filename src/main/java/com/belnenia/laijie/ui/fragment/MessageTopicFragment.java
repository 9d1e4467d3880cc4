/*
 * Shows one topic's entries as a paged list through the base recycler fragment, using
 * TweetDetailsApi with the method "getTopicCommentData". instantiate places the topic id and the
 * getui id into fields, and requestData sends both with every page request. The first page loads
 * as soon as initData runs. Tapping an avatar opens that user's home, tapping the topic label
 * opens the topic, and tapping a row opens that dynamic.
 */
package com.belnenia.laijie.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.MessageTopicAdapter;
import com.belnenia.laijie.entity.api.TweetDetailsApi;
import com.belnenia.laijie.entity.resulte.MessageTopic;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.base.BaseRecyclerViewFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;

/**
 * function:#动态详情
 * <p>
 */

public class MessageTopicFragment extends BaseRecyclerViewFragment<TweetDetailsApi, MessageTopicAdapter, MessageTopic> {

    /**
     * The ids are stored as plain fields, so they are only available on the instance this method
     * returns.
     */
    public static MessageTopicFragment instantiate(String topicId, String getuiId) {

        MessageTopicFragment fragment = new MessageTopicFragment();
        fragment.topicId = topicId;
        fragment.getuId = getuiId;
        return fragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_base_recycler_view;
    }

    @Override
    protected void initView() {
        setTitle("动态");
        setOnBackListener(null);
        // Assigned before super.initView runs, so the request object exists before the base class
        // sets itself up.
        mListApi = new TweetDetailsApi("getTopicCommentData");
        super.initView();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        onRefreshing();
    }

    @Override
    protected void requestData(){
        // On a refresh the page token is empty and the first page comes back. Otherwise the
        // request continues from mPage's next token, the one kept from the last response.
        startPost(mListApi.setPageToken(mIsRefresh ? "" : mPage.getNextPageToken()).setTopicId(topicId).setGetuiId(getuId));
    }

    @Override
    protected MessageTopicAdapter getListAdapter() {
        return new MessageTopicAdapter(getImageLoader());
    }

    @Override
    protected TypeReference getType() {
        return new TypeReference<BasePageEntity<MessageTopic>>() {
        };
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MessageTopic item = (MessageTopic) mAdapter.getItem(position);
        if (item != null) {
            switch (view.getId()) {
                case R.id.topic_head://头像
                    // The personal home opens only for a non-empty laijienum.
                    if (!TextUtils.isEmpty(item.getLaijienum())) {
                        PersonalHomeActivity.show(mActivity, item.getLaijienum(), item.getAuthenticationtype());
                    }
                    break;
                case R.id.topic_topic_view://话题
                    Tweet tweet = new Tweet();
                    tweet.setTopicid(item.getTopicid());
                    tweet.setIstopic("1");
                    // A null or empty topic id leaves the tap without effect.
                    if (!TextUtils.isEmpty(item.getTopicid())) {
                        TweetDetailsActivity.showTopicDetails(mActivity, item.getTopicid());
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MessageTopic item = (MessageTopic) mAdapter.getItem(position);
        if (item != null) {
            TweetDetailsActivity.showDynamicDetails(mActivity, item.getDynamicid());
        }
    }

    //话题id
    private String topicId;
    private String getuId;

    /**
     * 初始化刷新
     */
    private void onRefreshing() {
        mIsRefresh = true;
        requestData();
    }

}
