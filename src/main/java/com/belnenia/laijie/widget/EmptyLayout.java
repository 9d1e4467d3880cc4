/*
 * Shows one full-screen placeholder state over a page, chosen by an int code passed to
 * setErrorType: a loading spinner, a load error, one of several no-data screens, or a
 * deleted-content notice. init inflates one layout that holds two alternative panels: a default
 * image-and-text panel and a remind panel. Every setErrorType call first switches back to the
 * default panel, and then the switch sets the image, text, spinner and padding for the requested
 * code. mErrorState keeps the last recorded code for getErrorState, isLoadError and isLoading, and
 * clickEnable decides whether taps reach the listener set by setOnLayoutClickListener. The
 * remind-panel texts, the cause listener and the no-data message are only read inside
 * setErrorType, so they must be set before the matching call.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;

public class EmptyLayout extends LinearLayout implements View.OnClickListener {
    /**
     * State codes accepted by setErrorType. They are plain ints, so an unknown code still makes
     * the layout visible and resets the default panel and padding, but records no new state.
     */
    public static final int HIDE_LAYOUT = 0x04;
    public static final int DYNAMIC_DEL = 0x07;  // 动态被删除
    public static final int TOPIC_DEL = 0x08;  // 话题被删除
    public static final int LOAN_DEL = 0x09;  // 平台下架
    public static final int DYNAMIC_OR_TOPIC_DEL_BY_ADMIN = 0x0A;  // 动态或话题被管理员删除
    public static final int NO_LOGIN = 0x06;
    public static final int NODATA_HAS_HEAD = 0x0B;
    public static final int NETWORK_LOADING_PERSONAL = 0x0C;
    public static final int NODATA_NONEVIEW = 0x0D;
    public static final int NODATA_COMMENT = 0x0E;
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int NODATA_ENABLE_CLICK = 5;
    private RelativeLayout defaultView;
    public ImageView img;
    private final Context context;
    private OnClickListener listener;
    private LinearLayout remindView;
    private TextView remindTitle;
    private TextView remindCause;
    private TextView tweetTitle;
    private TextView tweetContent;

    /**
     * Remind-panel texts, read only by the DYNAMIC_OR_TOPIC_DEL_BY_ADMIN case of setErrorType. A
     * null or empty value leaves that view's previous text in place.
     */
    private String remindTitleStr;
    private String tweetTitleStr;
    private String tweetContentStr;
    private View.OnClickListener causeListener;
    private RelativeLayout mLayout;
    private ProgressBar mLoading;
    private TextView remindContent;
    /**
     * Last recorded state. dismiss and any setVisibility(GONE) set it to HIDE_LAYOUT. It is not
     * always the code passed to setErrorType: NODATA_HAS_HEAD records NODATA, and
     * NETWORK_LOADING_PERSONAL records NETWORK_LOADING.
     */
    private int mErrorState;
    /**
     * Gates both the root and the image click handlers. Every setErrorType case except HIDE_LAYOUT
     * sets it. It is true for the error and retryable no-data states, and false while loading, for
     * the comment and blank placeholders, and for the deletion notices.
     */
    private boolean clickEnable = true;
    /**
     * Custom no-data message. When it is empty, setTvNoDataContent falls back to the default
     * string resource.
     */
    private String strNoDataContent = "";

    public EmptyLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Inflates without a parent and then adds the result with addView, so every view looked up
     * here belongs to that inflated tree.
     */
    private void init() {
        View view = View.inflate(context, R.layout.view_error_layout, null);
        defaultView = (RelativeLayout) view.findViewById(R.id.default_view);
        remindView = (LinearLayout) view.findViewById(R.id.tweet_remind_view);
        remindTitle = (TextView) view.findViewById(R.id.empty_remind_title);
        remindCause = (TextView) view.findViewById(R.id.empty_remind_cause);
        tweetTitle = (TextView) view.findViewById(R.id.empty_tweet_title);
        tweetContent = (TextView) view.findViewById(R.id.empty_tweet_content);
        img = (ImageView) view.findViewById(R.id.img_error_layout);
        remindContent = (TextView) view.findViewById(R.id.tv_error_layout);
        mLayout = (RelativeLayout) view.findViewById(R.id.pageerrLayout);
        mLoading = (ProgressBar) view.findViewById(R.id.animProgress);
        setBackgroundColor(Color.WHITE);
        // The whole layout and the image both forward taps to the same listener, each only while
        // clickEnable is true. The image handler passes the image itself as the clicked view.
        setOnClickListener(this);
        img.setOnClickListener(v -> {
            if (clickEnable && listener != null)
                listener.onClick(v);
        });
        addView(view);
        changeErrorLayoutBgMode(context);
    }

    public void changeErrorLayoutBgMode(Context context) {

    }

    /**
     * The state is set to HIDE_LAYOUT here and again by the setVisibility override.
     */
    public void dismiss() {
        mErrorState = HIDE_LAYOUT;
        setVisibility(View.GONE);
    }

    public int getErrorState() {
        return mErrorState;
    }

    public boolean isLoadError() {
        return mErrorState == NETWORK_ERROR;
    }

    public boolean isLoading() {
        return mErrorState == NETWORK_LOADING;
    }

    @Override
    public void onClick(View v) {
        if (clickEnable && listener != null)
            listener.onClick(v);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onSkinChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void onSkinChanged() {
    }

    public void setErrorMessage(String msg) {
        remindContent.setText(msg);
    }

    /**
     * Any exception thrown while setting the image is caught here, so callers never see it.
     */
    public void setErrorImag(int imgResource) {
        try{
            img.setImageResource(imgResource);
        }catch (Exception e){

        }
    }

    public void setErrorType(int i) {
        setVisibility(View.VISIBLE);
        defaultView.setVisibility(View.VISIBLE);
        remindView.setVisibility(View.GONE);
        // Every call starts from the same base: layout visible, default panel shown, remind panel
        // hidden, and the panel's first child given 120dp top padding. Padding and panel changes
        // from an earlier code therefore do not carry over. For example, NODATA_COMMENT (10dp)
        // followed by NODATA gets 120dp again.
        defaultView.getChildAt(0).setPadding(0, (int) TDevice.dp2px(120), 0, 0);

        switch (i) {
            // Goes through the setVisibility override, which records HIDE_LAYOUT as the state.
            case HIDE_LAYOUT:
                setVisibility(View.GONE);
                break;
            case NETWORK_ERROR:
                mErrorState = NETWORK_ERROR;
                // Both the message and the image depend on TDevice.hasInternet(). With a
                // connection the failure is shown as a load error, and without one as a network
                // error. Both variants allow tap-to-retry.
                if (TDevice.hasInternet()) {
                    remindContent.setText(R.string.error_view_load_error_click_to_refresh);
                    img.setImageResource(R.mipmap.src_empty_failed);
                } else {
                    remindContent.setText(R.string.error_view_network_error_click_to_refresh);
                    img.setImageResource(R.mipmap.src_empty_no_network);
                }
                img.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                clickEnable = true;
                break;
            case NETWORK_LOADING:
                mErrorState = NETWORK_LOADING;
                mLoading.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
                remindContent.setText(R.string.error_view_loading);
                clickEnable = false;
                break;
            case NODATA:
                mErrorState = NODATA;
                img.setImageResource(R.mipmap.src_none);
                img.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                setTvNoDataContent();
                clickEnable = true;
                break;
            // Same as NODATA but with 60dp top padding for pages that have a header above. The
            // state stays NODATA, so getErrorState cannot tell the two apart.
            case NODATA_HAS_HEAD:
                defaultView.getChildAt(0).setPadding(0, (int) TDevice.dp2px(60), 0, 0);
                mErrorState = NODATA;
                img.setImageResource(R.mipmap.src_none);
                img.setVisibility(View.VISIBLE);
                remindContent.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                setTvNoDataContent();
                clickEnable = true;
                break;
            case NODATA_COMMENT:
                // Compact placeholder for comment lists: 10dp padding, no image, fixed text, and
                // taps disabled.
                defaultView.getChildAt(0).setPadding(0, (int) TDevice.dp2px(10), 0, 0);
                mErrorState = NODATA_COMMENT;
                img.setVisibility(View.GONE);
                remindContent.setVisibility(View.VISIBLE);
                setErrorMessage("暂无相关评论");
                mLoading.setVisibility(View.GONE);
                clickEnable = false;
                break;
            // Hides the image, the text and the spinner, leaving only the white background. Of the
            // later codes, only NODATA_HAS_HEAD and NODATA_COMMENT make the message text visible
            // again.
            case NODATA_NONEVIEW:
                mErrorState = NODATA_NONEVIEW;
                img.setVisibility(View.GONE);
                remindContent.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                clickEnable = false;
                break;
            // Like NODATA but with a different empty image. The custom no-data text applies here
            // too.
            case NODATA_ENABLE_CLICK:
                mErrorState = NODATA_ENABLE_CLICK;
                img.setImageResource(R.mipmap.src_empty_none);
                img.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                setTvNoDataContent();
                clickEnable = true;
                break;
            // The three deletion notices differ only in message and state code. All of them set
            // clickEnable to false, so taps reach no listener.
            case DYNAMIC_DEL:
                mErrorState = DYNAMIC_DEL;
                img.setImageResource(R.mipmap.src_none);
                img.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                setErrorMessage("动态已删除");
                clickEnable = false;
                break;
            case TOPIC_DEL:
                mErrorState = TOPIC_DEL;
                img.setImageResource(R.mipmap.src_none);
                img.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                setErrorMessage("话题已删除");
                clickEnable = false;
                break;
            case LOAN_DEL:
                mErrorState = LOAN_DEL;
                img.setImageResource(R.mipmap.src_none);
                img.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                setErrorMessage("平台已下架");
                clickEnable = false;
                break;
            case DYNAMIC_OR_TOPIC_DEL_BY_ADMIN:
                mErrorState = LOAN_DEL;
                img.setImageResource(R.mipmap.src_none);
                img.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                clickEnable = false;

                // Swaps to the remind panel. Each text is written only when its string is
                // non-empty, and the cause listener only when one is set; otherwise the values
                // from an earlier call stay. The tweet title and content pass through
                // InputHelper.displayEmoji before display.
                defaultView.setVisibility(View.GONE);
                remindView.setVisibility(View.VISIBLE);
                if (causeListener != null) {
                    remindCause.setOnClickListener(causeListener);
                }
                if (!TextUtils.isEmpty(remindTitleStr)) {
                    remindTitle.setText(remindTitleStr);
                }
                if (!TextUtils.isEmpty(tweetTitleStr)) {
                    // The tweet title view is made visible only here and is never hidden again by
                    // this class.
                    tweetTitle.setVisibility(View.VISIBLE);
                    tweetTitle.setText(InputHelper.displayEmoji(AppContext.resources(), tweetTitleStr));
                }
                if (!TextUtils.isEmpty(tweetContentStr)) {
                    tweetContent.setText(InputHelper.displayEmoji(AppContext.resources(), tweetContentStr));
                }
                break;

            // Loading with 60dp padding. It records NETWORK_LOADING, so isLoading() returns true
            // just as for the plain loading code.
            case NETWORK_LOADING_PERSONAL:
                defaultView.getChildAt(0).setPadding(0, (int) TDevice.dp2px(60), 0, 0);
                mErrorState = NETWORK_LOADING;
                mLoading.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
                remindContent.setText(R.string.error_view_loading);
                clickEnable = false;
                break;
        }
    }

    public void setCauseListener(OnClickListener causeListener) {
        this.causeListener = causeListener;
    }

    public void setTweetContentStr(String tweetContentStr) {
        this.tweetContentStr = tweetContentStr;
    }

    public void setTweetTitleStr(String tweetTitleStr) {
        this.tweetTitleStr = tweetTitleStr;
    }

    public void setRemindTitleStr(String remindTitleStr) {
        this.remindTitleStr = remindTitleStr;
    }

    public void setNoDataContent(String noDataContent) {
        strNoDataContent = noDataContent;
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the text from setNoDataContent when it is non-empty, otherwise the default no-data
     * string. It is called by NODATA, NODATA_HAS_HEAD and NODATA_ENABLE_CLICK.
     */
    public void setTvNoDataContent() {
        if (!strNoDataContent.equals("")) {
            remindContent.setText(strNoDataContent);
        } else {
            remindContent.setText(R.string.error_view_no_data);
        }
    }

    /**
     * Any hide records HIDE_LAYOUT, whether it comes from dismiss, setErrorType(HIDE_LAYOUT) or
     * outside code. Showing does not touch the state, so setErrorType records it per case after
     * making the view visible.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.GONE)
            mErrorState = HIDE_LAYOUT;
        super.setVisibility(visibility);
    }
}
