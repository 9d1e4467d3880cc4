/*
 * Shows the user's dynamic notifications (likes and comments on posts) as two lists: an unread
 * list in rvMND fed by the "DynamicNoticeNoRead" request, and the inherited paged list in mAdapter
 * fed by "DynamicNotice". isNewMessage records which list is showing, and every click, delete,
 * shield and comment callback uses it to pick the adapter that a position refers to.
 * showAllMessage is the single one-way switch from the unread list to the full list; it is used
 * when the unread result is empty, fails or is emptied, and when the footer is tapped. Requests go
 * out through startPost, and their results come back to onStart, onNext and onError, keyed by
 * method name.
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
import com.belnenia.jdialog.base.JDialogInterface;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.MessageDynamicAdapter;
import com.belnenia.laijie.entity.api.MsgApi;
import com.belnenia.laijie.entity.api.TweetDetailsApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.MessageDynamic;
import com.belnenia.laijie.entity.resulte.TweetComment;
import com.belnenia.laijie.rxbus.rxbean.RxTweetComment;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.DetailsActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.TweetCommentSendActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.base.BaseRecyclerViewFragment;
import com.belnenia.laijie.widget.EmptyLayout;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 消息fragment - 动态界面
 */

public class MessageDynamicFragment extends BaseRecyclerViewFragment<MsgApi, MessageDynamicAdapter, MessageDynamic> implements MessageDynamicAdapter.OnMessageDynamicLabClickListener {

