/*
 * Shows the detail page for one loan platform, identified by the id passed through show(), and
 * lets the user collect it, call it, apply, rate it and read its comments. initData posts the
 * platform detail request, and onNext routes each response by its method string. The detail
 * response fills mDetail and runs handlerView, which binds the views and starts the grade, news,
 * hot-comment and article loads. Later clicks, bus events and grade responses all read or replace
 * mDetail's evaluation, then redraw the two header buttons through setHeaderButtonView. Scrolling
 * fades the navigation bar in and out.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.base.JDialogInterface;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jdialog.utils.DialogHelper;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.jtools.utils.ViewHolder;
import com.belnenia.jtools.widget.ExpandableTextView;
import com.belnenia.jtools.widget.FlowLayout;
import com.belnenia.jtools.widget.RatingBar;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.AdapterContract;
import com.belnenia.laijie.adapter.LoanMoreAdapter;
import com.belnenia.laijie.entity.api.LoanProductApi;
import com.belnenia.laijie.entity.api.TweetApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.GradeDetail;
import com.belnenia.laijie.entity.resulte.LoanDetail;
import com.belnenia.laijie.entity.resulte.LoanPlatform;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.rxbus.BusEntity;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.ui.dialogs.ShareDialogFragment;
import com.belnenia.laijie.ui.fragment.LoanArticleNewFragment;
import com.belnenia.laijie.ui.fragment.LoanNewsFragment;
import com.belnenia.laijie.ui.fragment.PieChartFragment;
import com.belnenia.laijie.utils.UIHelper;
import com.belnenia.laijie.widget.EmptyLayout;
import com.belnenia.laijie.widget.JButtonView;
import com.belnenia.laijie.widget.LoanHotCommentView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tendcloud.tenddata.TCAgent;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as its own scroll listener for the nested scroll view, and as the Operator handed to the
 * hot-comment view so that view's clicks come back to onClick here.
 */
public class LoanProductDetailActivity extends BaseRxActivity implements NestedScrollView.OnScrollChangeListener, AdapterContract.Operator {
    /**
     * Platform id from the "id" extra; it is the key for the detail, grade, collect, apply and
     * comment requests.
     */
    private String lpId;
    /**
     * Value of the "type" extra, defaulting to 0; only 1 changes behaviour, in the apply click.
     */
    private int fromType;

    private RoundedImageView ivBarFace;
    private TextView tvBarName;
    private EmptyLayout mEmptyView;
    private LoanNewsFragment mLoanNewsFragment;
    private RecyclerView rvLoanMore;
    private LoanMoreAdapter rvLoanMoreAdapter;
    private PieChartFragment mPieChartFragment;
    private LoanArticleNewFragment mLoanArticleNewFragment;
    private LoanHotCommentView rvLoanHotComment;

    /**
     * Set only when the detail response arrives; click handlers, bus callbacks and grade responses
     * read and update its evaluation and collection state.
     */
    private LoanDetail mDetail;
    /**
     * Created once on first use and reused, so each later request only updates the fields set on
     * it.
     */
    private TweetApi verifyApi, gradeDetailsApi;

    /**
     * Success flag ("1" or "2") recorded by getVerifyApi and read back when the verifyPub response
     * builds a new GradeDetail.
     */
    private String loanSuccess = "1";


    /**
     * Opens the page with type 0, so the apply button follows the normal apply flow.
     */
    public static void show(Context context, String lpID) {
        show(context, lpID, 0);
    }

    /**
     * @param type    == 1 时点击申请直接关闭页面
     */
    public static void show(Context context, String lpID, int type) {
        Intent intent = new Intent(context, LoanProductDetailActivity.class);
        // Starting an activity from a non-activity context such as the application needs a new
        // task, so the flag is added only in that case.
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", lpID);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_loan_product_detail;
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        // Reads the id and type extras; returns false when no extras arrived.
        if (bundle != null) {
            lpId = bundle.getString("id");
            fromType = bundle.getInt("type", 0);
            return true;
        }
        return false;
    }

