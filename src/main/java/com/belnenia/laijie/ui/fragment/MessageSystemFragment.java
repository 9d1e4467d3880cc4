/*
 * Shows one of three message lists, chosen by the integer mType (3, 4 or 5). Types 3 and 4 fetch
 * new items from the server on refresh, store them through MessageSystemDao, and then page through
 * that local table. Type 5 pages straight from the server using page tokens. Server replies return
 * through onNext and onError, keyed by the endpoint string each MsgApi was built with. User
 * actions clear the list, delete single items, or open pages, and an EventBus value posted under
 * tag "1007" is held until the next onResume, which then offers an appeal dialog.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.MessageSystemAdapter;
import com.belnenia.laijie.entity.api.LoanProductApi;
import com.belnenia.laijie.entity.api.MsgApi;
import com.belnenia.laijie.entity.api.UserInfoApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.MessageSystem;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoanProductsActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.SettingDetailActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.base.BaseRecyclerViewFragment;
import com.belnenia.laijie.utils.ormlite.MessageSystemDao;
import com.tendcloud.tenddata.TCAgent;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MessageSystemFragment extends BaseRecyclerViewFragment<MsgApi, MessageSystemAdapter, MessageSystem> {

    /**
     * Selects the list variant. Only 3, 4 and 5 are handled. With any other value mListApi is
     * never set and getListAdapter returns null.
     */
    private int mType = 0;
    private MsgApi deleteMessageApi;
    private UserInfoApi saveAppealApi;
    private MessageSystemDao messageDao;
    /**
     * Page index passed to messageDao.getMessageSystemData for load-more. Each refresh reads page
     * 0 and then sets this to 1, and each load-more reads this page and adds one. For example,
     * after a refresh the first scroll reads page 1 and leaves the token at 2.
     */
    private long mDatabaseNextToken = 0;
    /**
     * Last value received from updateUserInfo. "1" or "2" makes onResume show the appeal dialog,
     * which then resets it to "0".
     */
    private String frozenstats = "0";
    /**
     * These reminder views are looked up only for type 3, so setRemind and setRemindGone touch
     * them only when mType == 3.
     */
    private LinearLayout topViwe;
    private TextView remindContent;
    private TextView remindBtn;
    private LinearLayout bottomView;
    private TextView remindLeft;

    /**
     * mType is set on the instance, not in fragment arguments, so it survives recreation only
     * through the onSaveInstanceState and onActivityCreated pair below.
     */
    public static MessageSystemFragment instantiate(int type) {
        MessageSystemFragment messageSystemFragment = new MessageSystemFragment();
        messageSystemFragment.mType= type;
        return messageSystemFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here because a fragment recreated by the system gets a fresh instance where mType
        // is back to 0.
        outState.putInt("mType", mType);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the type after recreation. If reading the saved value throws, the host activity
        // is finished instead.
        if (savedInstanceState != null) {
            try {
                mType = savedInstanceState.getInt("mType");
            } catch (Exception e) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_base_recycler_view;
    }

    @Override
    protected boolean isNeedEmptyView() {
        // Type 3 turns off the base empty view because it shows its own reminder views when empty
        // (see setRemind).
        return mType == 3 ? false : super.isNeedEmptyView();
    }

    @Override
    protected void initView() {
        // Registration lets updateUserInfo receive "1007" events. onDestroy undoes it.
        EventBus.getDefault().register(this);
        setOnBackListener(null);
        super.initView();
        if (mType == 3) {
            setTitle("平台推荐");
            // The endpoint string also serves as the method key that onNext, onError and
            // noNetworkError switch on.
            mListApi = new MsgApi("messageService?method=getRecommendMessage");
            // Only types 3 and 4 create the DAO, so every DAO call in this class sits behind a
            // type 3 or 4 check.
            messageDao = new MessageSystemDao(getActivity());
            topViwe = findView(R.id.remind_top_view);
            remindContent = findView(R.id.remind_text);
            remindBtn = findView(R.id.remind_go);
            bottomView = findView(R.id.remind_bottom_view);
            remindLeft = findView(R.id.remind_left);
        } else if (mType == 4) {
            setTitle("活动小助手");
            mListApi = new MsgApi("messageService?method=getActivityMessage");
            messageDao = new MessageSystemDao(getActivity());
        }  else if (mType == 5) {
            setTitle("来借小助手");
            mListApi = new MsgApi("messageService?method=getAssistantMessage");
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        saveAppealApi = new UserInfoApi("saveAppeal");
        // Starts the first load as a refresh.
        onRefreshing();
    }

    @Override
    protected void requestData() {
        // For types 3 and 4, a refresh asks the server while sending the time saved from the
        // previous reply, and load-more reads the local table instead. Category "1" belongs to
        // type 3 and "2" to type 4.
        if (mType == 3) {
            if (mIsRefresh){
                // Empty page token asks for the first page. The refresh date comes from the value
                // onNext stored under "message.system.time".
                startPost(mListApi.setPageToken("")
                        .setRefreshDate(SPUtil.getString("sp_msg_loan_action", "message.system.time", "")));
            }else{
                List<MessageSystem> messageSystems = messageDao.getMessageSystemData(mDatabaseNextToken, "1");
                setDatabaseListData(messageSystems, 3);
            }
        } else if (mType == 4) {
            if(mIsRefresh){
                startPost(mListApi.setPageToken("")
                        .setRefreshDate(SPUtil.getString("sp_msg_loan_action", "message.action.time", "")));
            }else{
                List<MessageSystem> messageSystems = messageDao.getMessageSystemData(mDatabaseNextToken, "2");
                setDatabaseListData(messageSystems, 4);
            }
        } else if (mType == 5) {
            // Type 5 has no local cache: a refresh sends an empty token, and later pages use the
            // token onNext copied into mPage.
            startPost(mListApi.setPageToken(mIsRefresh ? "" : mPage.getNextPageToken()));
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        // Routes each reply by the endpoint string it was requested with. List replies go to the
        // database or list setters, and delete replies update the adapter and close the wait
        // dialog opened in onStart.
        switch (method) {
            case "messageService?method=getRecommendMessage":
                //平台推荐
                SPUtil.putString("sp_msg_loan_action", "message.system.time", result.getTime());
                // getType supplies the generic type so the JSON parses as a page of MessageSystem.
                // The raw cast follows from that.
                BasePageEntity<MessageSystem> mResultLoan = (BasePageEntity) stringToEntity(result.getResult(), getType());
                setDatabaseListData(mResultLoan.getItems(), 3);
                break;
            case "messageService?method=getActivityMessage":
                SPUtil.putString("sp_msg_loan_action", "message.action.time", result.getTime());
                BasePageEntity<MessageSystem> mResultNews = (BasePageEntity) stringToEntity(result.getResult(), getType());
                setDatabaseListData(mResultNews.getItems(), 4);
                break;
            case "messageService?method=getAssistantMessage":
                BasePageEntity<MessageSystem> mResult = (BasePageEntity) stringToEntity(result.getResult(), getType());
                // Copying the paging fields into mPage is what lets the next type 5 requestData
                // continue from the right token.
                mPage.setInfoSize(mResult.getInfoSize());
                mPage.setPageSize(mResult.getPageSize());
                mPage.setNextPageToken(mResult.getNextPageToken());
                setListData(mResult);
                break;
            case "messageService?method=deleteNotice":
                // The position was stored on the shared delete API object when onItemLongClick
                // built the request, so this removes the row that was long-pressed.
                mAdapter.remove(getDeleteMessageApi().getPosition());
                if (mAdapter.getData().size() <= 0) {
                    setErrorType(3);
                    mHolder.setGone(R.id.navigation_right_title);
                }
                // Closes the dialog shown by onStart for delete calls.
                hideWaitDialog();
                break;
            case "messageService?method=deleteMessage":
                mAdapter.clear();
                if (mAdapter.getData().size() <= 0) {
                    setErrorType(3);
                    mHolder.setGone(R.id.navigation_right_title);
                }
                hideWaitDialog();
                break;
            case "saveAppeal":
                ToastUtils.showShortToast("您的申诉已提交成功");
                break;
            default:
                break;
        }
    }

    /**
     * On refresh, merges the fetched items into the local table and then shows page 0 of that
     * category read back from the table. On load-more, appends the page already read from the
     * table. Afterwards it sets load-more state, the clear button, the empty flags in
     * SharedPreferences and the type 3 reminder.
     */
    protected void setDatabaseListData(List<MessageSystem> messageSystems, int methodType) {
        if (mIsRefresh) {
            mDatabaseNextToken = 1;
            // Inserting before reading back means the shown list holds both the new server items
            // and previously cached ones.
            messageDao.insert(messageSystems);
            // messageSystems is reassigned here, so the size check below uses the database page,
            // not the server count.
            mAdapter.setNewData(messageSystems = messageDao.getMessageSystemData(0, methodType == 3 ? "1" : "2"));
            if (mAdapter.getData().size() <= 0) {
                setErrorType(3);
            }
            // Ends the refresh animation (endRefreshing(300)).
            endRefreshing(300);
        } else {
            mDatabaseNextToken = mDatabaseNextToken + 1;
            mAdapter.addData(messageSystems);
            mAdapter.loadMoreComplete();
        }
        // A page shorter than 20 rows is taken as the last one. For example, 7 rows end load-more,
        // while exactly 20 rows keep it on.
        if (messageSystems.size() < 20) {
            mAdapter.loadMoreEnd();
        } else {
            mAdapter.setEnableLoadMore(true);
        }
        if (mAdapter.getData().size() > 0) {
            // The right title becomes the clear button only while rows exist, and fc registers it
            // for clicks handled in onClick.
            mHolder.setText(R.id.navigation_right_title, "清空");
            fc(R.id.navigation_right_title);
            if (methodType == 3) {
                // These flags record, under "sp_msg_loan_action", whether the type 3 or type 4
                // list is empty. Here they are set to false because rows exist.
                SPUtil.putBoolean("sp_msg_loan_action", "msgLoanIsNull", false);
            } else if (methodType == 4) {
                SPUtil.putBoolean("sp_msg_loan_action", "msgActionIsNull", false);
            }
            setRemindGone();
        } else {
            mHolder.setGone(R.id.navigation_right_title);
            if(methodType == 3){
                // Only type 3 has reminder views to show when empty.
                setRemind();
            }
        }
    }

    @Override
    protected void setListData(BasePageEntity<MessageSystem> mResult) {
        super.setListData(mResult);
        if (mAdapter.getData().size() > 0) {
            mHolder.setText(R.id.navigation_right_title, "清空");
            fc(R.id.navigation_right_title);
        } else {
            mHolder.setGone(R.id.navigation_right_title);
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        switch (method) {
            case "messageService?method=deleteNotice":
            case "messageService?method=deleteMessage":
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
            case "saveAppeal":
                if(e.getCode() == 0){
                    ToastUtils.showShortToast(e.getDisplayMessage());
                }else if(e.getCode() == 513){
                    // For a failed appeal, code 513 defers to the base isLogin check.
                    isLogin();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart(String method) {
        switch (method) {
            case "messageService?method=deleteNotice":
            case "messageService?method=deleteMessage":
                showWaitDialogDelay();
                break;
            default:
                break;
        }
    }

    @Override
    protected void noNetworkError(String method) {
        super.noNetworkError(method);
        switch (method) {
            case "messageService?method=getRecommendMessage":
            case "messageService?method=getActivityMessage":
                mDatabaseNextToken = 1;
                mAdapter.setNewData(messageDao.getMessageSystemData(0, method.equals("messageService?method=getRecommendMessage") ? "1" : "2"));
                break;
            default:
                break;
        }
    }

    @Override
    protected MessageSystemAdapter getListAdapter() {
        if (mType == 3) {
            return new MessageSystemAdapter(R.layout.adapter_message_loan, getImageLoader());
        } else if (mType == 4) {
            return new MessageSystemAdapter(R.layout.adapter_message_news, getImageLoader());
        } else if (mType == 5) {
            return new MessageSystemAdapter(R.layout.adapter_message_laijie, getImageLoader());
        }
        return null;
    }

    @Override
    protected TypeReference getType() {
        return new TypeReference<BasePageEntity<MessageSystem>>() {
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The clear button asks for confirmation first. Types 3 and 4 wipe their local
            // category and update the UI only if delAll succeeds. Type 5 asks the server, and its
            // list is cleared in onNext.
            case R.id.navigation_right_title:
                List<AlertMenu> menus = new ArrayList<>();
                menus.add(new AlertMenu("确定"));
                BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                        .setMessage("您是否确定清空所有消息")
                        .setOnItemClickListener(menus, (s, i, dialog) -> {
                            if (mType == 3) {
                                if (messageDao.delAll("1")) {
                                    mAdapter.clear();
                                    mHolder.setGone(R.id.navigation_right_title);
                                    setErrorType(3);
                                    // Marks the type 3 list as empty and brings back the reminder
                                    // views.
                                    SPUtil.putBoolean("sp_msg_loan_action", "msgLoanIsNull", true);
                                    setRemind();
                                }
                            } else if (mType == 4) {
                                if (messageDao.delAll("2")) {
                                    mAdapter.clear();
                                    mHolder.setGone(R.id.navigation_right_title);
                                    setErrorType(3);
                                    SPUtil.putBoolean("sp_msg_loan_action", "msgActionIsNull", true);
                                }
                            } else if (mType == 5) {
                                // Message type "3" is what this request sends for the type 5 list.
                                startPost(new MsgApi("messageService?method=deleteMessage").setMessageType("3"));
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
        MessageSystem item = (MessageSystem) mAdapter.getItem(position);
        if (item == null) {
            return;
        }
        if(mType == 3){
            if(view.getId() == R.id.loan_icon){

            }
        }else if(mType == 4){

        }else if(mType == 5){
            if(item.getMessageflag().equals("1")){
                // Flag "1" opens the profile by laijienum, whichever child view was clicked.
                PersonalHomeActivity.show(getActivity(), item.getLaijienum());
            }else{
                if(view.getId() == R.id.helper_user_view || view.getId() == R.id.helper_user_head){
                    // For type "10", buttonname holds a User as JSON, which is parsed to get the
                    // account and authentication type.
                    if(item.getMessagetype().equals("10")){
                        User user = JSON.parseObject(item.getButtonname(), User.class);
                        PersonalHomeActivity.show(getActivity(), user.getAccount(), user.getAuthenticationtype());
                    }
                }else if(view.getId() == R.id.helper_action_content) {
                    // Types "7", "8" and "9" open settings detail pages 3, 2 and 1 respectively.
                    if (item.getMessagetype().equals("7")) {
                        SettingDetailActivity.show(getActivity(), 3);
                    } else if (item.getMessagetype().equals("8")) {
                        SettingDetailActivity.show(getActivity(), 2);
                    } else if (item.getMessagetype().equals("9")) {
                        SettingDetailActivity.show(getActivity(), 1);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MessageSystem item = (MessageSystem) mAdapter.getItem(position);
        if (item == null) {
            return;
        }
        if (mType == 3 || mType == 4) {
            // Operations 1 and 3 require login. They mark the message read, post an apply record,
            // log an analytics event and open the browser. Type 3 also posts a browse record.
            if (item.getOperation() == 1 ||  item.getOperation() == 3) {
                if (isLogin()) {
                    // The in-memory item is changed only if the database update succeeded, so the
                    // row and the table stay in step.
                    if(messageDao.setReader(item.getGetuiid())){
                        item.setIsReader("1");
                        mAdapter.notifyDataSetChanged();
                    }
                    startPost(new LoanProductApi("platformService?method=platformApplySave")
                            .setPlatformId(item.getPlatformid()));
                    TCAgent.onEvent(getActivity().getApplicationContext(),item.getPlatformid(), "online_application_android");
                    if(mType == 3){
                        startPost(new LoanProductApi("socialService?method=setBrowseRecord")
                                .setPlatformId(item.getPlatformid()));
                    }
                    // The URL gets a prefix: type 3 with applyurl "x" gives "laijief:x", and type
                    // 4 with interfacelink "y" gives "laijie:y". The last argument is "1" for type
                    // 3 and "0" for type 4.
                    BrowserActivity.show(getActivity(), mType == 3 ? String.format("laijief:%s", item.getApplyurl()) : String.format("laijie:%s", item.getInterfacelink()), item.getTimebegin(), item.getTimeend(), item.getPlatformid(), mType == 3 ? "1" : "0");
                }
            } else if (item.getOperation() == 2) {
                // Operation 2 marks the message read and opens interfacelink as-is, without a
                // login check.
                if(messageDao.setReader(item.getGetuiid())){
                    item.setIsReader("1");
                    mAdapter.notifyDataSetChanged();
                }
                BrowserActivity.show(getActivity(), item.getInterfacelink());
            }
        } else if(mType == 5){
            if(!item.getMessagetype().equals("0")){
                if(item.getMessagetype().equals("1")){
                    TweetDetailsActivity.showDynamicDetails(getActivity(), item.getUuid());
                }else if(item.getMessagetype().equals("2")){
                    TweetDetailsActivity.showTopicDetails(getActivity(), item.getUuid());
                }else if(item.getMessagetype().equals("3")){
                    BrowserActivity.show(getActivity(), BaseURL.getAppealUrl());
                }else if(item.getMessagetype().equals("4")){
                }else if(item.getMessagetype().equals("5")){
                    // Type "5" wraps messageurl with BaseURL.vip, while type "6" opens it
                    // directly.
                    BrowserActivity.show(getActivity(), BaseURL.vip(item.getMessageurl()));
                }else if(item.getMessagetype().equals("6")){
                    BrowserActivity.show(getActivity(), item.getMessageurl());
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        MessageSystem item = (MessageSystem) mAdapter.getItem(position);
        if (item == null) {
            return false;
        }
        List<AlertMenu> menus = new ArrayList<>();
        menus.add(new AlertMenu("删除", Color.parseColor("#de2121")));
        if(mType == 3){
            BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                    .setOnItemClickListener(menus, (s, i, dialog) -> {
                        switch (i){
                            case 0:
                                // The row leaves the adapter only if the database delete
                                // succeeded. An emptied list sets the type's empty flag and, for
                                // type 3, shows the reminder.
                                if(messageDao.deleteById(item.getGetuiid())){
                                    mAdapter.remove(position);
                                    if (mAdapter.getData().size() <= 0) {
                                        setErrorType(3);
                                        mHolder.setGone(R.id.navigation_right_title);
                                        SPUtil.putBoolean("sp_msg_loan_action", "msgLoanIsNull", true);
                                        setRemind();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    })
                    .setOnCancelListener(null)
                    .show();
        }else if(mType == 4){
            BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                    .setOnItemClickListener(menus, (s, i, dialog) -> {
                        switch (i){
                            case 0:
                                if(messageDao.deleteById(item.getGetuiid())){
                                    mAdapter.remove(position);
                                    if (mAdapter.getData().size() <= 0) {
                                        setErrorType(3);
                                        mHolder.setGone(R.id.navigation_right_title);
                                        SPUtil.putBoolean("sp_msg_loan_action", "msgActionIsNull", true);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    })
                    .setOnCancelListener(null)
                    .show();
        }else if(mType == 5){
            BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                    .setOnItemClickListener(menus, (s, i, dialog) -> {
                        switch (i){
                            case 0:
                                // Type 5 deletes on the server. The message id, position and push
                                // type "2" go on the shared API object, and onNext later reads the
                                // position back.
                                startPost(getDeleteMessageApi().setGetuiId(item.getMessageid()).setPosition(position).setPushType("2"));
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    })
                    .setOnCancelListener(null)
                    .show();
        }
        return true;
    }

    /**
     * Lazily creates one shared instance, so the position read in onNext is always the one from
     * the most recent delete request.
     */
    private MsgApi getDeleteMessageApi() {
        if (deleteMessageApi == null) {
            deleteMessageApi = new MsgApi("messageService?method=deleteNotice");
        }
        return deleteMessageApi;
    }

    private void onRefreshing(){
        // The flag must be set before requestData, which branches on it to choose a server fetch
        // over a local page.
        mIsRefresh = true;
        requestData();
        setErrorType(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the DAO and undoes the EventBus registration made in initView.
        messageDao = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the empty-state prompt for type 3. Both the button and the bottom text open
     * LoanProductsActivity with 0, and the text takes focus with an empty click listener.
     */
    private void setRemind(){
        if(mType == 3){
            KLog.w("设置无数据提醒");
            topViwe.setVisibility(View.VISIBLE);
            remindContent.setText("暂无贷款平台推荐，可前往贷款指南进行查看。");
            remindContent.setFocusable(true);
            remindContent.setFocusableInTouchMode(true);
            remindContent.requestFocus();
            remindContent.requestFocusFromTouch();
            remindContent.setOnClickListener(v -> {});
            remindBtn.setText("前往");
            remindBtn.setOnClickListener(v -> LoanProductsActivity.show(getActivity(), 0));
            bottomView.setVisibility(View.VISIBLE);
            remindLeft.setText("前往贷款平台");
            remindLeft.setOnClickListener(v -> LoanProductsActivity.show(getActivity(), 0));
        }
    }

    private void setRemindGone(){
        if(mType == 3){
            topViwe.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus calls this for String posts tagged "1007". The value is only stored and is acted on
     * in onResume.
     */
    @Subscriber(tag = "1007")
    public void updateUserInfo(String frozenstats) {
        KLog.w("frozenstats = " + frozenstats);
        this.frozenstats = frozenstats;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values "1" and "2" show the dialog, and the message text uses one word for "2" and
        // another for "1". Choosing index 1 posts saveAppeal, while index 0 just dismisses.
        if(frozenstats.equals("1") || frozenstats.equals("2")){
            List<AlertMenu> menus = new ArrayList<>();
            menus.add(new AlertMenu("继续修改", Color.parseColor("#fa0909")));
            menus.add(new AlertMenu("立即申诉", Color.parseColor("#0099cc")));
            BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                    .setMessage(String.format("修改后的%s需申诉成功才可展示！", frozenstats.equals("2") ? "头像" : "昵称"))
                    .setOnItemClickListener(menus, (s, i, dialog) -> {
                        switch (i){
                            case 1:
                                startPost(saveAppealApi);
                                break;
                        }
                        dialog.dismiss();
                    })
                    .setOnCancelListener(null)
                    .show();
            // Resetting to "0" means the dialog appears once per received event, not on every
            // resume.
            frozenstats = "0";
        }
    }
}
