/*
 * Shows hot search tags for one search type and turns a tag tap or typed keyword into a
 * result-list screen. onBundle reads the type, initData picks the tag request from it (0 loads
 * getSearchHotLoanTag, 2 loads getLabelHot) and posts it, and onNext inflates one tag view per
 * returned item. A tag tap and a keyword submit both map type 0 to result type 1 and type 2 to
 * result type 4, then finish this screen. EventBus is registered in initView and unregistered in
 * onDestroy; while registered, a post tagged "1024" empties the keyword box.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.jtools.widget.FlowLayout;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.SearchApi;
import com.belnenia.laijie.entity.resulte.HotTag;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 按类型搜索关键字
 */
public class SearchLoanOnTypeActivity extends BaseRxActivity implements TextWatcher, TextView.OnEditorActionListener {

    private ImageView cleanView;
    private EditText searchKey;

    private FlowLayout flowLayout;
    private LinearLayout flowLayoutView;
    /**
     * Items from the latest tag response; each TagOnClickListener reads this list by its index, so
     * it must match the views added in onNext.
     */
    private ArrayList<HotTag> tags;
    private SearchApi api;
    /**
     * Only 0 and 2 have behaviour in initData, onEditorAction and the tag listener.
     */
    private int type = 0;

    public static void show(Context context, int type) {
        Intent intent = new Intent(context, SearchLoanOnTypeActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * A missing "type" key leaves type at 0, since getInt defaults to 0; false comes back only if
     * reading throws, such as on a null bundle.
     */
    @Override
    protected boolean onBundle(Bundle bundle) {
        boolean s = false;
        try {
            type = bundle.getInt("type");
            s = true;
        } catch (Exception e) {

        }
        return s;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_search_loan_on_type;
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy, which runs before super.onDestroy.
        EventBus.getDefault().register(this);
        searchKey = (EditText) findView(R.id.search_key);
        cleanView = (ImageView) findView(R.id.search_clean);
        cleanView.setOnClickListener(this);
        setOnBackListener(this);
        searchKey.setOnEditorActionListener(this);
        searchKey.addTextChangedListener(this);
        flowLayout = (FlowLayout) findView(R.id.search_hot_tag);
        flowLayoutView = (LinearLayout) findView(R.id.search_hot_tag_view);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The string sent with the event is ignored; emptying the box also hides the clear button
     * through onTextChanged.
     */
    @Subscriber(tag = "1024")
    private void cleanKeyWord(String keyWord){
        searchKey.setText("");
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // For example type 2 from show(context, 2) selects getLabelHot, whose tags later open
        // result type 4.
        if (type == 0) {
            api = new SearchApi("getSearchHotLoanTag");
        } else if (type == 2) {
            api = new SearchApi("getLabelHot");
        }
        startPost(api);
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        // The wait dialog opened here is closed in onFinish for the same request.
        showWaitDialogDelay();
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        hideWaitDialog();
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        KLog.e(e.getMessage());
    }

    @Override
    public void onNext(BaseResultEntity<String> responseBaseEntity, String method) {
        super.onNext(responseBaseEntity, method);
        // The TypeReference keeps the HotTag element type so the result string parses into a page
        // of tags rather than untyped maps.
        BasePageEntity<HotTag> tagEntity = (BasePageEntity) stringToEntity(responseBaseEntity.getResult(), new TypeReference<BasePageEntity<HotTag>>() {
        });
        tags = tagEntity.getItems();
        // Each tag view is inflated with flowLayoutView as parent for layout params only, not
        // attached, and is then added to flowLayout; its index is stored both as the view tag and
        // in the click listener.
        for (int i = 0; i < tags.size(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) mInflater.inflate(R.layout.adapter_hot_tag, flowLayoutView, false);
            TextView textView = (TextView) relativeLayout.findViewById(R.id.lab_name);
            textView.setText(tags.get(i).getHotlable());
            textView.setTag(i);
            textView.setOnClickListener(new TagOnClickListener(i));
            flowLayout.addView(relativeLayout);
        }

        // The tag area stays hidden until a response has produced its views.
        flowLayoutView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the switch here only adds back and clear
        // handling.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                TDevice.closeKeyboard(searchKey);
                finish();
                break;
            case R.id.search_clean:
                searchKey.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the clear button visible only while the box holds text.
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
        boolean consume = false;
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            consume = true;
            // Only the key-up of Enter, or a send action without a key event, searches, so one
            // press opens one result screen; an empty trimmed keyword just shows a toast.
            switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                case KeyEvent.ACTION_UP:
                    String keyWord = searchKey.getText().toString().trim();
                    if (TextUtils.isEmpty(keyWord)) {
                        ToastUtils.showShortToast("请输入搜索内容");
                        break;
                    }

                    // With type 0 a keyword "abc" opens result type 1 for "abc"; type 2 opens type
                    // 4.
                    if (type == 0) {
                        SearchResultMoreActivity.show(this, 1, keyWord);
                    } else if (type == 2) {
                        SearchResultMoreActivity.show(this, 4, keyWord);
                    }

                    TDevice.hideSoftKeyboard(searchKey);
                    finish();
                    break;
            }
        }
        return consume;
    }

    /**
     * Handles a tap on one hot tag, chosen by the index given at creation.
     */
    private class TagOnClickListener extends NoDoubleClickListener {
        private int position;

        public TagOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            TDevice.hideSoftKeyboard(searchKey);
            // The box is filled and the cursor placed after the tag text before the result screen
            // opens.
            searchKey.setText(tags.get(position).getHotlable());
            searchKey.setSelection(tags.get(position).getHotlable().length());

            if (type == 0) {
                // Uses the same type mapping as onEditorAction: 0 to 1, 2 to 4.
                SearchResultMoreActivity.show(SearchLoanOnTypeActivity.this, 1, tags.get(position).getHotlable());
            } else if (type == 2) {
                SearchResultMoreActivity.show(SearchLoanOnTypeActivity.this, 4, tags.get(position).getHotlable());
            }
            // The qualified this is needed because plain finish here would resolve against the
            // outer activity anyway, but the call names it explicitly inside the inner class.
            SearchLoanOnTypeActivity.this.finish();
        }
    }
}