    @Override
    protected void initView() {
        // Records a page-start event in the analytics SDK, using the platform id as the page name.
        TCAgent.onPageStart(getApplicationContext(), lpId);
        String chinalid = SPUtil.getString("chinalid");
        String chinalidLoc = StringUtils.getMetaValue(AppContext.getInstance(), "TD_CHANNEL_ID");
        String versionCode = SPUtil.getString("versionCode");
        String versionCodeLoc = String.valueOf(TDevice.getVersionCode());
        //渠道和版本号都匹配时隐藏FooterView
        if (chinalid != null && chinalid.contains(chinalidLoc) && versionCode != null && versionCode.equals(versionCodeLoc)) {
            String vivoId = StringUtils.getMetaValue(getContext(), "TD_CHANNEL_ID");
            KLog.w("vivoId = " + vivoId);
            if (chinalid.contains(vivoId)){
                findView(R.id.view_footer_child).setVisibility(View.GONE);
            }
        }

        // Passes a null back listener, installs the fixed title and routes the share button to
        // onClick.
        setOnBackListener(null);
        setTitle("借款详情");
        mHolder.setOnClick(R.id.navigation_share, this);

        ivBarFace = findView(R.id.navigation_face);
        tvBarName = findView(R.id.navigation_title);

        mEmptyView = findView(R.id.empty_layout);
        // The pie chart and news fragments are created here; the news fragment is bound to lpId so
        // its later requestLoanNewsData call loads this platform's news.
        mPieChartFragment = PieChartFragment.instantiate(this);
        mLoanNewsFragment = LoanNewsFragment.instantiate(getSupportFragmentManager(), R.id.loan_news_fragment, lpId);
        NestedScrollView nestedScrollView = findView(R.id.nested_scroll_view);
        // Scroll changes go to onScrollChange, which sets the navigation bar alpha.
        nestedScrollView.setOnScrollChangeListener(this);

        initLoanProductMore();
        initLoanHotComment();

        // The article fragment is declared in the layout rather than created here, so the layout
        // must contain it under this id for the cast and setLpId to succeed.
        mLoanArticleNewFragment = (LoanArticleNewFragment) getSupportFragmentManager()
                .findFragmentById(R.id.loan_detail_article);

        mLoanArticleNewFragment.setLpId(lpId);

        // All of these buttons, and the empty layout used for retry, share the single onClick
        // dispatcher below.
        mHolder.setOnClick(R.id.loandetails_apply_immediately, this)
                .setOnClick(R.id.loandetails_phone, this)
                .setOnClick(R.id.loandetails_collection, this);
        mHolder.setOnClick(R.id.loandetail_get_money, this).setOnClick(R.id.loandetail_no_money, this);
        mEmptyView.setOnLayoutClickListener(this);

        // The face and share icons stay hidden until handlerView has bound a loaded detail and
        // shows them again.
        mHolder.setGone(R.id.navigation_face).setGone(R.id.navigation_share);
    }

    /**
     * Builds the horizontal list of other platforms; its data arrives later through setNewData in
     * handlerView.
     */
    private void initLoanProductMore() {
        rvLoanMore = findView(R.id.loandetails_other);
        // Nested scrolling is turned off so this list does not take vertical scroll from the outer
        // NestedScrollView.
        rvLoanMore.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvLoanMore.setLayoutManager(layoutManager);
        rvLoanMore.setAdapter(rvLoanMoreAdapter = new LoanMoreAdapter(getImageLoader()));
        // Tapping another platform opens a fresh detail page for its id on top of this one, with
        // type 0.
        rvLoanMoreAdapter.setOnItemClickListener((adapter, view, position) -> {
            LoanPlatform lp = rvLoanMoreAdapter.getItem(position);
            if (lp != null)
                LoanProductDetailActivity.show(getActivity(), lp.getPlatformid());
        });
    }

