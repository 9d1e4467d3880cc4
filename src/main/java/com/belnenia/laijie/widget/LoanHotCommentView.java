/*
 * Shows a vertical list of loan-platform comments, with a header of tappable labels and a footer
 * that links to more comments. setConfiguration must run first: it stores the host activity,
 * builds the adapter and inflates the header and footer. requestLabels then chains two requests,
 * labels and then hot comments, and onNext fills the label flow and the list from them. Like,
 * delete and report actions start from row taps and post shared request objects. onNext, onError
 * and onFinish later read the row position those objects carry. Like and delete results are
 * mirrored to the contract so other lists stay in step.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.NoDoubleOnItemChildClickListener;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.WaitingDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.jtools.widget.FlowLayout;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.AdapterContract;
import com.belnenia.laijie.adapter.LoanCommentAdapter;
import com.belnenia.laijie.entity.api.LoanProductApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.CommentLabel;
import com.belnenia.laijie.entity.resulte.LoanComment;
import com.belnenia.laijie.interfaces.contract.LoanCommentContract;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.PersonalHomeActivity;
import com.belnenia.laijie.ui.TweetDetailsActivity;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.widget.goodview.GoodView;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseApi;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.http.HttpManager;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.listener.HttpOnNextListener;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 借款界面热点评论
 */
public class LoanHotCommentView extends RecyclerView implements HttpOnNextListener, com.belnenia.jtools.utils.ViewHolder.Callback, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, LoanCommentContract {
    /**
     * Set only by setConfiguration; the adapter, dialogs and HttpManager lifecycle binding all
     * read it, so no request or dialog may run before configuration.
     */
    private BaseRxActivity mActivity;
    private LoanCommentAdapter mCommentAdapter;
    /**
     * Full hot-comment list from the last getDynamicReviewHot response; null until that response
     * arrives, and kept separate from the adapter rows so selectLabel can restore them.
     */
    private List<LoanComment> loanComments;
    private FlowLayout mFlowView;
    private TextView buttonEdit;
    private TextView headCommentCount;
    private TextView footCommentCount;
    private List<CommentLabel> commentLabels;
    /**
     * 1 renders the hot-comments style (at most three rows, edit button, "view all" footer); 2
     * renders the all-comments style with selectable labels.
     */
    private int commentType = 1;//默认热点评论
    private GoodView mGoodView;
    private View headHotCommentTitle;
    /**
     * "0" is the "all" label; comment rows are only shown while this is selected.
     */
    private String labelType = "0";
    private View.OnClickListener mOnClickListener;
    private String uid;
    private LoanCommentContract mContract;

    public LoanHotCommentView(Context context) {
        super(context);
        initView(context);
    }

    public LoanHotCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoanHotCommentView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Each constructor calls this so the list is always vertical and unreversed, whether built in
     * code or from XML.
     */
    private void initView(Context context) {
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(manager);
    }

    /**
     * 必须调用该方法进行初始化配置
     *
     * @param commentType 评论样式
     * @param labelType   评论标签
     */
    public void setConfiguration(Context context, LoanCommentContract contract, String uid, int commentType, String labelType, View.OnClickListener onClickListener) {
        // Everything later casts or calls into the activity (fragment manager, image loader,
        // lifecycle binding), so any other context is rejected at once.
        if (!(context instanceof BaseRxActivity)) {
            throw new RuntimeException("LoanHotCommentView.setConfiguration()中的context请传入BaseRxActivity!");
        }
        this.mContract = contract;
        this.mActivity = (BaseRxActivity) context;
        this.uid = uid;
        // commentType and the click listener must be stored before getHeaderView and getFooterView
        // run, because both read them to choose visibility and wire clicks.
        this.commentType = commentType;
        this.labelType = labelType;
        this.mOnClickListener = onClickListener;
        mCommentAdapter = new LoanCommentAdapter(new AdapterContract.Operator() {
            @Override
            public Context getContext() {
                return mActivity;
            }

            @Override
            public RequestManager getImageLoader() {
                return mActivity.getImageLoader();
            }
        });
        // The adapter is bound to this view before the header and footer are added;
        // getViewByPosition in the like animation depends on that binding.
        mCommentAdapter.bindToRecyclerView(this);
        setAdapter(mCommentAdapter);
        // The header takes the first adapter slot, so data index i shows at adapter position i +
        // 1.
        mCommentAdapter.addHeaderView(getHeaderView());
        mCommentAdapter.addFooterView(getFooterView());
        mCommentAdapter.setOnItemClickListener(this);
        // Child clicks go through a no-double-click wrapper so a fast second tap does not send a
        // second like or open a second menu.
        mCommentAdapter.setOnItemChildClickListener(new NoDoubleOnItemChildClickListener(this));
        mGoodView = new GoodView(mActivity);
    }

