/*
 * Runs the home search screen: a keyword box, a panel of recent and hot searches, and five result
 * tabs, each a fragment that takes a keyword through SearchHomeFragmentContract. Typing keeps the
 * keyWord field in step with the box through the TextWatcher callbacks. The search button, the
 * keyboard's send or Enter key, and a tap on a history or hot entry each send a keyword to the
 * fragment held in searchHomeFragmentContract, then record it through saveKeyWord. Changing tabs
 * swaps that fragment and repeats the current keyword on it. Search history lives in a database
 * behind DataBaseManager, while the hot tags and the hot panel's visibility are kept in SPUtil
 * preferences.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.SearchHistoryByHomeAdapter;
import com.belnenia.laijie.adapter.SearchHotByHomeAdapter;
import com.belnenia.laijie.entity.api.SearchApi;
import com.belnenia.laijie.entity.resulte.HotTag;
import com.belnenia.laijie.entity.resulte.SearchHistoryByHome;
import com.belnenia.laijie.interfaces.contract.SearchHomeFragmentContract;
import com.belnenia.laijie.magicindicator.ScaleTransitionPagerTitleView;
import com.belnenia.laijie.ui.base.BaseMagicindicatorActivity;
import com.belnenia.laijie.ui.fragment.SearchHomeAllFragment;
import com.belnenia.laijie.ui.fragment.SearchHomeArticleFragment;
import com.belnenia.laijie.ui.fragment.SearchHomeDynamicFragment;
import com.belnenia.laijie.ui.fragment.SearchHomeLoanFragment;
import com.belnenia.laijie.ui.fragment.SearchHomeUserFragment;
import com.belnenia.laijie.utils.ormlite.DataBaseManager;
import com.belnenia.laijie.widget.DividerGridItemDecoration;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import org.simple.eventbus.EventBus;

public class SearchHomeActivity extends BaseMagicindicatorActivity implements
        TextView.OnEditorActionListener, TextWatcher, BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener, SearchHomeFragmentContract.Operator {

    /**
     * Data access object for saved history rows, created in initData. It stays null if createDao
     * throws, so the history methods depend on that call having worked.
     */
    private DataBaseManager<SearchHistoryByHome> manager;

    private EditText searchKey;
    private TextView searchGo;
    private RecyclerView historyLv;
    private SearchHistoryByHomeAdapter historyAdapter;
    private RecyclerView hotLv;
    private SearchHotByHomeAdapter hotAdapter;

    /**
     * Current search text. It is trimmed by onTextChanged and set back to "" whenever the box is
     * emptied or cleared.
     */
    private String keyWord = "";

    /**
     * Last history list read by addHistoryData. If a later query throws, the previous list stays
     * here.
     */
    private ArrayList<SearchHistoryByHome> histories;
    /**
     * Tab to open first, read from the "index" extra. It also picks the starting fragment in
     * initFragments.
     */
    private int pageIndex = 0;
    /**
     * Suggested text from the "hintWords" extra. It is shown as the box hint and used as the
     * keyword when the box is empty.
     */
    private String hintWords = "";
    /**
     * Whether the history panel is expanded. It only matters when there are more than four
     * entries.
     */
    private Boolean isMoreHistory = false;
    private ImageView arrowImg;
    private NestedScrollView searchView;
    /**
     * Fragment that receives searchByKey calls. It is set from pageIndex in initFragments and
     * replaced in onPageSelected.
     */
    private SearchHomeFragmentContract searchHomeFragmentContract;
    private LinearLayout searchHistoryView;
    private LinearLayout searchHotView;
    private SearchApi api;
    private ArrayList<HotTag> tags;
    private ImageView searchHotHideBtn;
    private LinearLayout searchHotShowBtn;
    /**
     * Mirrors the "search_home_hot" flag in the SP_USER preferences, which defaults to true.
     */
    private Boolean isShowSearchHot = true;

    @Override
    public void onStart(String method) {
        super.onStart(method);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        manager = null;
        super.onDestroy();
    }

    public static void show(final Context context) {
        show(context, 0, "");
    }

    /**
     * Puts the start tab and hint into the extras that onBundle reads back. For example, show(ctx,
     * 2, "abc") opens the "用户" tab with "abc" as the hint.
     */
    public static void show(final Context context, int index, String hintWords) {
        Intent intent = new Intent(context, SearchHomeActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("hintWords", hintWords);
        if (!(context instanceof Activity)) {//如果不是Activity上下文的话 那么设置其启动模式，不加这一句代码系统会抛出一个错误
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Returns false if the extras cannot be read, and passes on to the base class only after both
     * fields are set.
     */
    @Override
    protected boolean onBundle(Bundle bundle) {
        try {
            pageIndex = bundle.getInt("index");
            hintWords = bundle.getString("hintWords");
        } catch (Exception e) {
            return false;
        }
        return super.onBundle(bundle);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_home_search;
    }


    @Override
    protected void initView() {
        super.initView();
        searchGo = fc(R.id.search_go);
        searchGo.setVisibility(View.VISIBLE);

        searchKey = mHolder.getView(R.id.search_key);
        searchKey.setOnEditorActionListener(this);
        searchKey.addTextChangedListener(this);

        mHolder.setOnClick(R.id.search_clean, this);
        historyLv = findView(R.id.search_history);
        historyLv.setLayoutManager(new GridLayoutManager(this, 2));
        historyLv.addItemDecoration(new DividerGridItemDecoration(this));
        historyLv.setNestedScrollingEnabled(false);

        hotLv = findView(R.id.search_hot);
        hotLv.setLayoutManager(new GridLayoutManager(this, 2));
        hotLv.addItemDecoration(new DividerGridItemDecoration(this));
        hotLv.setNestedScrollingEnabled(false);

        searchView = fc(R.id.search_view);

        setOnClickById(R.id.del_history);

        arrowImg = fc(R.id.history_show_hide);

        searchHotHideBtn = fc(R.id.search_hot_hide);

        searchHotShowBtn = fc(R.id.search_hot_show);

        // The history toggle goes through NoDoubleClickListener with a 500 ms window, so quick
        // repeated taps do not flip the expand state back and forth.
        findView(R.id.show_history_btn).setOnClickListener(new NoDoubleClickListener(this).setMsg("请慢点操作~").
                setDoubleTime(500));

        searchHistoryView = findView(R.id.search_history_view);
        searchHotView = findView(R.id.search_hot_view);
    }

    /**
     * Sets up state in a fixed order. The hint and the hot-panel visibility come first, then the
     * tabs and pager, then the database access object, then the adapters, and only then the
     * history load, because addHistoryData needs both manager and historyAdapter.
     */
    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (!TextUtils.isEmpty(hintWords)) {
            searchKey.setHint(hintWords);
        }

        // Restores the choice saved by the search_hot_hide and search_hot_show buttons. Exactly
        // one of the panel and its "show" button is visible at a time.
        isShowSearchHot = SPUtil.getBoolean(SPUtil.SP_USER, "search_home_hot", true);
        KLog.w("isShowSearchHot = " + isShowSearchHot);

        if (isShowSearchHot) {
            searchHotView.setVisibility(View.VISIBLE);
            searchHotShowBtn.setVisibility(View.GONE);
        } else {
            searchHotView.setVisibility(View.GONE);
            searchHotShowBtn.setVisibility(View.VISIBLE);
        }

        setOnBackListener(this);

        // Passes 10 as the padding, which initMagicIndicator turns into 10 dp gaps between tab
        // titles.
        initMagicIndicator(10);

        mViewPager.setCurrentItem(pageIndex);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every tab change re-targets searches to the newly shown fragment and repeats the
                // current keyword there. The list position matches the tab index because initTab
                // and initFragments use the same order.
                searchHomeFragmentContract = (SearchHomeFragmentContract) mListFragment.get(position);
                searchHomeFragmentContract.searchByKey(keyWord);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        try {
            manager = DataBaseManager.getInstance(this).createDao(SearchHistoryByHome.class.newInstance());
        } catch (Exception e) {
            KLog.e(e.getMessage());
        }

        historyAdapter = new SearchHistoryByHomeAdapter();
        historyAdapter.setOnItemClickListener(this);
        historyAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        historyLv.setAdapter(historyAdapter);

        hotAdapter = new SearchHotByHomeAdapter();
        hotAdapter.setOnItemClickListener(this);
        hotAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        hotLv.setAdapter(hotAdapter);

        addHistoryData();

        // Hot tags come from a cached JSON string when one exists. Only when the cache is empty
        // does this method request "getSearchHotLoanTag"; onNext then fills the cache, so later
        // visits read it instead of making the request.
        String hotKeyWordsJson = SPUtil.getString("hot_search_words", "");

        if (!TextUtils.isEmpty(hotKeyWordsJson)) {
            BasePageEntity<HotTag> tagEntity = stringToEntity(hotKeyWordsJson, new TypeReference<BasePageEntity<HotTag>>() {
            });
            tags = tagEntity.getItems();
            hotAdapter.setNewData(tags);
        } else {
            api = new SearchApi("getSearchHotLoanTag");
            startPost(api);
        }

    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        KLog.e(e.getMessage());
    }

    /**
     * Handles the hot-tag response. It stores the raw result string under "hot_search_words"
     * before parsing, so the next visit reuses it through initData.
     */
    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);

        SPUtil.putString("hot_search_words", result.getResult());

        BasePageEntity<HotTag> tagEntity = stringToEntity(result.getResult(), new TypeReference<BasePageEntity<HotTag>>() {
        });
        tags = tagEntity.getItems();

        hotAdapter.setNewData(tags);
    }


    /**
     * Reloads history from the database and decides how much of it to show. With no rows the whole
     * panel is hidden and the expand state resets. With up to four rows, all are shown and the
     * arrow is hidden. With more than four, the arrow appears and isMoreHistory chooses between
     * the first four and the full list.
     */
    private void addHistoryData() {

        try {
            histories = manager.queryTopTenDatas();
        } catch (SQLException e) {
            e.printStackTrace();
            KLog.w("e:" + e);
        }

        if (histories == null || histories.size() == 0) {
            searchHistoryView.setVisibility(View.GONE);
            isMoreHistory = false;
            KLog.w("空数据");
        } else {

            searchHistoryView.setVisibility(View.VISIBLE);

            if (histories.size() > 4) {
                arrowImg.setVisibility(View.VISIBLE);
                if (isMoreHistory) {
                    KLog.w("展开");
                    arrowImg.setImageResource(R.mipmap.src_history_open);
                } else {
                    KLog.w("收起");
                    arrowImg.setImageResource(R.mipmap.src_history_close);
                }
            } else {
                arrowImg.setVisibility(View.INVISIBLE);
            }

            // For example, with 7 saved rows and isMoreHistory false, subList(0, 4) shows 4 rows;
            // after a toggle all 7 are shown.
            historyAdapter.setNewData(histories.size() > 4 && !isMoreHistory ? histories.subList(0, 4) : histories);
        }

    }

    /**
     * 初始化导航
     */
    @Override
    protected void initTab() {
        // Tab titles. Their order must match the fragment order in initFragments, since one index
        // is used for both the title and the page.
        TAB_TITLE = new String[]{"综合", "平台", "用户", "资讯", "动态"};
        tab_lists = Arrays.asList(TAB_TITLE);
    }

    @Override
    protected List<Fragment> initFragments() {
        mListFragment = new ArrayList<>();
        // Only the first fragment is handed this activity, which lets it switch tabs through
        // onPageChange.
        mListFragment.add(SearchHomeAllFragment.getInstance(keyWord, this));
        mListFragment.add(SearchHomeLoanFragment.getInstance(keyWord));
        mListFragment.add(SearchHomeUserFragment.getInstance(keyWord));
        mListFragment.add(SearchHomeArticleFragment.getInstance(keyWord));
        mListFragment.add(SearchHomeDynamicFragment.getInstance(keyWord));
        // Picks the starting search target from pageIndex, which onBundle has to set before this
        // runs.
        searchHomeFragmentContract = (SearchHomeFragmentContract) mListFragment.get(pageIndex);
        return mListFragment;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                TDevice.hideSoftKeyboard(searchKey);
                finish();
                break;

            case R.id.show_history_btn:
                // Toggling only has an effect when there are more than four rows; otherwise the
                // tap does nothing.
                if (histories != null && histories.size() > 4) {
                    isMoreHistory = !isMoreHistory;
                    addHistoryData();
                }
                break;

            case R.id.del_history:
                // The dialog offers a single item, "确定", at index 0. Choosing it deletes every
                // history row and reloads the panel, which then hides itself because the list is
                // empty.
                List<AlertMenu> menus = new ArrayList<>();
                menus.add(new AlertMenu("确定"));
                BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                        .setMessage("是否清空全部历史记录？")
                        .setOnItemClickListener(menus, (s, i, dialog) -> {
                            switch (i) {
                                case 0:
                                    try {
                                        manager.deleteAll();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        KLog.e("e:" + e);
                                    }
                                    addHistoryData();
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        })
                        .setOnCancelListener(null)
                        .show();
                break;

            case R.id.search_hot_hide:
                // Writes the flag first, then reads it back into isShowSearchHot, so the field
                // matches what was stored.
                SPUtil.putBoolean(SPUtil.SP_USER, "search_home_hot", false);
                searchHotView.setVisibility(View.GONE);
                searchHotShowBtn.setVisibility(View.VISIBLE);
                isShowSearchHot = SPUtil.getBoolean(SPUtil.SP_USER, "search_home_hot", true);
                KLog.w("isShowSearchHot = " + isShowSearchHot);
                break;

            case R.id.search_hot_show:
                searchHotView.setVisibility(View.VISIBLE);
                searchHotShowBtn.setVisibility(View.GONE);
                SPUtil.putBoolean(SPUtil.SP_USER, "search_home_hot", true);
                isShowSearchHot = SPUtil.getBoolean(SPUtil.SP_USER, "search_home_hot", true);
                KLog.w("isShowSearchHot = " + isShowSearchHot);
                break;

            // keyWord is cleared here explicitly, before the box is emptied.
            case R.id.search_clean:
                keyWord = "";
                searchKey.setText("");
                searchView.setVisibility(View.VISIBLE);
                break;

            case R.id.search_go:

                // With an empty box, the hint text takes over. For example, keyWord "" and
                // hintWords "abc" search for "abc" and write it into the box. If both are empty,
                // only a toast is shown.
                if (TextUtils.isEmpty(keyWord) && TextUtils.isEmpty(hintWords)) {
                    ToastUtils.showShortToast("请输入搜索内容");
                } else {
                    keyWord = TextUtils.isEmpty(keyWord) ? hintWords : keyWord;
                    // The box is filled only when it holds nothing but spaces. Filling it fires
                    // onTextChanged, which sets keyWord again to the same trimmed value.
                    if (TextUtils.isEmpty(searchKey.getText().toString().trim())) {
                        searchKey.setText(keyWord);
                        searchKey.setSelection(keyWord.length());
                    }

                    searchHomeFragmentContract.searchByKey(keyWord);

                    // Records the search, which also hides the search panel and refreshes the
                    // history list.
                    saveKeyWord();

                    TDevice.hideSoftKeyboard(searchKey);

                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Also shows or hides the clear button. An empty box brings the history and hot panel back
     * into view.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //隐藏清空按钮
        if (TextUtils.isEmpty(s.toString())) {
            mHolder.setGone(R.id.search_clean);
            searchView.setVisibility(View.VISIBLE);
            keyWord = "";
        } else {
            mHolder.setVisibility(R.id.search_clean);
            // The field keeps the trimmed text, so "  loan " is searched and saved as "loan".
            // Emptying the box sets it back to "".
            keyWord = s.toString().trim();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Searches only on IME_ACTION_SEND or on an Enter key event. A null event counts as a key
     * release, and for key events only ACTION_UP searches. Returning true for both Enter down and
     * up means the box never receives the key.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 当actionId == XX_SEND时触发
        // 或者event.getKeyCode == ENTER 且 event.getAction == ACTION_UP时也触发
        // 注意，这是一定要判断event != null。因为在某些输入法上会返回null。
        if (actionId == EditorInfo.IME_ACTION_SEND ||
                (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
            // 处理事件
            switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                case KeyEvent.ACTION_UP:

                    if (TextUtils.isEmpty(keyWord) && TextUtils.isEmpty(hintWords)) {
                        ToastUtils.showShortToast("请输入搜索内容");
                    } else {
                        keyWord = TextUtils.isEmpty(keyWord) ? hintWords : keyWord;
                        if (TextUtils.isEmpty(searchKey.getText().toString().trim())) {
                            searchKey.setText(keyWord);
                            searchKey.setSelection(keyWord.length());
                        }

                        searchHomeFragmentContract.searchByKey(keyWord);

                        saveKeyWord();

                        TDevice.hideSoftKeyboard(searchKey);

                    }

                    break;
                case KeyEvent.ACTION_DOWN:
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Updates the keyword's row time if the keyword is already stored, and inserts a new row
     * otherwise, so each keyword is stored once. Searching "loan" twice leaves one row with the
     * later time. The panel update runs only if no SQLException is thrown.
     */
    private void saveKeyWord() {

        try {
            SearchHistoryByHome word = manager.queryWords(keyWord);
            if (word != null) {
                word.setKeyWord(keyWord);
                word.setCreateTime(StringUtils.getDataTime("yyyy-MM-dd HH:mm:ss"));
                manager.update(word);
            } else {
                SearchHistoryByHome word2 = new SearchHistoryByHome();
                word2.setKeyWord(keyWord);
                word2.setCreateTime(StringUtils.getDataTime("yyyy-MM-dd HH:mm:ss"));
                manager.insert(word2);
            }
            searchView.setVisibility(View.GONE);
            addHistoryData();
        } catch (SQLException e) {
            e.printStackTrace();
            KLog.e("e:" + e);
        }

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

    }

    /**
     * Compares the adapter to tell history taps from hot-tag taps. Both paths then do the same
     * work.
     */
    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

        if (baseQuickAdapter.equals(historyAdapter)) {

            TDevice.hideSoftKeyboard(searchKey);

            // This local value hides the keyWord field. The field is updated anyway, because
            // setText fires onTextChanged, which stores the trimmed text that saveKeyWord then
            // records.
            String keyWord = historyAdapter.getItem(i).getKeyWord();
            searchKey.setText(keyWord);
            searchKey.setSelection(keyWord.length());
            searchHomeFragmentContract.searchByKey(keyWord);

            saveKeyWord();
        } else if (baseQuickAdapter.equals(hotAdapter)) {

            TDevice.hideSoftKeyboard(searchKey);

            // The hot tag's label becomes the search text, and it is saved to history just like a
            // typed keyword.
            String keyWord = hotAdapter.getItem(i).getHotlable();
            searchKey.setText(keyWord);
            searchKey.setSelection(keyWord.length());
            searchHomeFragmentContract.searchByKey(keyWord);

            saveKeyWord();
        }
    }

    /**
     * Builds the tab strip, one scaled title per entry in tab_lists, with a 20 dp by 3 dp
     * underline. Tapping a title moves the pager, and ViewPagerHelper keeps the strip and pager in
     * step.
     */
    @Override
    protected void initMagicIndicator(int padding) {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return tab_lists.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {

                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(SearchHomeActivity.this, R.color.text_title));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(SearchHomeActivity.this, R.color.main_blue));
                simplePagerTitleView.setText(tab_lists.get(index));
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);

                    }
                });
                badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);

                return badgePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(SearchHomeActivity.this, R.color.main_blue));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // A positive padding adds a blank divider between titles whose width is padding converted
        // to pixels. A padding of 0 or less leaves the titles next to each other.
        if (padding > 0) {
            LinearLayout titleContainer = commonNavigator.getTitleContainer();
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return UIUtil.dip2px(SearchHomeActivity.this, padding);
                }
            });
        }
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Called by the fragment that holds this activity as its Operator. It moves the pager, which
     * in turn runs onPageSelected and repeats the current search on that tab.
     */
    @Override
    public void onPageChange(int index) {
        mViewPager.setCurrentItem(index);
    }
}