    private void initLoanHotComment() {
        rvLoanHotComment = findView(R.id.loan_detail_hot_comment);
        // Binds the hot-comment view to this platform and passes this activity in, so its clicks
        // (for example lab_name and loan_comment_edit) are handled by onClick here.
        rvLoanHotComment.setConfiguration(this, null, lpId, 1, "0", this);
        // Like the horizontal list, this view leaves vertical scrolling to the outer scroll view.
        rvLoanHotComment.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        requestData(false);
    }

    /**
     * isToast is forwarded to startPost; it is true only for the retry from the empty layout.
     */
    private void requestData(boolean isToast) {
        // The method string here must match the case labels in onNext, onError and noNetworkError,
        // because every callback is routed by that string.
        startPost(new LoanProductApi("laiJiePlatformNService?method=getPlatformLis").setPlatformId(lpId), isToast);
    }

    private void setHeaderButtonView(int resId, int respId, String text) {
        // The ids passed in must refer to JButtonView views, or the cast fails.
        JButtonView button = (JButtonView) findViewById(resId);
        button.setButtonView(respId, text);
    }

    /**
     * Redraws both header buttons from mDetail's evaluation; mDetail and its evaluation must
     * already be set.
     */
    private void setHeaderButtonView() {
        // Only when isgraded is "1" do the buttons show the user's own result and score; otherwise
        // both show their unchecked defaults.
        if ("1".equals(mDetail.getMyEvaluate().getIsgraded())) {
            if ("1".equals(mDetail.getMyEvaluate().getIssuccess()))
                setHeaderButtonView(R.id.loandetail_get_money, R.mipmap.money_yes_checked, "已下款");
            else
                setHeaderButtonView(R.id.loandetail_get_money, R.mipmap.money_no_checked, "未下款");

            // Maps the 0-10 score to a label; for example "7.5" fails the <=2, <=4 and <=6 tests
            // and stops at <=8, giving "7.5分，挺好", and an empty score becomes 0 and prints as
            // "0.0分，一般".
            String scoreName = "";
            double score;
            if (TextUtils.isEmpty(mDetail.getMyEvaluate().getScore()))
                score = 0;
            else
                score = Double.valueOf(mDetail.getMyEvaluate().getScore());
            // A score above 10 matches no branch and leaves the label empty.
            if (score <= 2) {
                scoreName += score + "分，一般";
            } else if (score <= 4) {
                scoreName += score + "分，还行";
            } else if (score <= 6) {
                scoreName += score + "分，不错";
            } else if (score <= 8) {
                scoreName += score + "分，挺好";
            } else if (score <= 10) {
                scoreName += score + "分，很棒";
            }

            setHeaderButtonView(R.id.loandetail_no_money, R.mipmap.loan_star_grade, scoreName);
        } else {
            setHeaderButtonView(R.id.loandetail_get_money, R.mipmap.money_yes_normal, "已下款");
            setHeaderButtonView(R.id.loandetail_no_money, R.mipmap.money_no_normal, "未下款");
        }
        // Tells the hot-comment view whether the user has graded, using the same isgraded "1" test
        // as above.
        rvLoanHotComment.setGrade(mDetail.getMyEvaluate().getIsgraded().equals("1"), this);
    }

    /**
     * Reuses one verifyPub request and records which success value the next GradeDetail will
     * carry.
     */
    private TweetApi getVerifyApi(@NonNull String loanSuccess) {
        if (verifyApi == null)
            verifyApi = new TweetApi("verifyPub");

        verifyApi.setIntercept(false);
        // The get-money and comment-edit clicks pass "1" and the no-money click passes "2"; the
        // verifyPub case in onNext reads the value back from this field.
        this.loanSuccess = loanSuccess;
        return verifyApi;
    }

    @Override
    public void onStart(String method) {
        // Only the collect request shows a wait dialog, delayed by 500 before it appears; onFinish
        // hides it for the same method.
        switch (method) {
            case "platformService?method=collectJoin":
                showWaitDialogDelay(500);
                break;
        }
    }

