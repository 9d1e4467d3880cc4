/*
 * Shows search results for a keyword passed in the "keyWord" extra, split into a topic list and a
 * dynamic list, and offers a help action when nothing matches. initView wires the search box, both
 * lists with their footers, the error layout and the remind panels. initData fills the box,
 * creates the search and publish-check APIs, and starts the first search. Responses come back to
 * onStart, onFinish and onNext, each chosen by its API tag. A "getSearchByKeyWord" result fills at
 * most three items per list and links each footer to SearchResultMoreActivity. A "verifyPub"
 * result either opens the publish page or shows a dialog. Pressing send or Enter in the box
 * re-runs the search with the new term.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.jtools.widget.JLinearLayoutManager;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.SearchDynamicAdapter;
import com.belnenia.laijie.adapter.SearchHotTopicAdapter;
import com.belnenia.laijie.entity.api.SearchApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.MyTopic;
import com.belnenia.laijie.entity.resulte.SearchTopicDynamic;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

// 搜索结果页
public class SearchResultActivity extends BaseRxActivity implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener, TextWatcher, TextView.OnEditorActionListener {

    /**
     * The remind views are shown by setRemind only when a result has neither topics nor dynamics;
     * hideRemind hides them for any other result.
     */
    private LinearLayout topViwe;
    private ImageView remindImg;
    private TextView remindContent;
    private TextView remindBtn;
    private LinearLayout bottomView;
    private TextView remindLeft;

    private EditText searchKey;
    private ImageView cleanView;
    /**
     * Current search term. It is read from the intent in onBundle and replaced only by a non-empty
     * entry in onEditorAction. searchDatas sends it, and the "see all" footers and the clear
     * events pass it on.
     */
    private String keyWord;

    /**
     * 搜索热门话题
     */
    private LinearLayout topicLvView;
    private RecyclerView topicLv;
    /**
     * Inflated without a parent and added to topicAdapter as a footer; its click listener is
     * replaced on every search result.
     */
    private View topicFootView;
    private TextView topicMoreLook;//查看全部
    private TextView topicMoreNone;//无
    private SearchHotTopicAdapter topicAdapter;

    /**
     * 搜索动态
     */
    private LinearLayout dynamicLvView;
    private RecyclerView dynamicLv;
    /**
     * Unlike the topic footer, this footer and its two labels are looked up in the activity
     * layout, not inside an inflated view.
     */
    private View dynamicFootView;
    private TextView dynamicMoreLook;//查看全部
    private TextView dynamicMoreNone;//无
    private SearchDynamicAdapter dynamicAdapter;
    /**
     * Both lists keep the full result of the last search, while the adapters receive at most the
     * first three entries.
     */
    private ArrayList<Tweet> dynamics;
    private ArrayList<MyTopic> myTopics;

    protected EmptyLayout mErrorLayout;

    private SearchApi searchApi;
    private TweetApi checkPubApi;
    /**
     * Message URL from a refused "verifyPub" response, opened through BaseURL.vip when the
     * dialog's menu item is tapped.
     */
    private String vipUrl;


    @Override
    protected int getLayoutResID() {
        return R.layout.activity_search_result;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only when the context is not an Activity, because Android
     * requires a new task to start an activity from such a context.
     */
    public static void show(Context context, String keyWord) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("keyWord", keyWord);
        context.startActivity(intent);
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        // If reading the extra throws, onBundle returns false; otherwise the result comes from the
        // base class.
        try {
            keyWord = bundle.getString("keyWord");
        } catch (Exception e) {
            return false;
        }
        return super.onBundle(bundle);
    }

    @Override
    protected void initView() {
        // Back taps arrive in onClick under navigation_back.
        setOnBackListener(this);
        /**
         * 横幅搜索框
         */
        searchKey = (EditText) findView(R.id.search_key);
        searchKey.addTextChangedListener(this);
        searchKey.setOnEditorActionListener(this);

        cleanView = (ImageView) findView(R.id.search_clean);
        cleanView.setOnClickListener(this);

        /**
         * 搜索热门话题
         */
        topicLvView = (LinearLayout) findView(R.id.search_topic_view);
        topicLv = (RecyclerView) findView(R.id.search_topic);
        topicLv.setLayoutManager(new JLinearLayoutManager(this));
        topicLv.setNestedScrollingEnabled(false);
        topicFootView = LayoutInflater.from(this).inflate(R.layout.content_search_more_foot, null);
        topicMoreLook = (TextView) topicFootView.findViewById(R.id.more_look);
        topicMoreNone = (TextView) topicFootView.findViewById(R.id.more_none);
        // The adapter gets the starting keyword here; onEditorAction updates it through setKeyWord
        // for later searches.
        topicAdapter = new SearchHotTopicAdapter(keyWord, true);
        topicAdapter.setOnItemClickListener(this);
        topicAdapter.addFooterView(topicFootView);
        topicLv.setAdapter(topicAdapter);

        /**
         * 搜索动态
         */
        dynamicLvView = (LinearLayout) findView(R.id.search_dynamic_view);
        dynamicLv = (RecyclerView) findView(R.id.search_dynamic);
        dynamicLv.setLayoutManager(new JLinearLayoutManager(this));
        dynamicFootView = findView(R.id.search_more);
        dynamicMoreLook = (TextView) findView(R.id.more_look);
        dynamicMoreNone = (TextView) findView(R.id.more_none);
        dynamicAdapter = new SearchDynamicAdapter(keyWord, getImageLoader());
        dynamicAdapter.setOnItemClickListener(this);
        // Child clicks reach onItemChildClick only through the NoDoubleOnItemChildClickListener
        // wrapper, and only this adapter has one.
        dynamicAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        dynamicLv.setAdapter(dynamicAdapter);

        mErrorLayout = (EmptyLayout) findView(R.id.error_layout);
        // Same steps as the error_layout case in onClick: set error type 2, then search again with
        // the current keyword.
        mErrorLayout.setOnLayoutClickListener(v -> {
            mErrorLayout.setErrorType(2);
            searchDatas();
        });

        topViwe = (LinearLayout) findView(R.id.remind_top_view);
        remindImg = (ImageView) findView(R.id.remind_img);
        remindContent = (TextView) findView(R.id.remind_text);
        remindBtn = (TextView) findView(R.id.remind_go);
        bottomView = (LinearLayout) findView(R.id.remind_bottom_view);
        remindLeft = (TextView) findView(R.id.remind_left);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        searchKey.setText(keyWord);
        // Puts the cursor after the pre-filled keyword.
        searchKey.setSelection(keyWord.length());
        mErrorLayout.setErrorMessage("搜索中...");
        /**
         * 发布权限检查
         */
        checkPubApi = new TweetApi("verifyPub");
        checkPubApi.setIntercept(false);
        /**
         * 搜索
         */
        searchApi = new SearchApi("getSearchByKeyWord");
        searchDatas();
    }

    private void searchDatas() {
        // The keyword is copied into the API on every call, so a retry or a new search sends the
        // latest term. If startPost returns false, the error layout is set to type 1.
        searchApi.setKeyWord(keyWord);
        if (!startPost(searchApi, false)) mErrorLayout.setErrorType(1);
    }

    private void hideRemind() {
        topViwe.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
    }

    private void setRemind() {
        topViwe.setVisibility(View.VISIBLE);
        remindContent.setText("暂无相关结果，不过您可以做点别的事情...");
        // Making the text focusable and requesting focus moves focus onto the remind text.
        remindContent.setFocusable(true);
        remindContent.setFocusableInTouchMode(true);
        remindContent.requestFocus();
        remindContent.requestFocusFromTouch();
        remindContent.setOnClickListener(v -> {

        });
        remindBtn.setVisibility(View.GONE);
        remindImg.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        remindLeft.setText("求助于借友");
        // Runs only for a logged-in user. It refreshes the user through getUser_2, and posts
        // verifyPub only when UIHelper reports that no profile edit is needed.
        remindLeft.setOnClickListener(v -> {
            AppContext context = AppContext.getInstance();
            if (isLogin()) {
                context.getUser_2();
                if (!UIHelper.isNeedEditeUserInfo(getActivity()))
                    if (startPost(checkPubApi))
                        hideWaitDialog();
            }
        });
    }

    @Override
    public void onStart(String tag) {
        super.onStart(tag);
        // Only verifyPub shows a delayed wait dialog here. onFinish hides the dialog for both
        // tags, which also closes the one that onEditorAction opens for a new search.
        switch (tag) {
            case "verifyPub":
                showWaitDialogDelay();
                break;
        }
    }

    @Override
    public void onFinish(String tag) {
        super.onFinish(tag);
        switch (tag) {
            case "verifyPub":
            case "getSearchByKeyWord":
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void onError(ApiException e, String tag) {
        super.onError(e, tag);
        KLog.e(e.getMessage());
    }

    @Override
    public void onNext(BaseResultEntity<String> stringBaseResultEntity, String tag) {
        super.onNext(stringBaseResultEntity, tag);
        switch (tag) {
            // 检查是否可以发布
            case "verifyPub":
                // The result is parsed before the code check but is only used when the code is not
                // 1. Code 1 opens the publish page with fixed arguments. Any other code shows the
                // server message in a bottom dialog with a single red "等级制度" item.
                final TweetPubResult tweetPubResult = stringToEntity(stringBaseResultEntity.getResult(), TweetPubResult.class);
                if (stringBaseResultEntity.getCode() == 1) {
                    TweetPubActivity.show(getActivity(), "1008", "", "other");
                } else {
                    vipUrl = tweetPubResult.getMessageurl();
                    final List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));
                    BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                            .setMessage(DialogHelper.stringToSpanned(stringBaseResultEntity.getMessage()))
                            .setOnItemClickListener(menus, (s, i, dialog) -> {
                                switch (i) {
                                    case 0:
                                        BrowserActivity.show(SearchResultActivity.this, BaseURL.vip(vipUrl));
                                        break;
                                }
                                dialog.dismiss();
                            })
                            .setOnCancelListener(null)
                            .show();
                }
                break;
            // 搜索结果
            case "getSearchByKeyWord":
                final SearchTopicDynamic resultBean = stringToEntity(stringBaseResultEntity.getResult(), SearchTopicDynamic.class);
                // Error type 4 is set first; it is replaced by 13 below when both lists are empty.
                mErrorLayout.setErrorType(4);
                myTopics = resultBean.getTopicList();
                // 话题
                if (myTopics != null && myTopics.size() > 0) {
                    // With 5 topics, subList(0, 3) shows three, the footer shows "查看全部", and a tap
                    // opens the more page with type 3. With 2 topics, both are shown and the
                    // footer shows the "none" label.
                    topicAdapter.setNewData(myTopics.size() > 3 ? myTopics.subList(0, 3) : myTopics);
                    topicLvView.setVisibility(View.VISIBLE);
                    if (myTopics.size() > 3) {
                        topicMoreLook.setVisibility(View.VISIBLE);
                        topicMoreNone.setVisibility(View.GONE);
                        KLog.w("显示查看更多");
                        topicFootView.setOnClickListener(v -> SearchResultMoreActivity.show(SearchResultActivity.this, 3, keyWord));
                    } else {
                        topicMoreLook.setVisibility(View.GONE);
                        topicMoreNone.setVisibility(View.VISIBLE);
                        // The empty listener overrides a "see all" listener left by an earlier
                        // search that had more than three topics.
                        topicFootView.setOnClickListener(v -> {
                        });
                    }
                } else {
                    topicLvView.setVisibility(View.GONE);
                }
                // 动态
                dynamics = resultBean.getDynamicList();
                if (dynamics != null && dynamics.size() > 0) {
                    dynamicAdapter.setNewData(dynamics.size() > 3 ? dynamics.subList(0, 3) : dynamics);
                    dynamicLvView.setVisibility(View.VISIBLE);
                    if (dynamics.size() > 3) {
                        dynamicMoreLook.setVisibility(View.VISIBLE);
                        dynamicMoreNone.setVisibility(View.GONE);
                        dynamicFootView.setOnClickListener(v -> SearchResultMoreActivity.show(SearchResultActivity.this, 4, keyWord));
                    } else {
                        dynamicMoreLook.setVisibility(View.GONE);
                        dynamicMoreNone.setVisibility(View.VISIBLE);
                        dynamicFootView.setOnClickListener(v -> {
                        });
                    }
                } else {
                    dynamicLvView.setVisibility(View.GONE);
                }

                // Each list counts as empty when it is null or has size 0; the remind panel
                // appears only when both are empty.
                if ((myTopics == null || myTopics.size() == 0) && (dynamics == null || dynamics.size() == 0)) {
                    mErrorLayout.setErrorType(13);
                    setRemind();
                } else {
                    hideRemind();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.error_layout:
                mErrorLayout.setErrorType(2);
                searchDatas();
                break;
            case R.id.search_clean:
                // setText also calls onTextChanged, which posts the last searched keyWord, not an
                // empty string, under tag "1024" when the box becomes empty.
                searchKey.setText("");
                EventBus.getDefault().post(keyWord, "1024");
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Any adapter other than dynamicAdapter is treated as topicAdapter, so the position is
        // read from the topic list.
        if (adapter.equals(dynamicAdapter)) {
            KLog.w("id=" + dynamicAdapter.getItem(position).getDynamicid());
            TweetDetailsActivity.showDynamicDetails(SearchResultActivity.this, dynamicAdapter.getItem(position).getDynamicid());
        } else {
            TweetDetailsActivity.showTopicDetails(SearchResultActivity.this, topicAdapter.getItem(position).getTopicid());
        }
    }

    /**
     * 搜索框
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty box posts the last searched keyWord under tag "1024"; a non-empty box shows the
        // clear button.
        if (TextUtils.isEmpty(s.toString())) {
            EventBus.getDefault().post(keyWord, "1024");
        } else {
            cleanView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // With a key event, only ACTION_UP runs the search, so one Enter press searches once. Both
        // the down and the up event return true, which consumes them.
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // the soft keyboard action may come without a key event
            switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                case KeyEvent.ACTION_UP:
                    // This local keyWord shadows the field. For example, "  abc " becomes "abc",
                    // and the field is assigned only when the trimmed text is not empty.
                    String keyWord = searchKey.getText().toString().trim();
                    if (TextUtils.isEmpty(keyWord)) {
                        ToastUtils.showShortToast("请输入搜索内容");
                    } else {
                        this.keyWord = keyWord;
                        // Both adapters get the new term before the request is sent.
                        dynamicAdapter.setKeyWord(keyWord);
                        topicAdapter.setKeyWord(keyWord);
                        searchDatas();
                        showWaitDialog();
                    }
                    break;
                case KeyEvent.ACTION_DOWN:
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only dynamicAdapter has a child-click listener, so the item is a Tweet. Its laijienum
        // and authenticationtype open the author's home page.
        Tweet data = (Tweet) adapter.getItem(position);
        if (data != null)
            PersonalHomeActivity.show(SearchResultActivity.this, data.getLaijienum(), data.getAuthenticationtype());
    }
}
