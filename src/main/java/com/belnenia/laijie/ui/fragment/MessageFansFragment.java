/*
 * Shows the user's new-follower notices in two modes: an unread-only list in its own RecyclerView,
 * and the full paged list kept by the base list fragment. initData reads the stored unread count
 * and either requests unread notices or goes straight to the full list. showAllMessage is the
 * one-way switch to the full list, reached from the footer, an empty or failed unread request, or
 * the unread list emptying after deletes. The isNewMessage flag picks which adapter item clicks,
 * deletes and follow results act on, and each network reply is routed through onNext, onError and
 * onStart by its method string.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.MessageFansAdapter;
import com.belnenia.laijie.entity.api.MsgApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.resulte.MessageFans;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.base.BaseRecyclerViewFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

/**
 * The generic arguments bind the base list fragment to MsgApi requests, MessageFansAdapter and
 * MessageFans items, so mListApi, mAdapter and parsed pages use these types.
 */
public class MessageFansFragment extends BaseRecyclerViewFragment<MsgApi,MessageFansAdapter,MessageFans> {
    /**
     * Request for unread fan notices only; its result fills rvNFansAdapter, not the paged list.
     */
    private MsgApi rvNFansApi;
    /**
     * Created lazily by getFollowApi and reused, so it keeps the position of the last follow tap,
     * which onError reads back to find the item to revert.
     */
    private TweetApi mFollowApi;
    /**
     * Adapter for the unread list, separate from the base class's mAdapter that getListAdapter
     * creates.
     */
    private MessageFansAdapter rvNFansAdapter;
    private RecyclerView rvNFans;
    private EmptyLayout rvNFansEmptyLayout;
    /**
     * Created lazily by getDeleteMessageApi and reused; the position set on it when a delete is
     * posted is read in onNext to remove that row.
     */
    private MsgApi deleteMessageApi;
    /**
     * True while the unread list is shown; only showAllMessage clears it, and only initData sets
     * it.
     */
    private boolean isNewMessage;


    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_message_dynamic;
    }

    @Override
    protected boolean isNeedEmptyView() {
        return false;
    }

    @Override
    protected void initView() {
        setOnBackListener(null);
        setTitle("新的粉丝");
        rvNFans = (RecyclerView) findView(R.id.message_recycler_view);
        rvNFans.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvNFans.setVisibility(View.VISIBLE);
        rvNFansAdapter = new MessageFansAdapter(getImageLoader());
        rvNFans.setAdapter(rvNFansAdapter);
        rvNFansAdapter.setOnItemClickListener(this);
        rvNFansAdapter.setOnItemLongClickListener(this);
        rvNFansAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mEmptyLayout = (EmptyLayout) findView(R.id.error_layout);
        mEmptyLayout.setOnLayoutClickListener(this);
        // The base initView runs last, after mEmptyLayout and its click listener are set here.
        super.initView();
    }

    /**
     * Builds the footer under the unread list: the spinner is hidden, the text is blue at 16sp,
     * and both the text and the whole footer open the full list through showAllMessage.
     */
    private View getMNDFooterView() {
        View footerView = mInflater.inflate(R.layout.view_normal_refresh_footer, null);
        footerView.setBackgroundResource(R.color.white);
        footerView
                .findViewById(R.id.iv_normal_refresh_footer_chrysanthemum).setVisibility(View.GONE);
        TextView tv = (TextView) footerView.findViewById(R.id.tv_normal_refresh_footer_status);
        tv.setTextColor(ContextCompat.getColor(mActivity, R.color.main_blue));
        tv.setTextSize(16);
        tv.setText("查看更多消息...");
        tv.setOnClickListener(new NoDoubleClickListener(v -> showAllMessage()));
        footerView.setOnClickListener(new NoDoubleClickListener(v -> showAllMessage()));
        return footerView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Starts in unread mode; the footer and the unread request set up below only matter in
        // this mode.
        isNewMessage = true;
        // Paged request for all fan notices, assigned before the super call runs.
        mListApi = new MsgApi("FansNotice");
        super.initData(savedInstanceState);
        //加载底部显示更多
        rvNFansAdapter.addFooterView(getMNDFooterView());
        rvNFansApi = new MsgApi("FansNoticeNoRead");
        //得到未读消息值
        KLog.w("未读消息 = " + SPUtil.getInt("message.fans.num", 0));
        // A stored count above zero means unread fans; it is reset to zero before requesting, so
        // the next visit takes the else branch unless something stores a new count. Example: count
        // 3 becomes 0 and the unread request is sent; count 0 goes straight to the full list.
        if (SPUtil.getInt("message.fans.num", 0) > 0) {
            SPUtil.putInt("message.fans.num",0);
            requestNewData();
        } else {
            showAllMessage();
        }
    }


    /**
     * Posts the unread request; its reply arrives in onNext under "FansNoticeNoRead".
     */
    protected void requestNewData() {
        startPost(rvNFansApi);
    }

    @Override
    protected void requestData() {
        // A refresh sends an empty page token to fetch the first page; otherwise the next-page
        // token from the last result continues the list.
        startPost(mListApi.setPageToken(mIsRefresh ? "" : mPage.getNextPageToken()));
    }

    @Override
    public void onNext(BaseResultEntity<String> result,String method) {
        // The base handler runs first for every method, then the cases below handle the requests
        // this fragment posts itself.
        super.onNext(result, method);
        switch (method){
            case "FansNoticeNoRead":
                // Parsed with the same page type as the full list; a non-empty result fills the
                // unread adapter, an empty one falls back to the full list.
                BasePageEntity<MessageFans> entity = (BasePageEntity) stringToEntity(result.getResult(),getType());
                if (entity.getItems().size()>0){
                    rvNFansAdapter.setNewData(entity.getItems());
                    setErrorType(4);
                } else {
                    showAllMessage();
                }
                break;
            case "messageService?method=deleteNotice":
                if (isNewMessage) {
                    // The position stored on the shared delete request picks the row to remove;
                    // once the unread list is empty the fragment switches to the full list.
                    rvNFansAdapter.remove(getDeleteMessageApi().getPosition());
                    if (rvNFansAdapter.getData().size() <= 0){
                        showAllMessage();
                    }
                } else {
                    // In the full list, an empty result after removal sets state 3 and hides the
                    // clear action in the title bar.
                    mAdapter.remove(getDeleteMessageApi().getPosition());
                    if (((MessageFansAdapter)mAdapter).getData().size() <= 0) {
                        setErrorType(3);
                        mHolder.setGone(R.id.navigation_right_title);
                    }
                }
                hideWaitDialog();
                break;
            case "messageService?method=deleteMessage":
                if (isNewMessage) {
                    // Delete-all reply: the current adapter is emptied, then the same empty-list
                    // handling as a single delete follows.
                    rvNFansAdapter.clear();
                    if (rvNFansAdapter.getData().size() <= 0){
                        showAllMessage();
                    }
                } else {
                    mAdapter.clear();
                    if (((MessageFansAdapter)mAdapter).getData().size() <= 0) {
                        setErrorType(3);
                        mHolder.setGone(R.id.navigation_right_title);
                    }
                }
                hideWaitDialog();
                break;
            case "sendFollowUser":
                // The follow flag was already changed on the item before posting, so success only
                // needs redraws; both adapters are notified and only one of them is on screen.
                rvNFansAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
                hideWaitDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void setListData(BasePageEntity<MessageFans> mResult) {
        // After the base class applies the page, the clear action (清空) is shown and bound through
        // fc only when the full list holds items; otherwise it is hidden and state 3 is set.
        super.setListData(mResult);
        if (((MessageFansAdapter)mAdapter).getData().size() > 0) {
            mHolder.setText(R.id.navigation_right_title, "清空");
            fc(R.id.navigation_right_title);
            setErrorType(4);
        } else {
            mHolder.setGone(R.id.navigation_right_title);
            setErrorType(3);
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        switch (method){
            case "FansNoticeNoRead":
                // A failed unread request falls back to the full list, so the screen is not left
                // empty.
                showAllMessage();
                break;
            case "messageService?method=deleteMessage":
            case "messageService?method=deleteNotice":
                // Code 0 shows the server's own message, 513 opens the login screen, and any other
                // code shows a generic try-later toast.
                if (e.getCode() == 0) {
                    ToastUtils.showLongToast(e.getMessage());
                } else if (e.getCode() == 513) {
                    LoginActivity.show(getActivity());
                    ToastUtils.showLongToast("请重新登录！");
                } else {
                    ToastUtils.showLongToast("请稍后再试...");
                }
                hideWaitDialog();
                break;
            case "sendFollowUser":
                if (e.getCode() == 0) {
                    ToastUtils.showLongToast(e.getMessage());
                } else if (e.getCode() == 513) {
                    LoginActivity.show(getActivity());
                    ToastUtils.showLongToast("请重新登录！");
                } else {
                    ToastUtils.showLongToast("请稍后再试...");
                }
                // the follow state was toggled before the request, so revert it on failure
                MessageFans item;
                // getFollowApi still holds the position of the tapped row, since the follow
                // request object is reused.
                if (isNewMessage) {
                    item = rvNFansAdapter.getItem(getFollowApi().getPosition());
                } else {
                    item = mAdapter.getItem(getFollowApi().getPosition());
                }
                item.setIsfollow(item.getIsfollow() == 1 ? 0 : 1);
                hideWaitDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart(String method) {
        // Only the delete and follow requests show the delayed wait dialog; their onNext and
        // onError cases hide it again.
        switch (method){
            case "messageService?method=deleteMessage":
            case "messageService?method=deleteNotice":
            case "sendFollowUser":
                showWaitDialogDelay();
                break;
            default:
                break;
        }
    }

    @Override
    protected void noNetworkError(String method) {
        super.noNetworkError(method);
        // rvNFansApi is null-checked because initData assigns it only after super.initData; a
        // network failure on the unread request falls back to the full list.
        if (rvNFansApi != null && rvNFansApi.isMethod(method)) {
            showAllMessage();
        }
    }

    @Override
    protected MessageFansAdapter getListAdapter() {
        // Adapter for the base class's paged list; each call makes a new instance, distinct from
        // rvNFansAdapter.
        return new MessageFansAdapter(getImageLoader());
    }

    @Override
    protected TypeReference getType() {
        // The anonymous subclass keeps the full generic page type for the JSON parser; onNext
        // reuses it to parse the unread reply.
        return new TypeReference<BasePageEntity<MessageFans>>(){};
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int resId = v.getId();
        switch (resId){
            case R.id.img_error_layout:
            case R.id.empty_layout:
                // A tap on the empty or error layout reloads from the first page only in state 1
                // or 3; other states ignore it.
                if (mEmptyLayout != null && mEmptyLayout.getErrorState() == 1) {
                    setErrorType(2);
                    mIsRefresh = true;
                    requestData();
                } else if (mEmptyLayout != null && mEmptyLayout.getErrorState() == 3) {
                    mIsRefresh = true;
                    setErrorType(2);
                    requestData();
                }
                break;
            case R.id.navigation_right_title:
                // The clear action asks for confirmation; only menu entry 0 posts the delete-all
                // request with message type "2", and the dialog closes either way.
                List<AlertMenu> menus = new ArrayList<>();
                menus.add(new AlertMenu("确定"));
                BottomMenuDialogFragment fragment = BottomMenuDialogFragment.newInstantiate(getFragmentManager());
                fragment.setMessage("您是否确定清空所有消息?")
                        .setOnItemClickListener(menus, (s, i, dialog) -> {
                            switch (i) {
                                case 0:
                                    startPost(new MsgApi("messageService?method=deleteMessage")
                                            .setMessageType("2"));
                                    break;
                            }
                            dialog.dismiss();
                        })
                        .setOnCancelListener(null)
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MessageFans item;
        // The current mode picks the adapter, so a position is always read against the list on
        // screen; onItemClick and onItemLongClick follow the same pattern.
        if (isNewMessage) {
            item = rvNFansAdapter.getItem(position);
        } else {
            item = mAdapter.getItem(position);
        }
        if (item == null) {
            return;
        }
        if (view.getId() == R.id.message_fans_follow) {
            if (isLogin()) {
                // Only unfollowed fans can be followed here, and only when logged in. The flag
                // goes from 0 to 1 before posting, so the row updates at once and onError flips it
                // back. Example: isfollow 0 becomes 1, and the request is sent with isFollow 1 and
                // this row's position.
                if (item.getIsfollow() == 0){
                    item.setIsfollow(item.getIsfollow() == 1 ? 0 : 1);
                    startPost(getFollowApi()
                            .setLaiJieNum(item.getLaijienum())
                            .setIsFollow(item.getIsfollow())
                            .setPosition(position));
                }
            }
        }
    }

    private TweetApi getFollowApi() {
        if (mFollowApi == null) {
            mFollowApi = new TweetApi("sendFollowUser");
        }
        return mFollowApi;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MessageFans item;
        if (isNewMessage) {
            item = rvNFansAdapter.getItem(position);
        } else {
            item = mAdapter.getItem(position);
        }
        // Items without a getuiid are ignored; others open the fan's personal page using the
        // laijie number and authentication type.
        if (item != null && !TextUtils.isEmpty(item.getGetuiid())){
            PersonalHomeActivity.show(mActivity,item.getLaijienum(),item.getAuthenticationtype());
        }

    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        MessageFans item;
        if (isNewMessage) {
            item = rvNFansAdapter.getItem(position);
        } else {
            item = mAdapter.getItem(position);
        }
        // The red delete menu appears only for items with a getuiid; returning true consumes the
        // press, and false lets it pass when no menu is shown.
        if (item != null && !TextUtils.isEmpty(item.getGetuiid())) {
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("删除", Color.parseColor("#de2121")));
            MessageFans fans = item;
            BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                    .setOnItemClickListener(menus, (s, i, dialog) -> {
                        switch (i) {
                            case 0:
                                // The shared delete request carries the notice id, push type "4"
                                // and the row position that onNext uses to remove the row.
                                startPost(getDeleteMessageApi()
                                        .setGetuiId(fans.getGetuiid())
                                        .setPosition(position)
                                        .setPushType("4"));
                                break;
                        }
                        dialog.dismiss();
                    })
                    .setOnCancelListener(null)
                    .show();
            return true;
        }
        return false;
    }

    private MsgApi getDeleteMessageApi() {
        if (deleteMessageApi == null) {
            deleteMessageApi = new MsgApi("messageService?method=deleteNotice");
        }
        return deleteMessageApi;
    }

    private void showAllMessage() {
        // Unsubscribes the pending unread request before switching modes, then hides the unread
        // list and reloads the full list from the first page.
        rvNFansApi.unsubscriber();
        isNewMessage = false;
        rvNFans.setVisibility(View.GONE);
        onRefreshing();
    }

    private void onRefreshing() {
        mIsRefresh = true;
        requestData();
    }

    @Override
    public void setErrorType(int type) {
        // Guarded because initView assigns mEmptyLayout; calls made before that do nothing.
        if (mEmptyLayout != null) {
            mEmptyLayout.setErrorType(type);
        }
    }
}