    @Override
    public void onFinish(String method) {
        switch (method) {
            case "platformService?method=collectJoin":
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        switch (method) {
            case "laiJiePlatformNService?method=getPlatformLis":
                // Parses the detail into mDetail before handlerView runs, because handlerView
                // itself reads mDetail for the collection state.
                final LoanDetail ld = stringToEntity(result.getResult(), LoanDetail.class);
                mDetail = ld;
                handlerView(ld);
                break;

            // Code 1 lets the user write or edit a review, code 0 shows the server's message with
            // a menu, and any other code does nothing.
            case "verifyPub": {
                TweetPubResult tpr = stringToEntity(result.getResult(), TweetPubResult.class);
                KLog.i("" + result.getCode());
                if (result.getCode() == 1) {
                    // An existing grade is opened for editing; otherwise a new GradeDetail with
                    // state "2" is filled with the recorded loanSuccess, in both cases only when
                    // UIHelper reports no need to edit user info first.
                    if ("1".equals(mDetail.getMyEvaluate().getIsgraded())) {
                        if (!UIHelper.isNeedEditeUserInfo(getActivity()))
                            TweetPubActivity.show(this, mDetail.getMyEvaluate());
                    } else {
                        if (!UIHelper.isNeedEditeUserInfo(getActivity())) {
                            GradeDetail gradeDetail = new GradeDetail(mDetail.getPlatformid(), "2");
                            gradeDetail.setIssuccess(loanSuccess);

                            TweetPubActivity.show(this, gradeDetail);
                        }
                    }
                } else if (result.getCode() == 0) {
                    // A one-item red menu under the server message; item 0 opens the page at the
                    // messageurl returned in the same response.
                    final List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("等级制度", Color.parseColor("#FF0000")));

                    BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                            .setMessage(DialogHelper.stringToSpanned(result.getMessage()))
                            .setOnItemClickListener(menus, (s, i, dialog) -> {
                                switch (i) {
                                    case 0:
                                        BrowserActivity.show(getActivity(), BaseURL.vip(tpr.getMessageurl()));
                                        break;
                                }
                                dialog.dismiss();
                            }).setOnCancelListener(null).show();
                }
            }
            break;

            // After the review is deleted, the evaluation is replaced by an ungraded
            // GradeDetail("2") for this platform so both header buttons return to their unchecked
            // state.
            case "deleteMyTweet": {
                GradeDetail gradeDetail = new GradeDetail("2");
                gradeDetail.setPlatformid(lpId);
                mDetail.setMyEvaluate(gradeDetail);

                setHeaderButtonView();
            }
            break;

            // The checkbox already shows the state the user picked, so success only copies that
            // state into mDetail and sets the matching label.
            case "platformService?method=collectJoin":
                CheckBox cb = mHolder.getView(R.id.loandetails_collection);
                if (cb.isChecked()) {
                    mDetail.setCollection(1);
                    cb.setText("已收藏");
                } else {
                    mDetail.setCollection(0);
                    cb.setText("收藏");
                }
                break;

            // A loaded grade always counts as graded, so isgraded is forced to "1" and the
            // platform id is attached before the header buttons are redrawn.
            case "getGradeDetails":
                GradeDetail detail = stringToEntity(result.getResult(), GradeDetail.class);
                detail.setIsgraded("1");
                detail.setPlatformid(lpId);
                mDetail.setMyEvaluate(detail);
                setHeaderButtonView();
                break;

        }
    }

    @Override
    public void onError(ApiException e, String method) {
        // The base handler runs first, then method-specific handling follows.
        super.onError(e, method);
        switch (method) {
            case "laiJiePlatformNService?method=getPlatformLis":
                // For the detail request only error code 1028 changes the page: the title becomes
                // the delisted text and the empty layout switches to error type 9.
                if (e.getCode() == 1028) {
                    setTitle("该平台已下架");
                    mEmptyView.setErrorType(9);
                }
                break;
            case "deleteMyTweet":
                // Code 0 shows the server's own message; every other code shows a generic failure
                // toast.
                if (e.getCode() == 0) {
                    ToastUtils.showLongToast("" + e.getMessage());
                } else
                    ToastUtils.showLongToast("删除失败！");
                break;
            case "platformService?method=collectJoin":
                // The request failed, so the checkbox is flipped back to its state before the
                // click and its label updated; code 513 also opens the login screen.
                CheckBox cb = mHolder.getView(R.id.loandetails_collection);
                cb.setChecked(!cb.isChecked());
                if (cb.isChecked())
                    cb.setText("已收藏");
                else
                    cb.setText("收藏");
                if (e.getCode() == 513) LoginActivity.show(getActivity());
                break;
        }
    }

