/*
 * Lists users matching a search keyword in a paged RecyclerView and lets the viewer follow or
 * unfollow a user from a row. searchByKey starts a first-page request through requestData, which
 * resets the paging state, and onLoadMoreRequested reuses the same userApi with the pageToken
 * saved from the last response. onNext, onError, onStart and onFinish dispatch on the method name:
 * the list name feeds the adapter and empty view, and the follow name drives a wait dialog, the
 * row's follow flag and an EventBus post. followUser carries the clicked user from the click
 * handler to the follow response.
 */
package com.belnenia.laijie.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.AdapterContract;
import com.belnenia.laijie.adapter.UserAdapter;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.api.UserApi;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.interfaces.contract.SearchHomeFragmentContract;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.List;

import org.simple.eventbus.EventBus;

public class SearchHomeUserFragment extends BaseRxFragment implements SearchHomeFragmentContract, AdapterContract.Operator, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView mRecyclerView;
    private UserAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    private String keyWord = ""; // 检索关键字
    /**
     * True while the pending list request is a first page, false for a load-more page; onNext and
     * onError use it to choose between replacing rows and appending them.
     */
    private boolean mIsRefresh = true;

    private List<User> users;
    private UserApi userApi;
    private BasePageEntity<User> entity;
    private boolean isFinishData = false;
    /**
     * Next-page token from the last list response; it is reset to empty for a new search and sent
     * on load-more.
     */
    private String pageToken;
    private TweetApi toFollowApi;
    /**
     * User whose follow toggle is in flight, set when the follow request is posted.
     */
    private User followUser;

    public static SearchHomeUserFragment getInstance(String key) {
        SearchHomeUserFragment searchHomeUserFragment = new SearchHomeUserFragment();
        searchHomeUserFragment.keyWord = key;
        return searchHomeUserFragment;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_search_home_recycler_view;
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new UserAdapter(getImageLoader());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);

        // 加载错误页面
        mEmptyLayout = (EmptyLayout) mInflater.inflate(R.layout.empty_view,
                (ViewGroup) mRecyclerView.getParent(), false);
        mEmptyLayout.setOnLayoutClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only builds the two APIs; requests start from searchByKey or load-more.
        userApi = new UserApi("getUserList");
        toFollowApi = new TweetApi("sendFollowUser");
    }

    @Override
    public void searchByKey(String key) {
        // Ignores an empty key and the current key, so searching "abc" twice sends one request.
        if (!TextUtils.isEmpty(key) && !keyWord.equals(key)) {
            if (mAdapter != null) {
                mAdapter.clear();
            }
            setErrorType(2);
            keyWord = key;
            requestData();
        }
    }

    private void requestData() {
        // Resets paging so the response replaces the rows and the empty token fetches the first
        // page.
        mIsRefresh = true;
        isFinishData = false;
        pageToken = "";
        // A page request still pending for the previous key is released before the new search.
        userApi.unsubscriber();
        userApi.setKeyWord(keyWord).setPageToken(pageToken);

        // If the post is not started, the empty view is set to type 2 again.
        if (!startPost(userApi)) {
            setErrorType(2);
        }
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        switch (method) {
            // Only follow requests show the delayed wait dialog; list requests rely on the empty
            // view and the footer.
            case "sendFollowUser": {
                showWaitDialogDelay();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        switch (method) {
            case "sendFollowUser": {
                hideWaitDialog();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        switch (method) {
            case "getUserList": {
                entity = (BasePageEntity<User>) (stringToEntity(result.getResult(), new TypeReference<BasePageEntity<User>>() {
                }));
                users = entity.getItems();
                pageToken = entity.getNextPageToken();
                // Non-empty page: a refresh replaces rows and an appended page adds them. With a
                // page size of 20, a page of 12 ends paging and a page of 20 keeps it going.
                if (users != null && users.size() > 0) {
                    if (mIsRefresh) {
                        mAdapter.setNewData(users);
                        if (users.size() < entity.getPageSize()) {
                            mAdapter.loadMoreEnd(false);
                        } else {
                            mAdapter.setEnableLoadMore(true);
                        }
                    } else {
                        mAdapter.addData(users);
                        if (users.size() < entity.getPageSize()) {
                            KLog.w("没有更多");
                            mAdapter.loadMoreEnd(false);
                        } else {
                            KLog.w("加载更多");
                            mAdapter.loadMoreComplete();
                        }
                    }
                } else {
                    // Empty page: a refresh clears the list and shows empty type 3, while a
                    // load-more only ends paging and keeps the rows.
                    if (mIsRefresh) {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        mAdapter.clear();
                        setErrorType(3);
                    } else {
                        KLog.w("mIsRefresh=" + mIsRefresh);
                        mAdapter.loadMoreEnd(false);
                    }
                }
                isFinishData = true;
                break;
            }
            case "sendFollowUser": {
                // The user was kept in onItemChildClick, so a list that changed in the meantime
                // does not affect which user is toggled.
                User user = followUser;
                // The flag flips: 1 becomes 0 and 0 becomes 1, matching the value sent in
                // onItemChildClick.
                user.setIsfollow(user.getIsfollow() == 1 ? 0 : 1);
                mAdapter.notifyDataSetChanged();
                if (user.getIsfollow() == 0) {
                    ToastUtils.showShortToast("取消关注成功");
                }
                // Posts true when the user is now unfollowed and false when followed, under the
                // tag "1025".
                EventBus.getDefault().post(user.getIsfollow() != 1, "1025");
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void noNetworkError(String method) {
        super.noNetworkError(method);
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        // Only follow errors show a toast. List errors mark the footer or the empty view failed.
        switch (method) {
            case "sendFollowUser": {
                ToastUtils.showShortToast(e.getMessage());
                break;
            }
            case "getUserList": {
                // A failed first page switches the empty view to type 1; a failed later page marks
                // only the footer failed and keeps the rows.
                if (mIsRefresh) {
                    setErrorType(1);
                } else {
                    mAdapter.loadMoreFail();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Only the follow button acts, and only for a logged-in viewer. It sends the opposite of
        // the current flag, e.g. 0 for a followed user (1).
        User user = mAdapter.getItem(position);
        if (user != null) {
            KLog.w(user.getNickname());
            switch (view.getId()) {
                case R.id.user_follow:
                    if (isLogin(true)) {
                        followUser = user;
                        toFollowApi.setLaiJieNum(user.getAccount()).setIsFollow(user.getIsfollow() == 1 ? 0 : 1).setPosition(position);
                        startPost(toFollowApi);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        User user = mAdapter.getItem(position);
        // Rows with item type 2 do not open a profile.
        if (user != null && user.getItemType() != 2) {
            PersonalHomeActivity.show(getActivity(), user.getAccount(), user.getAuthenticationtype());
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Releases any list request still pending before asking for the next page.
        if (null != userApi)
            userApi.unsubscriber();
        mIsRefresh = false;
        isFinishData = false;
        // Continues from the token of the last response instead of restarting at the first page.
        userApi.setPageToken(pageToken);
        // If the request cannot start, the footer is marked failed at once.
        if (!startPost(userApi, false)) {
            mAdapter.loadMoreFail();
        }
    }

    /**
     * Does nothing until initView has created the empty layout and the adapter.
     */
    public void setErrorType(int type) {
        if (mEmptyLayout != null && mAdapter != null) {
            mEmptyLayout.setErrorType(type);
            mAdapter.setEmptyView(mEmptyLayout);
        }
    }
}