    /**
     * Unread-list RecyclerView, hidden for good once showAllMessage runs.
     */
    private RecyclerView rvMND;
    private MessageDynamicAdapter rvMNDAdapter;
    //是否是未读消息
    private boolean isNewMessage;
    /**
     * Request for unread notices only; showAllMessage unsubscribes it so a late reply can't
     * repopulate the hidden list.
     */
    private MsgApi rvMNDApi;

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
        // Passing null to setOnBackListener sets no back handler for this title bar.
        setOnBackListener(null);
        setTitle("动态");
        rvMND = findView(R.id.message_recycler_view);
        rvMND.setLayoutManager(new LinearLayoutManager(getActivity()));// 先设置layout manager,后设置adapter
        rvMND.setVisibility(View.VISIBLE);
        rvMNDAdapter = new MessageDynamicAdapter(getImageLoader());
        // The unread adapter shares this fragment's item, long-click and child-click handlers with
        // mAdapter, so each handler checks isNewMessage to know which data list the position
        // belongs to.
        rvMND.setAdapter(rvMNDAdapter);
        rvMNDAdapter.setOnItemClickListener(this);
        rvMNDAdapter.setOnItemLongClickListener(this);
        // The child-click wrapper is given this fragment, so a tap on a row's face or reply view
        // reaches onItemChildClick.
        rvMNDAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mEmptyLayout = findView(R.id.error_layout);
        mEmptyLayout.setOnLayoutClickListener(this);
        // The base setup runs after the unread list and empty layout are wired.
        super.initView();
        // Both adapters route comment-label taps to onTweetLabClick, so comments can be copied or
        // deleted in either list.
        rvMNDAdapter.setOnLabClickListener(this);
        mAdapter.setOnLabClickListener(this);
    }

    /**
     * Builds the "view more messages" footer of the unread list; tapping it drops the unread view
     * and loads the full paged list.
     */
    private View getMNDFooterView() {
        View footer = mInflater.inflate(R.layout.view_normal_refresh_footer, null);
        footer.setBackgroundResource(R.color.white);
        // The spinner is hidden so the footer reads as a plain link rather than a loading
        // indicator.
        footer.findViewById(R.id.iv_normal_refresh_footer_chrysanthemum).setVisibility(View.GONE);
        TextView footerText = (TextView) footer.findViewById(R.id.tv_normal_refresh_footer_status);
        footerText.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_blue));
        footerText.setTextSize(16);
        footerText.setText("查看更多消息...");
        footerText.setOnClickListener(new NoDoubleClickListener(v -> {
            // Only the text's listener also cancels a pending comment deletion; the outer footer
            // listener just switches lists.
            delComment.unsubscriber();
            showAllMessage();
        }));
        footer.setOnClickListener(new NoDoubleClickListener(v -> {
            showAllMessage();
        }));
        return footer;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Starts in unread mode; the branch below either keeps it by requesting unread data or
        // leaves it at once through showAllMessage.
        isNewMessage = true;
        // The base class pages through mListApi; requestData sets its page token.
        mListApi = new MsgApi("DynamicNotice");// 传递方法名
        super.initData(savedInstanceState);
        rvMNDAdapter.addFooterView(getMNDFooterView());
        rvMNDApi = new MsgApi("DynamicNoticeNoRead");
        // A stored count above zero means unread notices exist. It is reset to 0 before the
        // request, so the next entry loads the full list directly unless the count is raised
        // again.
        if (SPUtil.getInt("message.tweet.num", 0) > 0) {
            SPUtil.putInt("message.tweet.num", 0);
            requestNewData();
        } else {
            showAllMessage();
        }
        // Created once and reused; onTweetLabClick stores the comment's row and index on it for
        // the "deleteComment" reply.
        delComment = new TweetDetailsApi("deleteComment");
    }

    /**
     * 请求未读消息
     */
    protected void requestNewData() {
        startPost(rvMNDApi);
    }

    @Override
    protected void requestData() {
        // A refresh sends an empty token to get the first page; otherwise the next-page token of
        // the last loaded page continues the list.
        startPost(mListApi.setPageToken(mIsRefresh ? "" : (mPage.getNextPageToken())));
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        switch (method) {
            case "DynamicNoticeNoRead":
                // The unread reply has the same page shape as the full list, so the TypeReference
                // from getType parses it too.
                BasePageEntity<MessageDynamic> entity = (BasePageEntity) stringToEntity(result.getResult(), getType());
                if (entity.getItems().size() > 0) {
                    rvMNDAdapter.setNewData(entity.getItems());
                    // Uses the same empty-layout state as setListData uses for a non-empty list.
                    setErrorType(4);
                } else {
                    // No unread items: fall back to the full list instead of showing an empty
                    // unread view.
                    showAllMessage();
                }
                break;
            case "messageService?method=deleteNotice":
                if (isNewMessage) {
                    // Deletes the row whose position was stored on the shared delete request in
                    // onItemLongClick. If the list changed while the request was running, that
                    // position may now point to another row.
                    rvMNDAdapter.remove(getDeleteMessageApi().getPosition());
                    // Deleting the last unread row switches to the full list.
                    if (rvMNDAdapter.getData().size() <= 0)
                        showAllMessage();
                } else {
                    mAdapter.remove(getDeleteMessageApi().getPosition());
                    if (mAdapter.getData().size() <= 0) {
                        // Empty full list: uses the same empty-layout state as setListData and
                        // hides the "清空" (clear) action.
                        setErrorType(3);
                        mHolder.setGone(R.id.navigation_right_title);
                    }
                }
                hideWaitDialog();
                break;
            case "messageService?method=deleteMessage":
                if (isNewMessage) {
                    // Clearing all notices empties whichever list is showing; an emptied unread
                    // list falls back to the full list.
                    rvMNDAdapter.clear();
                    if (rvMNDAdapter.getData().size() <= 0) {
                        showAllMessage();
                    }
                } else {
                    mAdapter.clear();
                    if (mAdapter.getData().size() <= 0) {
                        setErrorType(3);
                        mHolder.setGone(R.id.navigation_right_title);
                    }
                }
                hideWaitDialog();
                break;
            case "messageService?method=setMessageShield":
                // The success text follows the shieldtype that was sent: "1" means shielded, and
                // anything else, including empty, means unshielded.
                boolean isShield = !TextUtils.isEmpty(getShieldMessageApi().getShieldtype()) && getShieldMessageApi().getShieldtype().equals("1");
                if (isShield) {
                    ToastUtils.showLongToast("屏蔽成功");
                } else {
                    ToastUtils.showLongToast("解除屏蔽成功");
                }
                // The same dynamic can appear in both lists, so shield state is updated by
                // dynamicid in both adapters, not only at the clicked position.
                for (int j = 0; j < rvMNDAdapter.getData().size(); j++) {
                    MessageDynamic item = rvMNDAdapter.getData().get(j);
                    if (item.getDynamicid().equals(getShieldMessageApi().getDynamicid())) {
                        item.setShieldtype(isShield ? "1" : "0");
                    }
                }
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    MessageDynamic item = mAdapter.getData().get(i);
                    if (item.getDynamicid().equals(getShieldMessageApi().getDynamicid())) {
                        item.setShieldtype(isShield ? "1" : "0");
                    }
                }
                rvMNDAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
                hideWaitDialog();
                break;
            case "deleteComment":
                KLog.json(result.getResult());
                if (isNewMessage) {
                    KLog.w("未读消息。。。。。。。。。。");
                    // Removes the comment at labPosition from the row at position, both stored by
                    // onTweetLabClick. Row and comment indices are assumed unchanged since the
                    // request started.
                    rvMNDAdapter.getItem(delComment.getPosition()).getComments().remove(delComment.getLabPosition());
                    rvMNDAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.getItem(delComment.getPosition()).getComments().remove(delComment.getLabPosition());
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void setListData(BasePageEntity<MessageDynamic> mResult) {
        // The "清空" title action is shown only while the full list has items.
        super.setListData(mResult);
        if (mAdapter.getData().size() > 0) {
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
        KLog.e(e.getCode() + e.getMessage());
        switch (method) {
            // An unread-request failure is not shown as an error; the full list is loaded instead.
            case "DynamicNoticeNoRead":
                showAllMessage();
                break;
            case "messageService?method=deleteNotice":
            case "messageService?method=deleteMessage":
            case "messageService?method=setMessageShield":
                // For the three mutating requests, code 0 shows the server's message, 513 sends
                // the user to login, and other codes show a generic retry toast. The wait dialog
                // opened in onStart is closed on every path.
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
        }
    }

    @Override
    public void onStart(String method) {
        // Only the three mutating requests open the delayed wait dialog; list loads do not.
        switch (method) {
            case "messageService?method=deleteNotice":
            case "messageService?method=deleteMessage":
            case "messageService?method=setMessageShield":
                showWaitDialogDelay();
                break;
        }
    }

    @Override
    protected void noNetworkError(String method) {
        super.noNetworkError(method);
        // Losing the network during the unread request falls back to the full list. The wait
        // dialog is closed for any method, since a mutation may have opened it.
        if (rvMNDApi != null && rvMNDApi.isMethod(method)) {
            showAllMessage();
        }
        hideWaitDialog();
    }

    @Override
    protected MessageDynamicAdapter getListAdapter() {
        return new MessageDynamicAdapter(getImageLoader());
    }

    @Override
    protected TypeReference getType() {
        // Anonymous subclass so fastjson keeps the generic type BasePageEntity<MessageDynamic>
        // when parsing.
        return new TypeReference<BasePageEntity<MessageDynamic>>() {
        };
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.empty_layout:
            case R.id.img_error_layout:
                // Tapping the empty layout retries only in error states 1 and 3: it sets state 2
                // and refreshes from the first page.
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
                List<AlertMenu> menus = new ArrayList<>();
                menus.add(new AlertMenu("确定"));
                BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                        .setMessage("您是否确定清空所有消息")
                        .setOnItemClickListener(menus, new JDialogInterface.OnItemClickListener() {
                            @Override
                            public void onItemClick(String itemString, int position, JDialogInterface dialog) {
                                // Clears all notices with messageType "1"; the reply is handled in
                                // onNext under "deleteMessage".
                                startPost(new MsgApi("messageService?method=deleteMessage").setMessageType("1"));
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(null)
                        .show();
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        MessageDynamic item;
        // The position belongs to whichever list is showing.
        if (isNewMessage) {
            item = rvMNDAdapter.getItem(position);
        } else {
            item = mAdapter.getItem(position);
        }
        if (item != null) {
            int resId = view.getId();
            switch (resId) {
                case R.id.user_face:
                    PersonalHomeActivity.show(getActivity(), item.getLaijienum(), item.getAuthenticationtype());
                    break;
                case R.id.message_callback:
                    // The position is passed to the comment screen and comes back in the
                    // COMMENT_SEND_SUCCESS event, so commentSendSuccess can find this row.
                    TweetCommentSendActivity.show(mActivity, item.getDynamicid(), item.getReplyid(), item.getNickname(), position);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MessageDynamic item;
        if (isNewMessage) {
            item = rvMNDAdapter.getItem(position);
        } else {
            item = mAdapter.getItem(position);
        }
        if (item != null) {
            // Comment type 4 opens the topic-review detail screen; other items open the post's
            // comments when they have a dynamic id.
            if (item.getCommenttype() == 4) { // 审核话题
                DetailsActivity.showMessageTopic(getActivity(), 6, item.getDynamicid(), item.getGetuiid());
            } else if (!TextUtils.isEmpty(item.getDynamicid())) {
                TweetDetailsActivity.showLocComments(mActivity, item.getDynamicid());
            }
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        MessageDynamic item;
        if (isNewMessage) {
            item = rvMNDAdapter.getItem(position);
        } else {
            item = mAdapter.getItem(position);
        }
        // The menu needs a getuiid, because deletion sends it. Without one the long press is not
        // consumed.
        if (item != null && !TextUtils.isEmpty(item.getGetuiid())) {
            List<AlertMenu> menus = new ArrayList<>();
            if (item.isShieldtype()) {
                menus.add(new AlertMenu("解除屏蔽").setType(0));
            } else {
                menus.add(new AlertMenu("屏蔽").setType(0));
            }
            // Report appears only for items that are neither deleted nor likes. Menu actions are
            // chosen by each AlertMenu's type, not by its index, so a missing report entry doesn't
            // shift delete to another action.
            if (!item.isDelete() && !item.isLike()) {
                menus.add(new AlertMenu("举报").setType(1));
            }
            menus.add(new AlertMenu("删除", Color.parseColor("#de2121")).setType(2));
            MessageDynamic dynamic = item;
            BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                    .setOnItemClickListener(menus, (itemString, position1, dialog) -> {
                        AlertMenu am = menus.get(position1);
                        switch (am.getType()) {
                            case 0: // 屏蔽 解除屏蔽
                                // Unshielding is sent at once; shielding first asks for
                                // confirmation in a second menu.
                                if (dynamic.isShieldtype()) {
                                    startPost(getShieldMessageApi().setPosition(position).setDynamicid(dynamic.getDynamicid()).setShieldtype("0"));
                                } else {
                                    List<AlertMenu> menus1 = new ArrayList<>();
                                    menus1.add(new AlertMenu("确认屏蔽", Color.parseColor("#de2121")));
                                    BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                                            .setMessage("这条动态的点赞、评论将不再通知，仍可在消息列表中查看。")
                                            .setOnItemClickListener(menus1, new JDialogInterface.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(String itemString, int i, JDialogInterface jDialogInterface) {
                                                    startPost(getShieldMessageApi().setPosition(position).setDynamicid(dynamic.getDynamicid()).setShieldtype("1"));
                                                    jDialogInterface.dismiss();
                                                }
                                            })
                                            .setOnCancelListener(null)
                                            .show();
                                }
                                break;
                            case 1: // 举报
                                BrowserActivity.show(getContext(), BaseURL.getReportUrl(2, dynamic.getReplyid()));
                                break;
                            case 2: // 删除
                                // Comment types 3 and 4 are sent with push type "1", all others
                                // with "3". The position stored here is what onNext removes on
                                // success.
                                startPost(getDeleteMessageApi().setGetuiId(dynamic.getGetuiid()).setPosition(position).setPushType(dynamic.getCommenttype() == 3 || dynamic.getCommenttype() == 4 ? "1" : "3"));
                                break;
                        }
                        dialog.dismiss();
                    }).setOnCancelListener(null).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Created lazily and reused, so the position and ids set before a request are still on it when
     * onNext or onError handles that request.
     */
    private MsgApi deleteMessageApi;

    private MsgApi getDeleteMessageApi() {
        if (deleteMessageApi == null) {
            deleteMessageApi = new MsgApi("messageService?method=deleteNotice");
        }
        return deleteMessageApi;
    }

    private MsgApi shieldMessageApi;

    /**
     * Same lazy reuse as the delete request: onNext reads back the sent dynamicid and shieldtype
     * to update the lists and pick the toast.
     */
    private MsgApi getShieldMessageApi() {
        if (shieldMessageApi == null) {
            shieldMessageApi = new MsgApi("messageService?method=setMessageShield");
        }
        return shieldMessageApi;
    }

    /**
     * Switches for good to the full list: it cancels the unread request, flips isNewMessage, hides
     * the unread view and reloads from page one.
     */
    private void showAllMessage() {
        rvMNDApi.unsubscriber();
        isNewMessage = false;
        rvMND.setVisibility(View.GONE);
        onRefreshing();
    }

    private void onRefreshing() {
        mIsRefresh = true;
        requestData();
    }

    @Override
    public void setErrorType(int type) {
        // Null guard, because requests can call back before or without an empty layout.
        if (mEmptyLayout != null) {
            mEmptyLayout.setErrorType(type);
        }
    }

    /**
     * Receives comments posted from TweetCommentSendActivity, using the row position that
     * onItemChildClick passed to it.
     */
    @Subscriber(tag = "COMMENT_SEND_SUCCESS")
    public void commentSendSuccess(RxTweetComment rxTweetComment) {
        KLog.w(rxTweetComment.toString());
        if (isNewMessage) {
            KLog.w("未读消息。。。。。。。。。。");
            MessageDynamic item = rvMNDAdapter.getItem(rxTweetComment.getPosition());
            if (item != null) {
                // The dynamic id is checked so the comment is not added to a different row if the
                // list changed while the comment screen was open.
                if (item.getDynamicid().equals(rxTweetComment.getTweetId())) {
                    ArrayList<TweetComment> comments = rvMNDAdapter.getItem(rxTweetComment.getPosition()).getComments();
                    // The new comment is built locally from the event and added at the end, so the
                    // row updates without reloading.
                    comments.add(comments.size(), new TweetComment().setContent(rxTweetComment.getContent()).setReplyid(rxTweetComment.getReplyId()).setReplyusername(rxTweetComment.getReplyusername()));
                    item.setComments(comments);
                    rvMNDAdapter.notifyDataSetChanged();
                }
            }

        } else {
            // Same update applied to the full list.
            MessageDynamic item = mAdapter.getItem(rxTweetComment.getPosition());
            if (item != null) {
                if (item.getDynamicid().equals(rxTweetComment.getTweetId())) {
                    ArrayList<TweetComment> comments = mAdapter.getItem(rxTweetComment.getPosition()).getComments();
                    comments.add(comments.size(), new TweetComment().setContent(rxTweetComment.getContent()).setReplyid(rxTweetComment.getReplyId()).setReplyusername(rxTweetComment.getReplyusername()));
                    item.setComments(comments);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart so comment events are received while the fragment is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onTweetLabClick(final int position, final int labPosition) {
        KLog.w("onTweetLabClick===================================================");
        List<AlertMenu> menus = new ArrayList<>();
        menus.add(new AlertMenu("复制"));
        menus.add(new AlertMenu("删除", Color.parseColor("#de2121")));
        // The menu index decides the action: 0 copies the comment text, 1 deletes it.
        BottomMenuDialogFragment.newInstantiate(getChildFragmentManager())
                .setOnItemClickListener(menus, (s, i, dialog) -> {
                    MessageDynamic tweet;
                    if (isNewMessage) {
                        KLog.w("未读消息。。。。。。。。。。");
                        tweet = rvMNDAdapter.getItem(position);
                    } else {
                        tweet = mAdapter.getItem(position);
                    }
                    if (tweet != null) {
                        // The list is picked when a menu item is chosen, not when the label was
                        // tapped.
                        TweetComment comment = tweet.getComments().get(labPosition);
                        if (comment != null) {
                            switch (i) {
                                case 0: // 复制
                                    TDevice.copyTextToBoard(comment.getContent());
                                    break;
                                case 1: // 删除
                                    KLog.w("comment.getReplyid() = " + comment.getReplyid());
                                    // Row and comment index are stored on the shared request, so
                                    // the "deleteComment" reply removes that comment from the list
                                    // showing at that time.
                                    delComment.setReplyid(comment.getReplyid()).setPosition(position).setLabPosition(labPosition);
                                    startPost(delComment, true);
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }
                }).setOnCancelListener(null).show();
    }

    /**
     * Assigned in initData; used by onTweetLabClick, onNext and the footer.
     */
    private TweetDetailsApi delComment;
}