    @Override
    protected void noNetworkError(String method) {
        // Only the detail request reacts to a lost network; error type 1 is the state in which
        // onClick retries from the empty layout.
        switch (method) {
            case "laiJiePlatformNService?method=getPlatformLis":
                mEmptyView.setErrorType(1);
                break;
        }
    }

    /**
     * Binds a freshly loaded detail to every section and starts the dependent loads; it runs once
     * per successful detail response.
     */
    private void handlerView(final LoanDetail detail) {
        // The page starts at the top, so the bar starts fully transparent until scrolling raises
        // its alpha.
        setNavigationBarAlpha(0);
        mHolder.setImageForNet(ivBarFace, BaseURL.getAbsoluteImageApiUrl(detail.getPlatformlogo()), R.mipmap.default_loan_icon);
        mHolder.setImageForNet(R.id.loandetails_icon, BaseURL.getAbsoluteImageApiUrl(detail.getPlatformlogo()), R.mipmap.default_loan_icon);
        mHolder.setText(tvBarName, detail.getPlatformname());
        mHolder.setText(R.id.loandetails_name, detail.getPlatformname());
        // Both counts are passed through friendly_number before being placed in the
        // views-and-applications text.
        mHolder.setText(R.id.loandetails_count, String.format("%s次浏览 | %s人申请",
                StringUtils.friendly_number(detail.getShownum()), StringUtils.friendly_number(detail.getApplynum())));
        //评分
        if (TextUtils.isEmpty(detail.getScorenum()) || Double.valueOf(detail.getScorenum()) < 18) {
            mHolder.setGone(R.id.loan_detail_score);
            mHolder.setVisibility(R.id.loan_detail_scorenum);
            RatingBar rb = findView(R.id.loan_detail_score_rating);
            rb.setStar(5f);
            mHolder.setText(R.id.loan_detail_score_count, "(" + detail.getScorenum() + "人评论)");
        } else {
            mHolder.setGone(R.id.loan_detail_score);
            mHolder.setVisibility(R.id.loan_detail_scorenum);
            RatingBar rb = findView(R.id.loan_detail_score_rating);
            rb.setStar(Float.valueOf(TextUtils.isEmpty(detail.getScore()) ? "0" : detail.getScore()) / 2);
            mHolder.setText(R.id.loan_detail_score_count, "(" + detail.getScorenum() + "人评论)");
        }

        //获取等级
        requestGradeDetails();

        //标签
        if (detail.getPlatformexplain() != null && detail.getPlatformexplain().length > 0) {
            FlowLayout flowLayout = findView(R.id.laondetail_labs);
            flowLayout.setAdapter(setLoanLabs(detail.getPlatformexplain()));

            mHolder.setVisibility(R.id.laondetail_labs_view);
        } else
            mHolder.setGone(R.id.laondetail_labs_view);

        //简介
        if (!TextUtils.isEmpty(detail.getIntroduction())) {
            ExpandableTextView etv = findView(R.id.expand_text_view);
            etv.setText(detail.getIntroduction());

            mHolder.setVisibility(R.id.expand_text_view);
        } else
            mHolder.setGone(R.id.expand_text_view);

        mHolder.setText(R.id.loandetails_product_features, detail.getPlatformfeature());
        mHolder.setText(R.id.loandetails_needed, detail.getPlatformmaterial());
        // A collection value of 1 means collected; every other value shows the unchecked "收藏"
        // state.
        CheckBox cb = mHolder.getView(R.id.loandetails_collection);
        cb.setChecked(mDetail.getCollection() == 1);
        cb.setText(mDetail.getCollection() == 1 ? "已收藏" : "收藏");

        // Without calculator data the pie chart keeps whatever it showed before.
        if (detail.getLoanCalculator() != null)
            mPieChartFragment.setData(detail.getLoanCalculator());

        // News, other platforms, hot-comment labels and related articles load only after the
        // detail succeeded.
        mLoanNewsFragment.requestLoanNewsData();

        if (detail.getListLoan() != null && detail.getListLoan().size() > 0) {
            rvLoanMoreAdapter.setNewData(detail.getListLoan());
            mHolder.setVisibility(R.id.loandetails_other_view);
        } else
            mHolder.setGone(R.id.loandetails_other_view);

        rvLoanHotComment.requestLabels();
        mLoanArticleNewFragment.requestData();

        // Hides the empty layout and shows the face and share icons that initView hid.
        mEmptyView.setVisibility(View.GONE);
        mHolder.setVisibility(R.id.navigation_face).setVisibility(R.id.navigation_share);
    }

