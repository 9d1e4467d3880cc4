/*
 * Hosts one search fragment under a search box, chosen by the "type" extra (0 to 4) and given the
 * "keyWord" extra. initView sets the box up for the type and puts a topic fragment (types 0 and 3)
 * or a dynamic fragment (types 1, 2 and 4) into R.id.container. It keeps that fragment in a typed
 * field, which onEditorAction later feeds with new terms. Type 2 makes the box read-only, and
 * tapping the bar or the box closes the page. Clearing the box posts an empty string under tag
 * "1024".
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.ui.fragment.SearchMoreDynamicFragment;
import com.belnenia.laijie.ui.fragment.SearchMoreTopicFragment;

import org.simple.eventbus.EventBus;

// 查看更多
public class SearchResultMoreActivity extends BaseRxActivity implements TextView.OnEditorActionListener,
        TextWatcher {

    private EditText searchKey;
    /**
     * Only the field that matches the type is assigned; the other two stay null.
     */
    private SearchMoreTopicFragment searchMoreTopicFragment0;// 查看更多 - 话题用
    private SearchMoreTopicFragment searchMoreTopicFragment3;// 查看全部 - 第三 话题用
    private SearchMoreDynamicFragment searchMoreDynamicFragment;// 查看全部 - 第四 动态用
    private ImageView cleanView;
    /**
     * Bundle.getInt returns 0 when the extra is missing, so a missing type behaves as type 0.
     */
    private int type = 0;
    private BaseRefreshFragment fragment;
    private String keyWord;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_search_result_more;
    }

    public static void show(Context context, int type, String keyWord) {
        Intent intent = new Intent(context, SearchResultMoreActivity.class);
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("keyWord", keyWord);
        context.startActivity(intent);
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        // Returns true after reading both extras without calling the base class; it returns false
        // only if reading throws.
        try {
            type = bundle.getInt("type");
            keyWord = bundle.getString("keyWord");
            KLog.w("type = " + type);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void initView() {
        cleanView = (ImageView) findView(R.id.search_clean);
        cleanView.setOnClickListener(this);
        searchKey = (EditText) findView(R.id.search_key);
        searchKey.addTextChangedListener(this);
        setOnBackListener(this);
        // Types 0, 1, 3 and 4 search from the box. Type 2 instead turns off focus and sends taps
        // on the box and the app bar to onClick.
        switch (type) {
            case 0://查看更多话题默认
                searchKey.setOnEditorActionListener(this);
                break;
            case 1://查看更多动态默认
                searchKey.setOnEditorActionListener(this);
                break;
            case 2://返回搜索页
                searchKey.setFocusable(false);
                searchKey.setFocusableInTouchMode(false);
                findView(R.id.appbar_view).setOnClickListener(this);
                searchKey.setOnClickListener(this);
                searchKey.setText(keyWord);
                break;
            case 3://查看全部 - 话题
                searchKey.setText(keyWord);
                searchKey.setOnEditorActionListener(this);
                break;
            case 4://查看全部 - 动态
                searchKey.setText(keyWord);
                searchKey.setOnEditorActionListener(this);
                break;
        }
        // For any non-empty keyword, the text is set again and the cursor moved to the end. This
        // also pre-fills types 0 and 1, which the switch above leaves blank.
        if (!TextUtils.isEmpty(keyWord)) {
            searchKey.setText(keyWord);
            searchKey.setSelection(keyWord.length());
        }
        // Type 0 creates a topic fragment without a keyword, while type 3 passes one. Types 1, 2
        // and 4 share a dynamic fragment built with the keyword.
        fragment = null;
        // The matching field is what onEditorAction later calls.
        switch (type) {
            case 0://查看更多话题默认
                searchMoreTopicFragment0 = (SearchMoreTopicFragment) (fragment = SearchMoreTopicFragment.instantiate());
                break;
            case 3://查看全部 - 话题
                searchMoreTopicFragment3 = (SearchMoreTopicFragment) (fragment = SearchMoreTopicFragment.instantiate(keyWord));
                break;
            case 1://查看更多动态默认
            case 2://返回搜索页
            case 4://查看全部 - 动态
                searchMoreDynamicFragment = (SearchMoreDynamicFragment) (fragment = SearchMoreDynamicFragment.instantiate(keyWord));
                KLog.w("搜索结果-动态-查看更多");
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        // Commits even after the state has been saved; Android then accepts that the change may be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.appbar_view:
            case R.id.search_key:
                // Only the read-only type 2 page closes on these taps; other types only log the
                // type.
                if (type == 2) {
                    finish();
                } else {
                    KLog.w("type=" + type);
                }
                break;
            case R.id.search_clean:
                searchKey.setText("");
                EventBus.getDefault().post("", "1024");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Type 2 ignores text changes. For the other types, the setText calls in initView run
        // after the watcher is added, so a pre-filled keyword shows the clear button at once.
        if (type != 2) {
            if (TextUtils.isEmpty(s.toString())) {
                cleanView.setVisibility(View.GONE);
                EventBus.getDefault().post("", "1024");
            } else {
                cleanView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // the soft keyboard action may come without a key event
            switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                case KeyEvent.ACTION_UP:
                    String keyWord = searchKey.getText().toString().trim();
                    if (TextUtils.isEmpty(keyWord)) {
                        ToastUtils.showShortToast("请输入搜索内容");
                    } else {
                        // Hands the trimmed term to the fragment of the current type. The
                        // activity's own keyWord stays unchanged.
                        if (type == 4 || type == 1) {
                            searchMoreDynamicFragment.searchKeyWord(keyWord);
                        } else if (type == 0) {
                            searchMoreTopicFragment0.searchKeyWord(keyWord);
                        } else if (type == 3) {
                            searchMoreTopicFragment3.searchKeyWord(keyWord);
                        }
                        // The keyboard closes only after a term is passed on; empty input shows a
                        // toast and leaves the keyboard open.
                        TDevice.closeKeyboard(searchKey);
                    }
                    break;
                case KeyEvent.ACTION_DOWN:
                    break;
            }
            return true;
        }
        return false;
    }

}
