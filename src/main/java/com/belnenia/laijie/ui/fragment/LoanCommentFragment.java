/*
 * Shows the paged list of reviews for one platform below a header view that holds labels and hot
 * reviews, and lets the user like, delete, report or open a review, or start writing their own.
 * Each server call is a named api object sent through startPost, and its progress comes back to
 * onStart, onNext, onError and onFinish keyed by the method string. dynamicId holds the current
 * user's own review id: when it is set, the right title opens that review, and when it is empty,
 * the right title runs a publish check first. Likes are applied to the list item before the
 * request is sent and are undone in onError. Like and delete changes are forwarded to the header
 * through notifyCommentSetChanged, and this fragment implements the same method so changes can
 * come back the other way.
 */
package com.belnenia.laijie.ui.fragment;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.AdapterContract;
import com.belnenia.laijie.adapter.LoanCommentAdapter;
import com.belnenia.laijie.entity.api.LoanProductApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.GradeDetail;
import com.belnenia.laijie.entity.resulte.LoanComment;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.interfaces.contract.LoanCommentContract;
import com.belnenia.laijie.rxbus.BusEntity;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.TweetPubActivity;
import com.belnenia.laijie.ui.base.BaseRecyclerViewFragment;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.LoanHotCommentView;
import com.belnenia.laijie.widget.goodview.GoodView;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LoanCommentFragment extends BaseRecyclerViewFragment<LoanProductApi,LoanCommentAdapter, LoanComment> implements AdapterContract.Operator,LoanCommentContract{

    private LoanHotCommentView mCommentView;
    private GoodView mGoodView;
    /**
     * uid is the platform id used by the list, grade and header requests; labelType filters the
     * list and changes on a label click; dynamicId is the user's own review id, empty when they
     * have none.
     */
    private String uid,labelType,dynamicId = "";
    /**
     * Set when a like request is sent and cleared in onFinish, so further like taps are ignored
     * while one request is pending.
     */
    private boolean isToZan = false;

    //获取点评详情Api
    private TweetApi gradeDetailsApi;
    //点赞、取消点赞api
    private TweetApi zanApi;
    //删除评论
    private TweetApi deleteApi;
    /**
     * Asks the server whether the user may publish before the editor is opened.
     */
    private TweetApi verifyApi;

    /**
     * The ids are assigned as plain fields before the transaction commits, and the fragment
     * replaces whatever is in container id.
     */
    public static void instantiate(FragmentManager fragmentManager, int id, String uid,String labelType,String dynamicId) {
        LoanCommentFragment commentFragment = new LoanCommentFragment();
        commentFragment.uid = uid;
        commentFragment.dynamicId = dynamicId;
        commentFragment.labelType = labelType;
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(id, commentFragment);
        transaction.commit();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_base_recycler_view;
    }

    @Override
    protected void initView() {
        setOnBackListener(null);
        setTitle("全部评论");
        mHolder.setOnClick(R.id.navigation_right_title,this);
        // The right title shows one label when the user already has a review and the other when
        // they do not; getGradeDetails and the delete paths switch it later.
        if(!TextUtils.isEmpty(dynamicId)){
            mHolder.setText(R.id.navigation_right_title,"我的点评");
        }else{
            mHolder.setText(R.id.navigation_right_title,"发表评论");
        }
        // The base setup has to run first because mRecyclerView is used on the next line; turning
        // off change animations stops notifyItemRangeChanged after a like from cross-fading every
        // row.
        super.initView();
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mListApi = new LoanProductApi("platformReviewsService?method=getDynamicReviewList");
        mIsRefresh =  true;
        // requestData dereferences mCommentView, so the header has to be built by this point.
        requestData();

        mGoodView = new GoodView(getActivity());
    }

    @Override
    protected View getHeaderView(){
        mCommentView = new LoanHotCommentView(getContext());
        // The header gets the platform id and the current label, and this fragment as its callback
        // target.
        mCommentView.setConfiguration(getActivity(),this,uid,2,labelType,this);
        return mCommentView;
    }

    @Override
    protected void requestData() {
        mCommentView.requestLabels();
        // Labels are requested again on every load; a refresh sends an empty page token so the
        // first page comes back, while load-more sends mPage's next token.
        startPost(mListApi.setLoanComment(mIsRefresh ? "" : mPage.getNextPageToken(),uid,labelType));
    }

    /**
     * Marks the next load as a first-page load before starting the base refresh, so setListData
     * replaces the list instead of appending to it.
     */
    private void onRefreshing(){
        mIsRefresh =  true;
        beginRefreshing();
    }

    @Override
    protected LoanCommentAdapter getListAdapter() {
        return new LoanCommentAdapter(this);
    }

    @Override
    protected TypeReference getType() {
        // Tells the base class how to parse the list response; the parsed page reaches
        // setListData.
        return new TypeReference<BasePageEntity<LoanComment>>() {};
    }

    @Override
    public void onNext(BaseResultEntity<String> entity, String method) {
        super.onNext(entity, method);
        switch (method) {
            case "sendPublishAdmire":
                // The position stored on zanApi when the tap was sent picks the item; its like
                // flag was already toggled in onItemChildClick, so isLike is the new state and the
                // +1 animation plays only for a like, not an unlike.
                LoanComment item = mAdapter.getData().get(getZanApi().getPosition());
                if(item != null){
                    if(item.isLike()) {
                        // +1 offsets the header view
                        ImageView textView = (ImageView) mAdapter.getViewByPosition(getZanApi().getPosition() + 1,
                                R.id.comment_thumbup_icon);
                        mGoodView.setTextInfo("+" + 1, ContextCompat.getColor(getActivity(), R.color.main_blue), 16);
                        mGoodView.setTranslateY(0, 0);
                        mGoodView.setDuration(600);
                        mGoodView.setTextBold(1);
                        mGoodView.showX(textView, -20, 10);
                    }
                    // The range starts at 1 to skip the header row.
                    mAdapter.notifyItemRangeChanged(1, mAdapter.getItemCount());
                    if(mCommentView != null){
                        mCommentView.notifyCommentSetChanged(1,getZanApi().getDynamicId());
                    }
                    hideWaitDialog();
                }
                break;
            case "verifyPub":
                // Parsed before the code is checked because the code 0 branch needs its message
                // URL for the menu entry.
                final TweetPubResult tpr = stringToEntity(entity.getResult(), TweetPubResult.class);
                // Code 1 means publishing is allowed: an existing own review is opened, otherwise,
                // unless the profile still needs editing, the editor opens with a GradeDetail for
                // this platform marked as successful.
                if (entity.getCode() == 1) {
                    if(!TextUtils.isEmpty(dynamicId)){
                        TweetDetailsActivity.showDynamicDetails(getActivity(),dynamicId);
                    } else if (!UIHelper.isNeedEditeUserInfo(getActivity())) {
                        GradeDetail gradeDetail = new GradeDetail(uid,"2");
                        gradeDetail.setIssuccess("1");
                        TweetPubActivity.show(getActivity(),gradeDetail);
                    }
                } else  if (entity.getCode() == 0) {
                    List<AlertMenu> alertMenus = new ArrayList<>();
                    alertMenus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));

                    BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                            .setMessage(DialogHelper.stringToSpanned(entity.getMessage()))
                            .setOnItemClickListener(alertMenus, (s, position, dialog) -> {
                                switch (position){
                                    case 0://等级制度
                                        BrowserActivity.show(getActivity(), BaseURL.vip(tpr.getMessageurl()));
                                        break;
                                }
                                dialog.dismiss();
                            }).setOnCancelListener(null).show();
                }
                break;
            case "getGradeDetails":
                // A code of 1 refreshes the own-review id from the server; any other code clears
                // it and resets the title.
                if (entity.getCode() == 1) {
                    GradeDetail gradeDetail = stringToEntity(entity.getResult(), GradeDetail.class);
                    dynamicId = gradeDetail.getDynamicid();
                    if(!TextUtils.isEmpty(dynamicId)){
                        mHolder.setText(R.id.navigation_right_title,"我的点评");
                    }else{
                        mHolder.setText(R.id.navigation_right_title,"发表评论");
                    }
                }else{
                    dynamicId="";
                    mHolder.setText(R.id.navigation_right_title,"发表评论");
                }
                break;
            case "deleteMyTweet":
                // Posts on the tag this fragment also subscribes to, so deleteComment runs here as
                // well as in other subscribers; the row is then removed at the position stored on
                // deleteApi.
                EventBus.getDefault().post("delete_comment","1021");
                mAdapter.remove(getDeleteApi().getPosition());
                dynamicId = "";
                mHolder.setText(R.id.navigation_right_title,"发表评论");
                if(mCommentView != null){
                    mCommentView.notifyCommentSetChanged(2,getDeleteApi().getDynamicId());
                }
                break;
        }
    }

    @Override
    public void onError(ApiException e, String method) {
        switch (method){
            // A failed delete only shows a toast; the list is left as it was.
            case "deleteMyTweet":
                ToastUtils.showLongToast(R.string.error_please_try_again_later);
                break;
            case "sendPublishAdmire":
                // Code 0 shows the server message and code 513 opens login; every like failure
                // then falls through to the revert and the generic toast.
                if (e.getCode() == 0){
                    ToastUtils.showLongToast(e.getMessage() + "");
                }else if (e.getCode() == 513){
                    LoginActivity.show(getActivity());
                }
                // Undoes the optimistic toggle: a like that moved "0"/5 to "1"/6 is set back to
                // "0"/5; the count never drops below 0.
                LoanComment lc = mAdapter.getItem(getZanApi().getPosition());
                lc.setIslike(lc.isLike() ? "0" : "1");
                if(lc.getIslike().equals("1")){
                    lc.setLikenum(
                            String.valueOf( Integer.valueOf(lc.getLikenum()) + 1 )
                    );
                }else if( Integer.valueOf(lc.getLikenum()) > 0 ) {
                    lc.setLikenum(
                            String.valueOf( Integer.valueOf(lc.getLikenum()) - 1 )
                    );
                }
                ToastUtils.showLongToast(R.string.error_please_try_again_later);
                break;
        }
    }

    @Override
    public void onStart(String method) {
        switch (method){
            case "platformReviewsService?method=getDynamicReviewList":
                // Before a list request, sets the base error view state and lets the empty view
                // show together with the header.
                setErrorType(12);
                mAdapter.setHeaderFooterEmpty(true, false);
                break;
            case "deleteMyTweet":
            case "sendPublishAdmire":
                // Delete and like requests show a delayed wait dialog, hidden again in onFinish.
                showWaitDialogDelay();
                break;
        }
    }

    @Override
    public void onFinish(String method) {
        switch (method){
            case "sendPublishAdmire":
                // Falls through on purpose: a finished like request clears isToZan, then both like
                // and delete hide the dialog.
                isToZan = false;
            case "deleteMyTweet":
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void noNetworkError(String method) {
        // When the list request finds no network, refreshing stops after 500 ms and the empty view
        // is shown without the header; when the header's label request finds no network, the same
        // error view is shown without stopping the refresh.
        if((mListApi != null && mListApi.isMethod(method))){
            endRefreshing( 500);
            setErrorType(1);
            mAdapter.setHeaderFooterEmpty(false, false);
        }else if(method.equals("platformReviewsService?method=getPlatformLabel")){
            setErrorType(1);
            mAdapter.setHeaderFooterEmpty(false, false);
        }
    }

    @Subscriber(tag = "1003")
    public void userLogin(BusEntity entity){
        if(isLogin(false)){
            startPost(getGradeDetailsApi());
        }
    }

    @Subscriber(tag = "1022")
    public void publishCallBack(String state) {
        switch (state) {
            case "1019":
                if(isLogin(false)){
                    startPost(getGradeDetailsApi());
                }
                break;
        }
    }

    @Subscriber(tag = "1021")
    public void deleteComment(String state) {
        // dynamicId is cleared before the check, so the else branch always runs here.
        dynamicId = "";
        if(!TextUtils.isEmpty(dynamicId)){
            mHolder.setText(R.id.navigation_right_title,"我的点评");
        }else{
            mHolder.setText(R.id.navigation_right_title,"发表评论");
        }
    }

    /**
     * Each getter creates one TweetApi per method and then reuses it, so values set on it stay
     * available until the response or error arrives; a new request overwrites them, which isToZan
     * prevents for likes.
     */
    private TweetApi getGradeDetailsApi(){
        if (gradeDetailsApi == null) {
            gradeDetailsApi = new TweetApi("getGradeDetails");
        }
        // The platform id is set again on every call.
        gradeDetailsApi.setPlatformId(uid);
        return gradeDetailsApi;
    }

    private TweetApi getVerifyApi(){
        if (verifyApi == null) {
            verifyApi = new TweetApi("verifyPub");
        }
        verifyApi.setIntercept(false);
        return verifyApi;
    }

    /**
     * 删除
     */
    private TweetApi getDeleteApi(){
        if (deleteApi == null) {
            deleteApi = new TweetApi("deleteMyTweet");
        }
        return deleteApi;
    }

    /**
     * 点赞api
     */
    private TweetApi getZanApi(){
        if (zanApi == null) {
            zanApi = new TweetApi("sendPublishAdmire");
        }
        return zanApi;
    }

    @Override
    protected void setListData(BasePageEntity<LoanComment> mResult) {

        // A refresh replaces the data and stops the refresh indicator after 300 ms; a load-more
        // appends the items and closes the load-more state.
        if(mIsRefresh){
            mAdapter.setNewData(mResult.getItems());
            endRefreshing( 300);
        }else {
            mAdapter.addData(mResult.getItems());
            mAdapter.loadMoreComplete();
        }

        // With a page size of 10, a page of 7 items ends load-more, while a full page of 10 keeps
        // it enabled.
        if (mResult.getItems().size() == 0 || mResult.getItems().size() < mPage.getPageSize()) {
            mAdapter.loadMoreEnd();
        }else{
            mAdapter.setEnableLoadMore(true);
        }

        //判断评论是否隐藏
        if(mAdapter.getData().size() > 0){
            mAdapter.removeAllFooterView();
            commentEmpty(false);
        }else{
            commentEmpty(true);
            setErrorType(14);
            mAdapter.setHeaderFooterEmpty(true, false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.navigation_right_title:
                if(isLogin(110)){
                    // No own review yet runs the publish check; an existing review is opened
                    // directly.
                    if(StringUtils.isEmpty(dynamicId)){
                        startPost(getVerifyApi());
                    }else{
                        TweetDetailsActivity.showDynamicDetails(getActivity(),dynamicId);
                    }
                }
                break;
            case R.id.lab_name:
                try {
                    // The label view's tag is the label type; labelType is updated before
                    // selectLabel, and the list reloads only when selectLabel returns true. A
                    // missing tag throws and is only printed.
                    String tag = v.getTag().toString();
                    labelType = tag;
                    if(mCommentView.selectLabel(tag)){
                        onRefreshing();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Positions here are data indices without the header offset, which is the index
            // getItem and the api objects expect.
            LoanComment lc = mAdapter.getItem(position);
            if (lc != null) {
                switch (view.getId()) {
                    case R.id.comment_thumbup_view:
                        if (isLogin()) {
                            if(isToZan){
                                return;
                            }else{
                                isToZan = true;
                            }
                            // Optimistic toggle: "0" with 5 likes becomes "1" with 6; "1" with 0
                            // likes becomes "0" and stays at 0.
                            lc.setIslike(lc.getIslike().equals("1") ? "0" : "1");
                            if(lc.getIslike().equals("1")){
                                lc.setLikenum(
                                        String.valueOf( Integer.valueOf(lc.getLikenum()) + 1 )
                                );
                            }else if( Integer.valueOf(lc.getLikenum()) > 0 ) {
                                lc.setLikenum(
                                        String.valueOf( Integer.valueOf(lc.getLikenum()) - 1 )
                                );
                            }

                            // Sends the data position, the review id and the new like state, 1 for
                            // like and 0 for unlike; the position is read back in onNext and
                            // onError.
                            startPost(getZanApi().setPosition(position).
                                        setDynamicId(lc.getDynamicid()).
                                    setLikeCode(Integer.valueOf(lc.getIslike())));

                        }
                        break;
                    case R.id.comment_face:
                    case R.id.comment_nickname:
                        // The author's home page opens only when the review carries a non-empty
                        // laijienum.
                        if (!TextUtils.isEmpty(lc.getLaijienum())) {
                            PersonalHomeActivity.show(getActivity(), lc.getLaijienum(),lc.getAuthenticationtype());
                        }
                        break;
                    case R.id.comment_more:
                        List<AlertMenu> menus = new ArrayList<>();
                        // Own reviews offer delete and other reviews offer report; the chosen
                        // entry is matched by its title text, so these titles and the checks below
                        // have to stay equal.
                        if(lc.isMyLoanComment()){
                            menus.add(new AlertMenu("删除", Color.parseColor("#de2121")));
                        }else{
                            menus.add(new AlertMenu("举报", Color.parseColor("#de2121")));
                        }
                        BottomMenuDialogFragment.newInstantiate(getFragmentManager()).setOnCancelListener(null).
                                setOnItemClickListener(menus, (s, i, dialog) -> {
                                    String menuTitle = menus.get(i).getTitle().toString();
                                    if(menuTitle.equals("删除")){
                                        // The position is stored so the row can be removed in
                                        // onNext once the server confirms.
                                        startPost(getDeleteApi().setDynamicId(lc.getDynamicid()).setPosition(position));
                                    }else if(menuTitle.equals("举报")){
                                        BrowserActivity.show(getActivity(), BaseURL.getReportUrl(1, lc.getDynamicid()));
                                    }
                                    dialog.dismiss();
                                }).show();
                        break;
                }
            }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            LoanComment item = mAdapter.getItem(position);
            if(item != null){
                TweetDetailsActivity.showDynamicDetails(getContext(), item.getDynamicid());
            }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed in onStart and released in onDestroy, so bus events can still arrive after
        // the fragment stops but before it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 1点赞，2删除
     */
    @Override
    public void notifyCommentSetChanged(int type, String dynamicId) {
        // Finds the first item whose review id matches and stops there: type 1 toggles its like
        // state and count the same way a tap does, and type 2 removes it and clears the own-review
        // id.
        if(mAdapter != null){
            int count = mAdapter.getData().size();
            for (int i = 0; i < count; i++) {
                LoanComment lc = mAdapter.getItem(i);
                if(lc.getDynamicid().equals(dynamicId)){
                    if(type == 1){
                        lc.setIslike(lc.getIslike().equals("1") ? "0" : "1");
                        if(lc.getIslike().equals("1")){
                            lc.setLikenum(
                                    String.valueOf( Integer.valueOf(lc.getLikenum()) + 1 )
                            );
                        }else if( Integer.valueOf(lc.getLikenum()) > 0 ) {
                            lc.setLikenum(
                                    String.valueOf( Integer.valueOf(lc.getLikenum()) - 1 )
                            );
                        }
                        mAdapter.notifyItemRangeChanged(1, mAdapter.getItemCount());
                    }else if(type == 2 ){
                        mAdapter.remove(i);
                        this.dynamicId = "";
                        mHolder.setText(R.id.navigation_right_title,"发表评论");
                    }
                    break;
                }
            }
        }
    }

    /**
     * 评论是否为空
     */
    @Override
    public void commentEmpty(boolean isEmpty) {
        // Forwards to the header, which may not exist yet.
        if(mCommentView != null){
            mCommentView.commentEmpty(isEmpty);
        }
    }
}