    private View getHeaderView() {
        // Inflated with no parent and captured into fields; calling this again re-points the
        // fields at the new header.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_loan_comment_header, null);
        mFlowView = (FlowLayout) v.findViewById(R.id.loan_comment_labs);
        headCommentCount = (TextView) v.findViewById(R.id.loan_comment_title);
        headHotCommentTitle = v.findViewById(R.id.loan_comment_foot_text);
        buttonEdit = (TextView) v.findViewById(R.id.loan_comment_edit);
        // For any commentType other than 1 or 2 the header keeps the layout's default visibility.
        if (commentType == 1) {//评论样式为热门点评
            headCommentCount.setText("热门评论");
            buttonEdit.setVisibility(VISIBLE);
            v.findViewById(R.id.loan_comment_line).setVisibility(VISIBLE);
            headHotCommentTitle.setVisibility(GONE);
            buttonEdit.setOnClickListener(new NoDoubleClickListener(mOnClickListener));
        } else if (commentType == 2) {//评论样式为全部评论
            buttonEdit.setVisibility(GONE);
            v.findViewById(R.id.loan_comment_line).setVisibility(GONE);
            headHotCommentTitle.setVisibility(GONE);
        }
        return v;
    }

    private View getFooterView() {
        // Called again by commentEmpty, which reassigns footCommentCount to the new footer's view.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_loan_comment_footer, null);
        footCommentCount = (TextView) v.findViewById(R.id.loan_comment_foot_hot);
        if (commentType == 1) {//评论样式为热门点评
            footCommentCount.setVisibility(VISIBLE);
            v.findViewById(R.id.loan_comment_foot_all).setVisibility(GONE);
            footCommentCount.setOnClickListener(new NoDoubleClickListener(mOnClickListener));
        } else if (commentType == 2) {//评论样式为全部评论
            v.findViewById(R.id.loan_comment_foot_hot).setVisibility(GONE);
            v.findViewById(R.id.loan_comment_foot_all).setVisibility(VISIBLE);
        }
        return v;
    }

    public void requestLabels() {
        // First step of the chain; its response in onNext starts the hot-comment request, so
        // calling this alone loads both labels and comments.
        startPost(new LoanProductApi("platformReviewsService?method=getPlatformLabel").setPlatformId(uid));
    }

    /**
     * Returns false and changes nothing when the label is already selected. Otherwise, in the
     * all-comments style, picking "0" restores the stored list and any other label empties the
     * rows. The label flow is always rebuilt so the highlight moves. In style 2, picking "0" reads
     * loanComments, so the hot-comment response must have arrived first.
     */
    public boolean selectLabel(String labelType) {
        if (!labelType.equals(this.labelType)) {
            if (commentType == 2) {
                if (labelType.equals("0")) {//标签选择为全部，设置标题部分的可见
                    if (loanComments.size() > 0) {
                        headHotCommentTitle.setVisibility(VISIBLE);
                        mCommentAdapter.clear();
                        mCommentAdapter.addData(loanComments);
                    } else headHotCommentTitle.setVisibility(GONE);
                } else {
                    headHotCommentTitle.setVisibility(GONE);
                    mCommentAdapter.clear();
                }
            }
            this.labelType = labelType;
            // A new adapter is built rather than the old one refreshed, because getView reads the
            // current labelType to highlight the selected label.
            mFlowView.setAdapter(getCommentLabsAdapter(commentLabels));
            return true;
        }
        return false;
    }