    //平台标签
    private BaseAdapter setLoanLabs(final String[] data) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return data == null ? 0 : data.length;
            }

            @Override
            public String getItem(int position) {
                return data[position];
            }

            @Override
            public long getItemId(int position) {
                // Ids run from 1, one above the position.
                return position + 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The helper reuses convertView when given one, so each tag is re-styled and
                // re-labelled on every call.
                ViewHolder holder = ViewHolder.getViewHolder(LoanProductDetailActivity.this, convertView, null, R.layout.adapter_hot_tag, position);

                TextView tv = holder.getView(R.id.lab_name);
                tv.setBackgroundResource(R.drawable.bg_corners_orange);
                tv.setText(data[position]);
                tv.setTextColor(Color.WHITE);

                return holder.getConvertView();
            }
        };
    }

    /**
     * On this bus tag the user's grade is reloaded, because the grade request is only sent when
     * isLogin(false) passes.
     */
    @Subscriber(tag = "1003")
    public void userLogin(BusEntity entity) {
        requestGradeDetails();
    }

    @Subscriber(tag = "1022")
    public void publishCallBack(String state) {
        // Only state "1019" triggers a reload of the user's grade; other states are ignored.
        switch (state) {
            //发布或者编辑成功
            case "1019":
                requestGradeDetails();
                break;
        }
    }

    /**
     * Resets the evaluation to the same ungraded state as a successful deleteMyTweet response,
     * then redraws the header buttons.
     */
    @Subscriber(tag = "1021")
    public void deleteComment(String state) {
        GradeDetail gradeDetail = new GradeDetail("2");
        gradeDetail.setPlatformid(lpId);
        mDetail.setMyEvaluate(gradeDetail);
        setHeaderButtonView();
    }

    private void requestGradeDetails() {
        // isLogin is called with false here, and the grade request is sent only when it returns
        // true.
        if (isLogin(false))
            startPost(getGradeDetailsApi());
    }

    /**
     * One request object is reused, and its platform id is set again on every call.
     */
    private TweetApi getGradeDetailsApi() {
        if (gradeDetailsApi == null)
            gradeDetailsApi = new TweetApi("getGradeDetails");

        gradeDetailsApi.setPlatformId(lpId);
        return gradeDetailsApi;
    }

    /**
     * Single click dispatcher for the page's buttons, the empty layout and the views in the
     * hot-comment section that reach it through the Operator.
     */
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.empty_layout:
            case R.id.img_error_layout:
                // The retry runs only in error state 1, the lost-network state set in
                // noNetworkError; other error states ignore the tap.
                if (mEmptyView != null && mEmptyView.getErrorState() == 1) {
                    requestData(true);
                }
                break;

            case R.id.loandetails_collection: {
                // A CheckBox toggles itself before onClick runs, so isChecked() here is already
                // the state the user asked for.
                CheckBox cb = mHolder.getView(R.id.loandetails_collection);

                // When isLogin() fails, the automatic toggle is undone and the label restored, and
                // no request is sent.
                if (!isLogin()) {
                    cb.setChecked(!cb.isChecked());
                    if (cb.isChecked())
                        cb.setText("已收藏");
                    else
                        cb.setText("收藏");
                    break;
                }

                TCAgent.onEvent(getApplicationContext(), lpId, "loan_collection");
                // Sends the new checked state; onNext keeps it and onError flips it back.
                startPost(new LoanProductApi("platformService?method=collectJoin")
                        .setPlatformId(lpId)
                        .setCollection(cb.isChecked()));
            }
            break;

            case R.id.loandetails_phone:
                if (isLogin()) {
                    TCAgent.onEvent(getApplicationContext(), lpId, "consumer_hotline");
                    // An empty telephone number shows a toast instead of opening the dialer.
                    if (!TextUtils.isEmpty(mDetail.getTelephone()))
                        UIHelper.openSystemPone(getApplicationContext(), mDetail.getTelephone());
                    else
                        ToastUtils.showLongToast("暂无电话客服");
                }
                break;

            case R.id.loandetails_apply_immediately:
                // When type 1 was passed to show(), applying just closes this page and returns to
                // the caller.
                if (fromType == 1) {
                    finish();
                    break;
                }
                if (!isLogin()) break;
                // The apply record and browse record are posted one after the other without
                // waiting, before the apply page opens.
                startPost(new LoanProductApi("platformService?method=platformApplySave").setPlatformId(lpId));
                startPost(new LoanProductApi("socialService?method=setBrowseRecord").setPlatformId(lpId));

                TCAgent.onEvent(getApplicationContext(), lpId, "online_application_android");

                // Four outcomes: special link 2 asks whether to use the system browser, this one
                // platform id opens the laijief: address, any other non-empty apply link opens in
                // BrowserActivity, and an empty link also opens the laijief: address.
                if (!TextUtils.isEmpty(mDetail.getApplyonline())) {
                    //特殊链接的平台先弹窗让用户选择打开方式
                    if (mDetail.getSpeciallink() == 2) {
                        final List<AlertMenu> menus = new ArrayList<>();
                        menus.add(new AlertMenu("跳转到浏览器"));
                        menus.add(new AlertMenu("仍然打开"));

                        BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                                .setMessage("该平台直接打开可能会发生未知的错误，建议您跳转到浏览器申请，申请结果不会受到任何影响")
                                .setOnItemClickListener(menus, (s, i, dialog) -> {
                                    switch (i) {
                                        case 0:
                                            UIHelper.openSystemBrowser(this, mDetail.getApplyonline());
                                            break;
                                        case 1:
                                            BrowserActivity.show(this, mDetail.getApplyonline(),
                                                    mDetail.getTimebegin(), mDetail.getTimeend(), mDetail.getPlatformid(),
                                                    mDetail.getShareurl(), mDetail.getPlatformname(), mDetail.getPlatformnote());
                                            break;
                                    }
                                    dialog.dismiss();
                                }).setOnCancelListener(null).show();
                        break;
                    } else if (lpId.equals("13312a5f_5b93_4042_9a57_6262f15358e6")) {
                        BrowserActivity.show(this, String.format("laijief:%s", lpId),
                                mDetail.getTimebegin(), mDetail.getTimeend(), mDetail.getPlatformid(),
                                mDetail.getShareurl(), mDetail.getPlatformname(), mDetail.getPlatformnote());
                        break;
                    } else
                        BrowserActivity.show(this, mDetail.getApplyonline(),
                                mDetail.getTimebegin(), mDetail.getTimeend(), mDetail.getPlatformid(),
                                mDetail.getShareurl(), mDetail.getPlatformname(), mDetail.getPlatformnote());
                } else
                    BrowserActivity.show(this, String.format("laijief:%s", lpId),
                            mDetail.getTimebegin(), mDetail.getTimeend(), mDetail.getPlatformid(),
                            mDetail.getShareurl(), mDetail.getPlatformname(), mDetail.getPlatformnote());
                break;

            case R.id.lab_name: {
                //评论Label
                try {
                    // The label text is read from the view's tag; any exception, such as a missing
                    // tag, is caught and printed so the tap does nothing.
                    String tag = v.getTag().toString();
                    LoanCommentActivity.show(this, lpId, tag, mDetail.getMyEvaluate().getDynamicid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.loandetail_get_money:
                // Unlike the other checks this uses isLogin(1); the click stops when it returns
                // false.
                if (!isLogin(1))
                    break;

                // A user who already graded is asked to confirm deleting the review; otherwise the
                // verify request runs with success value "1".
                if ("1".equals(mDetail.getMyEvaluate().getIsgraded())) {
                    final List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("确定"));
                    BottomMenuDialogFragment.newInstantiate(getSupportFragmentManager())
                            .setMessage("是否移除点评？移除后，您的点评及评分也会被删除！")
                            .setOnItemClickListener(menus, new JDialogInterface.OnItemClickListener() {
                                @Override
                                public void onItemClick(String s, int i, JDialogInterface dialog) {
                                    // Deletes by the stored dynamic id; the response resets the
                                    // evaluation in onNext's deleteMyTweet case.
                                    startPost(new TweetApi("deleteMyTweet")
                                            .setDynamicId(mDetail.getMyEvaluate().getDynamicid()));
                                    dialog.dismiss();
                                }
                            }).setOnCancelListener(null).show();

                } else
                    startPost(getVerifyApi("1"));
                break;

            case R.id.loandetail_no_money:
                if (!isLogin())
                    break;

                // The not-paid-out button skips the graded check and always verifies with success
                // value "2".
                startPost(getVerifyApi("2"));
                break;

            case R.id.loan_comment_foot_hot:
                //更多热门评论
                LoanCommentActivity.show(this, lpId, "0", mDetail.getMyEvaluate().getDynamicid());
                break;
            case R.id.loan_comment_edit:
                // A logged-in user who has graded opens their review's detail page; one who has
                // not starts the verify flow with "1".
                if (isLogin())
                    if ("1".equals(mDetail.getMyEvaluate().getIsgraded())) {
                        TweetDetailsActivity.showDynamicDetails(getActivity(), mDetail.getMyEvaluate().getDynamicid());
                    } else {
                        startPost(getVerifyApi("1"));
                    }
                break;

            case R.id.navigation_share:
                // Shares the detail's share URL, name and note with content type "4"; the button
                // is only visible once the detail has loaded.
                ShareDialogFragment.newInstantiate(getSupportFragmentManager())
                        .setShareContent("4", BaseURL.getTweetShareUrl(mDetail.getShareurl()), mDetail.getPlatformname(), mDetail.getPlatformnote())
                        .show();
                break;
        }

    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Up to 10 pixels the bar stays clear, from 11 to 127 alpha is twice the offset (50 gives
        // 100), and beyond 127 it is fully opaque.
        if (scrollY <= 10)
            setNavigationBarAlpha(0);
        else if (scrollY >= 2 && scrollY <= 127) {
            setNavigationBarAlpha(scrollY * 2);
        } else if (scrollY > 127) {
            setNavigationBarAlpha(0xFF);
        }
    }

    /**
     * The background drawable takes alpha on a 0-255 scale, while the views take 0-1, so an alpha
     * of 100 becomes about 0.39 for the face and title.
     */
    public void setNavigationBarAlpha(int alpha) {
        findView(R.id.navigation_bar).getBackground().setAlpha(alpha);
        ivBarFace.setAlpha(alpha / 255f);
        tvBarName.setAlpha(alpha / 255f);
    }

    @Override
    public Context getContext() {
        // Returns the activity itself; initView reads the channel meta value through it.
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The event bus is registered on each start, so the bus callbacks above only fire after
        // the page has started once.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only when the activity is destroyed, so bus events still arrive while the
        // page is stopped.
        EventBus.getDefault().unregister(this);
    }
}
