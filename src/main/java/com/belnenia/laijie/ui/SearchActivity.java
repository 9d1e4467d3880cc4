/*
 * Runs a search screen that loads server data and keeps a local keyword history. initView wires
 * views and registers with EventBus, then initData opens the SearchHistory DAO, posts two
 * SearchApi requests and draws the stored history. Both request results come back through onNext,
 * keyed by method string, and fill the hot-topic list and a flow of tag chips. addHistoryData
 * redraws the history list from the table, and the isMoreHistory flag, shared with onClick,
 * decides whether it shows two rows or all of them. A keyboard submit, a history row or a tag chip
 * each opens SearchResultActivity with the keyword and finishes this screen, but only the keyboard
 * submit inserts or updates a history row.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.jtools.widget.FlowLayout;
import com.belnenia.jtools.widget.JLinearLayoutManager;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.SearchHistoryAdapter;
import com.belnenia.laijie.adapter.SearchHotTopicAdapter;
import com.belnenia.laijie.entity.api.SearchApi;
import com.belnenia.laijie.entity.resulte.HotTag;
import com.belnenia.laijie.entity.resulte.MyTopic;
import com.belnenia.laijie.entity.resulte.SearchHistory;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.utils.ormlite.DataBaseManager;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;

import java.sql.SQLException;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SearchActivity extends BaseRxActivity implements
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher {

    private RecyclerView hotTopicLv;
    private RecyclerView historyLv;
    private FlowLayout flowLayout;
    private EditText searchKey;
    private ArrayList<HotTag> tags;

    private View historyFootView;
    private TextView historyFootContent;

    private SearchHistoryAdapter historyAdapter;
    private SearchHotTopicAdapter hotTopicAdapter;

    private SearchApi hotApi;
    private SearchApi tagApi;

    private LinearLayout hotTopicLvView;
    private LinearLayout flowLayoutView;
    private LinearLayout searchMore;

    private JLinearLayoutManager historyLayoutManager;
    private JLinearLayoutManager hotLayoutManager;

    private DataBaseManager<SearchHistory> manager;
    private ArrayList<SearchHistory> histories;
    private Boolean isMoreHistory = false;
    private ImageView cleanView;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android needs that
     * flag to start an activity from a non-Activity context.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        if (context instanceof Activity) {
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        // Registration is paired with unregister in onDestroy, and without it cleanKeyWord is
        // never delivered.
        EventBus.getDefault().register(this);
        searchKey = (EditText) findView(R.id.search_key);
        cleanView = fc(R.id.search_clean);
        searchKey.setOnEditorActionListener(this);
        searchKey.addTextChangedListener(this);

        historyLv = (RecyclerView) findView(R.id.search_history);
        hotTopicLv = (RecyclerView) findView(R.id.search_hot_topic);
        historyLayoutManager = new JLinearLayoutManager(this);
        hotLayoutManager = new JLinearLayoutManager(this);
        historyLv.setLayoutManager(historyLayoutManager);
        hotTopicLv.setLayoutManager(hotLayoutManager);
        // Passing historyLv's parent gives the footer layout params without attaching it;
        // addHistoryData decides whether the footer is added or removed.
        historyFootView = getLayoutInflater().inflate(R.layout.content_search_history_foot, (ViewGroup) historyLv.getParent(), false);

        hotTopicLvView = (LinearLayout) findView(R.id.search_hot_topic_view);
        flowLayout = (FlowLayout) findView(R.id.search_hot_tag);
        flowLayoutView = (LinearLayout) findView(R.id.search_hot_tag_view);

        historyFootContent = (TextView) historyFootView.findViewById(R.id.search_history_text);
        searchMore = fc(R.id.search_more);

        // The footer text is handled by the search_history_text case of onClick, where it either
        // expands the list or clears all history.
        historyFootContent.setOnClickListener(this);


    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        manager = null;
        super.onDestroy();
    }

    @Subscriber(tag = "1024")
    private void cleanKeyWord(String keyWord) {
        searchKey.setText("");
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        setOnBackListener(this);

        try {
            // If creating the DAO throws, the exception is only logged and manager stays null.
            manager = DataBaseManager.getInstance(this).createDao(SearchHistory.class.newInstance());
        } catch (Exception e) {
            KLog.e(e.getMessage());
        }

        hotTopicAdapter = new SearchHotTopicAdapter("", true);
        hotTopicAdapter.setOnItemClickListener(this);
        hotTopicLv.setAdapter(hotTopicAdapter);
        // Each request's method string must equal a case label in onNext, because that string is
        // the only thing that tells the two responses apart.
        hotApi = new SearchApi("getTopicHot");
        startPost(hotApi);

        tagApi = new SearchApi("getLabelHot");
        startPost(tagApi);

        historyAdapter = new SearchHistoryAdapter();
        historyAdapter.setOnItemClickListener(this);
        historyAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        historyLv.setAdapter(historyAdapter);
        addHistoryData();
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        switch (method) {
            case "getTopicHot":
                // The section starts hidden and becomes visible only after a successful response
                // has replaced the adapter's items.
                BasePageEntity<MyTopic> entity = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<MyTopic>>() {
                });
                hotTopicAdapter.setNewData(entity.getItems());
                hotTopicLvView.setVisibility(View.VISIBLE);
                break;
            case "getLabelHot":
                BasePageEntity<HotTag> tagEntity = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<HotTag>>() {
                });
                tags = tagEntity.getItems();
                // Each tag becomes one inflated chip appended to flowLayout, which is not cleared
                // first. The chip's listener keeps the index i, so the click reads from tags
                // later.
                for (int i = 0; i < tags.size(); i++) {
                    RelativeLayout labView = (RelativeLayout) mInflater.inflate(R.layout.adapter_hot_tag, flowLayoutView, false);
                    TextView labName = (TextView) labView.findViewById(R.id.lab_name);
                    labName.setBackgroundResource(R.drawable.shape_bg_hot_tag);
                    labName.setText(tags.get(i).getHotlable());
                    labName.setTag(i);
                    labName.setOnClickListener(new TagOnClickListener(i));
                    flowLayout.addView(labView);
                }
                flowLayoutView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * With more than two stored rows, the list shows the first two plus a footer while collapsed,
     * and every row while expanded. For example, five rows with isMoreHistory false gives
     * subList(0, 2) and the view-all footer text. After the footer is tapped, the same five rows
     * show with the clear-all text. With two rows or fewer, the footer is removed and every row
     * shows.
     */
    private void addHistoryData() {
        try {
            // If the query throws, histories keeps whatever it held from the previous call.
            histories = manager.queryTopTenDatas();
        } catch (SQLException e) {
            e.printStackTrace();
            KLog.w("e:" + e);
        }
        if (histories != null && histories.size() != 0) {
            historyLv.setVisibility(View.VISIBLE);
            if (histories.size() > 2) {
                // The footer-count check keeps repeated calls from adding the same footer view
                // twice.
                if (historyAdapter.getFooterLayoutCount() == 0) {
                    historyAdapter.addFooterView(historyFootView);
                }
                if (isMoreHistory) {
                    historyFootContent.setText("清空全部历史记录");
                } else {
                    historyFootContent.setText("查看全部历史记录");
                }
            } else {
                if (historyAdapter.getFooterLayoutCount() > 0) {
                    historyAdapter.removeFooterView(historyFootView);
                }
            }
            // subList returns a view backed by histories, not a separate copy.
            historyAdapter.setNewData((histories.size() > 2 && !isMoreHistory) ? histories.subList(0, 2) : histories);
        } else {
            historyLv.setVisibility(View.GONE);
            // An empty table resets the expanded flag, so the next history that appears starts
            // collapsed.
            isMoreHistory = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                TDevice.hideSoftKeyboard(searchKey);
                finish();
                break;
            case R.id.search_more:
                SearchResultMoreActivity.show(this, 0, "");
                break;
            case R.id.search_history_text:
                // When expanded, the tap deletes every row, and the following addHistoryData finds
                // nothing, hides the list and resets the flag. When collapsed, the tap only
                // expands the list.
                if (isMoreHistory) {
                    try {
                        manager.deleteAll();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        KLog.e("e:" + e);
                    }
                } else {
                    // This branch runs only while the flag is false, so it always sets the flag to
                    // true.
                    isMoreHistory = !isMoreHistory ? true : false;
                }
                addHistoryData();
                break;
            case R.id.search_clean:
                searchKey.setText("");
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the delete icon is handled: the row is removed by its sid, and the redraw
        // recomputes the footer. For example, three collapsed rows minus one leaves two, and the
        // footer is removed.
        if (adapter.equals(historyAdapter)) {
            switch (view.getId()) {
                case R.id.search_history_del:
                    try {
                        manager.deleteById(historyAdapter.getItem(position).getSid());
                    } catch (SQLException e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast("删除失败");
                    }
                    addHistoryData();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A history tap fills the input and puts the cursor at the end, then opens the results and
        // finishes. It leaves the stored row unchanged. Any other adapter reaching this method is
        // treated as the hot-topic list.
        if (adapter.equals(historyAdapter)) {
            TDevice.hideSoftKeyboard(searchKey);
            String keyWord = historyAdapter.getItem(position).getKeyWord();
            searchKey.setText(keyWord);
            searchKey.setSelection(keyWord.length());
            SearchResultActivity.show(this, keyWord);
            finish();
        } else {
            TweetDetailsActivity.showTopicDetails(this, hotTopicAdapter.getItem(position).getTopicid());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clean button shows only while the input holds text.
        if (TextUtils.isEmpty(s.toString())) {

            cleanView.setVisibility(View.GONE);
        } else {
            cleanView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Reacts to the IME send action or an Enter key. Both cases return true, so the editor
        // treats the event as consumed.
        if ((actionId == EditorInfo.IME_ACTION_SEND) || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

            // a soft keyboard action comes without a key event; treat it as a key release
            switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                // Work is done only on key release, so a hardware Enter press, which sends both
                // down and up events, searches once.
                case KeyEvent.ACTION_DOWN:
                    break;
                case KeyEvent.ACTION_UP:
                    // Surrounding spaces are trimmed; an empty keyword shows a toast and the
                    // screen stays open.
                    String keyWord = searchKey.getText().toString().trim();
                    if (TextUtils.isEmpty(keyWord)) {
                        ToastUtils.showShortToast("请输入搜索内容");
                    } else {
                        try {
                            // A keyword that already has a row gets a fresh timestamp instead of a
                            // duplicate row; otherwise a new row is inserted. A database failure
                            // is only logged, and the search still opens.
                            SearchHistory searchHistory = manager.queryWords(keyWord);
                            if (searchHistory != null) {
                                searchHistory.setKeyWord(keyWord);
                                searchHistory.setCreateTime(StringUtils.getDataTime("yyyy-MM-dd HH:mm:ss"));
                                manager.update(searchHistory);
                            } else {
                                searchHistory = new SearchHistory();
                                searchHistory.setKeyWord(keyWord);
                                searchHistory.setCreateTime(StringUtils.getDataTime("yyyy-MM-dd HH:mm:ss"));
                                manager.insert(searchHistory);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            KLog.e("e:" + e);
                        }
                        SearchResultActivity.show(this, keyWord);
                        TDevice.hideSoftKeyboard(searchKey);
                        // The history is redrawn just before finish, so the new row is already in
                        // the list when the screen closes.
                        addHistoryData();
                        finish();
                    }
                    break;
            }
            handled = true;
        }
        return handled;
    }

    /**
     * 标签的点击事件
     */
    private class TagOnClickListener extends NoDoubleClickListener {

        /**
         * Index into tags, read at click time, so it refers to whatever list the latest tag
         * response stored.
         */
        private int position;

        public TagOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Mirrors the history-row tap: fills the input with the tag text, moves the cursor to
            // its end, opens the results and finishes without touching stored history.
            TDevice.hideSoftKeyboard(searchKey);
            searchKey.setText(tags.get(position).getHotlable());
            searchKey.setSelection(tags.get(position).getHotlable().length());
            SearchResultActivity.show(SearchActivity.this, tags.get(position).getHotlable());
            finish();
        }
    }
}