    /**
     * 获取标签的适配器
     */
    private BaseAdapter getCommentLabsAdapter(final List<CommentLabel> data) {
        // Builds the label chips for the flow layout; a null list gives zero chips.
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return data == null ? 0 : data.size();
            }

            @Override
            public CommentLabel getItem(int position) {
                return data.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position + 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycles chip views through the holder helper, which uses this view as its
                // callback for the image loader and inflater.
                com.belnenia.jtools.utils.ViewHolder holder = com.belnenia.jtools.utils.ViewHolder.getViewHolder(LoanHotCommentView.this, convertView, parent, R.layout.adapter_hot_tag, position);
                TextView tv = (TextView) holder.getView(R.id.lab_name);
                tv.setText(getItem(position).getLabelname());
                tv.setTextColor(Color.argb(255, 51, 51, 51));
                tv.setBackgroundResource(R.drawable.bg_label_main);
                // The label type is stored as the view tag so the shared click listener can tell
                // which label was tapped.
                tv.setOnClickListener(new NoDoubleClickListener(mOnClickListener));
                tv.setTag(getItem(position).getLabeltype());
                // Example: with six labels, chips 0–3 keep the main background and chips 4 and 5
                // turn gray. In style 2 the selected chip then overrides either one with the
                // select background and white text.
                if (position >= 4) tv.setBackgroundResource(R.drawable.bg_label_gray);
                if (commentType == 2 && labelType.equals(getItem(position).getLabeltype())) {
                    tv.setBackgroundResource(R.drawable.bg_label_select);
                    tv.setTextColor(Color.WHITE);
                }
                return holder.getConvertView();
            }
        };
    }

    public void setGrade(boolean isGrade, View.OnClickListener mOnClickListener) {
        // Both branches show the edit button; only its text changes, to "我的点评" when already graded
        // or "写评论" otherwise.
        if (isGrade) {
            buttonEdit.setVisibility(VISIBLE);
            buttonEdit.setText("我的点评");
        } else {
            buttonEdit.setVisibility(VISIBLE);
            buttonEdit.setText("写评论");
        }
    }

    private TweetApi deleteApi;

    /**
     * A single request object is reused for every delete. The position and dynamic id set by the
     * last tap are read back in onNext and onError.
     */
    private TweetApi getDeleteApi() {
        if (deleteApi == null) {
            deleteApi = new TweetApi("deleteMyTweet");
        }
        return deleteApi;
    }

    private TweetApi zanApi;

    /**
     * Reused for every like in the same way. isToZan keeps a second like from overwriting its
     * position before the first finishes.
     */
    private TweetApi getZanApi() {
        if (zanApi == null) {
            zanApi = new TweetApi("sendPublishAdmire");
        }
        return zanApi;
    }

    private WaitingDialogFragment waitingDialog;

    /**
     * Created lazily from the activity's fragment manager, so it needs setConfiguration to have
     * run.
     */
    private WaitingDialogFragment getWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = WaitingDialogFragment.getInstantiate(mActivity.getSupportFragmentManager());
        }
        return waitingDialog;
    }


    @Override
    public void onCache(BaseResultEntity<String> o, String api) {

    }

    @Override
    public void onNext(BaseResultEntity<String> baseEntity, String api) {
        // Dispatches on the method string each request was built with; responses for other methods
        // are ignored.
        switch (api) {
            case "platformReviewsService?method=getPlatformLabel": {
                BasePageEntity<CommentLabel> listData = stringToEntity(baseEntity.getResult(), new TypeReference<BasePageEntity<CommentLabel>>() {});
                // Stores the labels for later rebuilds by selectLabel, then requests hot comments
                // so they load after the labels.
                mFlowView.setAdapter(getCommentLabsAdapter(commentLabels = listData.getItems()));
                startPost(new LoanProductApi("platformReviewsService?method=getDynamicReviewHot").setPlatformId(uid));//请求热门评论
                break;
            }
            case "platformReviewsService?method=getDynamicReviewHot": {
                BasePageEntity<LoanComment> pageBean = stringToEntity(baseEntity.getResult(), new TypeReference<BasePageEntity<LoanComment>>() {
                });
                loanComments = pageBean.getItems();
                // Style 1 puts the total count (infoSize, not the page size) in the footer, or a
                // no-comments message. Style 2 puts the total in the header and shows the hot
                // title only when rows exist and "all" is selected.
                if (commentType == 1) {//评论样式为热门点评
                    if (loanComments.size() > 0)
                        footCommentCount.setText("查看全部" + pageBean.getInfoSize() + "条评论");
                    else footCommentCount.setText("暂无热门评论");
                } else if (commentType == 2) {//评论样式为全部评论
                    headCommentCount.setText("全部" + pageBean.getInfoSize() + "条评论");
                    if (loanComments.size() > 0 && labelType.equals("0"))
                        headHotCommentTitle.setVisibility(VISIBLE);
                    else headHotCommentTitle.setVisibility(GONE);
                }
                // Old rows are cleared even when a non-"all" label leaves the list empty.
                mCommentAdapter.clear();
                //标签选择为全部栏目才显示，默认热门只添加3条
                if (labelType.equals("0"))
                    for (int i = 0; i < loanComments.size(); i++) {
                        // Example: style 1 with five comments adds indexes 0, 1 and 2, then stops
                        // at i = 3; style 2 adds all five.
                        if (commentType == 1 && i > 2) break;
                        mCommentAdapter.addData(loanComments.get(i));
                    }
                break;
            }
            case "sendPublishAdmire": {
                // The like count and state were already changed when the thumb was tapped; this
                // only animates and refreshes.
                LoanComment item = mCommentAdapter.getData().get(getZanApi().getPosition());
                if (item != null) {
                    if (item.isLike()) {
                        //显示点赞+1的漂浮动画
                        ImageView textView = (ImageView) mCommentAdapter.getViewByPosition(getZanApi().getPosition() + 1, R.id.comment_thumbup_icon);
                        mGoodView.setTextInfo("+1", ContextCompat.getColor(mActivity, R.color.main_blue), 16);
                        mGoodView.setTranslateY(0, 0);
                        mGoodView.setDuration(600);
                        mGoodView.setTextBold(1);
                        // The floating "+1" appears only when the row ended up liked, not for an
                        // unlike.
                        mGoodView.showX(textView, -20, 10);
                    }
                    mCommentAdapter.notifyDataSetChanged();
                    if (mContract != null)
                        mContract.notifyCommentSetChanged(1, getZanApi().getDynamicId());//同时通知其他列表
                }
                break;
            }
            case "deleteMyTweet": {
                // Broadcasts the deletion on the event bus under its tag, then removes the row at
                // the position saved when the delete was sent.
                EventBus.getDefault().post("delete_comment", "1021");
                mCommentAdapter.remove(getDeleteApi().getPosition());
                if (mContract != null)
                    mContract.notifyCommentSetChanged(2, getDeleteApi().getDynamicId());//同时通知其他列表
                break;
            }
        }
    }

    @Override
    public void onError(ApiException e, String api) {
        // 513 sends the user to login and 0 shows the server message; in both cases the like
        // change made on tap is kept.
        if (e.getCode() == 513) {
            LoginActivity.show(mActivity);
        } else if (e.getCode() == 0) {
            ToastUtils.showLongToast(e.getMessage());
        } else
            switch (api) {
                case "sendPublishAdmire":
                    LoanComment lc = mCommentAdapter.getItem(getZanApi().getPosition());
                    // Reverts the change made on tap: e.g. liked with count 8 becomes unliked with
                    // 7. The decrement stops at zero.
                    lc.setIslike(lc.isLike() ? "0" : "1");
                    if (lc.getIslike().equals("1"))
                        lc.setLikenum(String.valueOf(Integer.valueOf(lc.getLikenum()) + 1));
                    else {
                        if (Integer.valueOf(lc.getLikenum()) > 0)
                            lc.setLikenum(String.valueOf(Integer.valueOf(lc.getLikenum()) - 1));
                    }
                    ToastUtils.showLongToast(R.string.error_please_try_again_later);
                    break;
                case "deleteMyTweet":
                    ToastUtils.showLongToast(R.string.error_please_try_again_later);
                    break;
            }
    }

    @Override
    public void onStart(String api) {
        // Only like and delete block the screen with a waiting dialog; label and comment loads run
        // without one.
        switch (api) {
            case "deleteMyTweet":
            case "sendPublishAdmire":
                getWaitingDialog().show(0);
                break;
        }
    }

    private boolean isToZan = false;

    @Override
    public void onFinish(String api) {
        switch (api) {
            case "sendPublishAdmire":
                // Falls through on purpose: a like both releases the isToZan guard and dismisses
                // the dialog that delete also uses.
                isToZan = false;
            case "deleteMyTweet":
                getWaitingDialog().dismiss();
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        final LoanComment lc = mCommentAdapter.getItem(position);
        if (lc != null) {
            final int resId = view.getId();
            switch (resId) {
                case R.id.comment_face: {
                    if (!TextUtils.isEmpty(lc.getLaijienum())) {
                        PersonalHomeActivity.show(mActivity, lc.getLaijienum(), lc.getAuthenticationtype());
                    }
                    break;
                }
                case R.id.comment_thumbup_view: {
                    // Liking needs a session; signed-out users are sent to login and nothing is
                    // sent.
                    if (!AppContext.getInstance().isLogin()) {
                        LoginActivity.show(mActivity);
                        break;
                    }
                    if (!isToZan) {
                        isToZan = true;
                        // Changes the row before the request is sent. Example: unliked with count
                        // "7" becomes liked with "8", and likeCode 1 is posted. onError undoes
                        // this if the request fails.
                        lc.setIslike(lc.getIslike().equals("1") ? "0" : "1");
                        if (lc.getIslike().equals("1"))
                            lc.setLikenum(String.valueOf(Integer.valueOf(lc.getLikenum()) + 1));
                        else {
                            if (Integer.valueOf(lc.getLikenum()) > 0)
                                lc.setLikenum(String.valueOf(Integer.valueOf(lc.getLikenum()) - 1));
                        }
                        // Position and dynamic id ride on the shared like request so the response
                        // handlers can find this row again.
                        startPost(getZanApi().setPosition(position).setDynamicId(lc.getDynamicid()).setLikeCode(Integer.valueOf(lc.getIslike())));
                    }
                    break;
                }
                case R.id.comment_more: {
                    List<AlertMenu> menus = new ArrayList<>();
                    // Own comments get a delete entry and others a report entry, so the menu
                    // always has exactly one item.
                    if (lc.isMyLoanComment()) menus.add(new AlertMenu("删除", Color.parseColor("#de2121")));
                    else
                        menus.add(new AlertMenu("举报", Color.parseColor("#de2121")));
                    BottomMenuDialogFragment.newInstantiate(mActivity.getSupportFragmentManager())
                            .setOnCancelListener(null)
                            .setOnItemClickListener(menus, (s, i, dialog) -> {
                                String menuTitle = menus.get(i).getTitle().toString();
                                if (menuTitle.equals("删除")) {
                                    // Deletion waits for the server; the row is removed only in
                                    // onNext.
                                    startPost(getDeleteApi().setDynamicId(lc.getDynamicid()).setPosition(position));
                                } else if (menuTitle.equals("举报")) {
                                    // Reporting opens the report page in the in-app browser;
                                    // nothing is posted from here.
                                    BrowserActivity.show(mActivity, BaseURL.getReportUrl(1, lc.getDynamicid()));
                                }
                                dialog.dismiss();
                            })
                            .show();
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // getItem is null-checked; no detail screen opens without a row.
        LoanComment item = mCommentAdapter.getItem(position);
        if (item != null) {
            TweetDetailsActivity.showDynamicDetails(getContext(), item.getDynamicid());
        }
    }

    @Override
    public RequestManager getImageLoader() {
        return mActivity.getImageLoader();
    }

    @Override
    public LayoutInflater getInflate() {
        return mActivity.getInflate();
    }

    public boolean startPost(BaseApi baseApi) {
        // Each call builds a new manager bound to the activity's destroy event, so responses stop
        // arriving once the activity is destroyed.
        HttpManager httpManager = new HttpManager(this) {
            @Override
            public <T> LifecycleTransformer<T> bindUntilEvent() {
                return mActivity.bindUntilEvent(ActivityEvent.DESTROY);
            }
        };
        httpManager.doHttpDeal(baseApi);
        // The request has already been handed to the manager. With no network this also shows a
        // toast, passes the method name to the contract and returns false.
        if (!TDevice.hasInternet()) {
            ToastUtils.showShortToast(R.string.no_internet);
            noNetworkError(baseApi.getMethod());
            return false;
        }
        return true;
    }

    public <T> T stringToEntity(String resultJSON, TypeReference type) {
        // Unchecked cast: the caller's target type decides T, and a mismatch with the
        // TypeReference fails only when the result is used.
        return (T) JSON.parseObject(resultJSON, type);
    }

    public <T> T stringToEntity(String resultJSON, Class<T> clazz) {
        return JSON.parseObject(resultJSON, clazz);
    }

    @Override
    public void notifyCommentSetChanged(int type, String dynamicId) {
        // Entry point for another list to mirror a change. Type 1 toggles like state and count on
        // the first row with the matching dynamic id. Type 2 removes that row. Any other type
        // changes nothing. The list is always refreshed afterwards, even with no match.
        if (mCommentAdapter != null) {
            int count = mCommentAdapter.getData().size();
            for (int i = 0; i < count; i++) {
                LoanComment lc = mCommentAdapter.getItem(i);
                if (lc.getDynamicid().equals(dynamicId)) {
                    if (type == 1) {//点赞，取消点赞
                        lc.setIslike(lc.getIslike().equals("1") ? "0" : "1");
                        if (lc.getIslike().equals("1"))
                            lc.setLikenum(String.valueOf(Integer.valueOf(lc.getLikenum()) + 1));
                        else {
                            if (Integer.valueOf(lc.getLikenum()) > 0)
                                lc.setLikenum(String.valueOf(Integer.valueOf(lc.getLikenum()) - 1));
                        }
                    } else if (type == 2) mCommentAdapter.remove(i);//删除
                    // Stops at the first match, which also avoids iterating past a removed row
                    // with the old count.
                    break;
                }
            }
            mCommentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void noNetworkError(String method) {
        // Only forwards to the contract; this view shows its own toast in startPost.
        if (mContract != null) mContract.noNetworkError(method);
    }

    @Override
    public void commentEmpty(boolean isEmpty) {
        if (mCommentAdapter != null) {
            // When empty, every footer is removed. Otherwise the footer is replaced by a freshly
            // inflated one, which is shaped again by commentType.
            if (isEmpty) mCommentAdapter.removeAllFooterView();
            else mCommentAdapter.setFooterView(getFooterView());
        }
    }
}
