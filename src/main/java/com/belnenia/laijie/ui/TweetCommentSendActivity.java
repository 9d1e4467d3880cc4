/*
 * Shows a bottom comment bar over a lightly dimmed full-screen window for posting a comment or
 * reply on a tweet, with a switchable emoji panel. Launch extras give the tweet id, an optional
 * reply target and a list position, and initData restores any saved draft and opens the soft
 * keyboard. Sending goes through commentTweet and startPost; the success callback broadcasts the
 * new comment on EventBus and clears the draft. onLayoutChange watches the root view's bottom edge
 * to detect the soft keyboard closing and finishes the screen then, unless an emoji switch has
 * cleared isFinish, and onDestroy stores whatever text remains as the draft.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belnenia.jemoji.EmojiKeyboardFragment;
import com.belnenia.jemoji.Emojicon;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jemoji.OnEmojiClickListener;
import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.TweetDetailsApi;
import com.belnenia.laijie.entity.resulte.TweetComment;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.rxbus.rxbean.RxTweetComment;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import org.simple.eventbus.EventBus;

public class TweetCommentSendActivity extends BaseRxActivity implements View.OnLayoutChangeListener {
    /**
     * Storage key for the draft under SPUtil; initData replaces this placeholder with tweetId +
     * replyuserid, so tweet "123" without a reply target gives "123" and with reply id "45" gives
     * "12345".
     */
    private String draft = "draft";
    /**
     * 动弹id
     **/
    private String tweetId;
    /**
     * Passed back unchanged inside the RxTweetComment event posted on success.
     */
    private int position;
    private EditText mSay;
    private Button mBtnCommit;

    private User user;

    /**
     * 回复给用户的id
     **/
    private String replyuserid = "";
    /**
     * 回复给用户的name
     **/
    private String replyName = "";
    private TweetDetailsApi sendCommentApi;
    protected FragmentManager mManager;
    protected String mTag;
    /**
     * Created once with the activity and attached to R.id.fl_face in initView.
     */
    private final EmojiKeyboardFragment mEmojiKeyboard = new EmojiKeyboardFragment();
    private ImageButton faceImg;
    private Animation outAnimation, inAnimation;
    private LinearLayout bottomView;
    private View activityRootView;
    //屏幕高度与软键盘判定高度
    private int screenHeight = 0;
    /**
     * One third of the screen height; a change of the root view's bottom edge larger than this
     * counts as the soft keyboard opening or closing.
     */
    private int keyHeight = 0;
    /**
     * 表情键盘和软件键盘切换，不finish的标志
     **/
    private boolean isFinish = true;


    /**
     * Empty reply id and name mean a plain comment; when both are non-empty, initData shows a
     * "回复：" hint and commentTweet sends a reply.
     */
    public static void show(Context context, String tweetId, String replyuserid, String replyName, int position) {
        Intent intent = new Intent(context, TweetCommentSendActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("tweetId", tweetId);
        intent.putExtra("replyuserid", replyuserid);
        intent.putExtra("replyName", replyName);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    public static void show(Context context, String tweetId, int position) {
        show(context, tweetId, "", "", position);
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        try {
            tweetId = bundle.getString("tweetId");
            replyuserid = bundle.getString("replyuserid");
            replyName = bundle.getString("replyName");
            position = bundle.getInt("position");
            KLog.w("tweetId = " + tweetId);
            KLog.w("replyuserid = " + replyuserid);
            KLog.w("replyName = " + replyName);
            KLog.w("position = " + position);
        } catch (Exception e) {
            return false;
        }
        // The extras are read first, then the base class check decides the result.
        return super.onBundle(bundle);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_tweet_comment_send;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The user is reread on every resume; registering the listener relies on initView having
        // already found activityRootView.
        user = AppContext.getInstance().getUser_2();
        activityRootView.addOnLayoutChangeListener(this);
    }

    @Override
    protected void initView() {
        Window win = getWindow();
        //将宽高设置为铺满屏幕
        WindowManager.LayoutParams lp = win.getAttributes();
        // Stretches the window to full screen, and dimAmount 0.1 only lightly dims what lies
        // behind.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.1f;
        win.setAttributes(lp);

        bottomView = (LinearLayout) findView(R.id.bottomView);
        mSay = (EditText) fc(R.id.et_comment);
        mBtnCommit = (Button) fc(R.id.btn_comment_send);
        faceImg = (ImageButton) findView(R.id.ib_face_comment);
        faceImg.setOnClickListener(new NoDoubleClickListener(this).setDoubleTime(0));
        findView(R.id.view).setOnClickListener(new NoDoubleClickListener(this).setDoubleTime(500));
        mSay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables sending, whitespace included; commentTweet trims and
                // rejects blank input itself.
                mBtnCommit.setEnabled(s.length() > 0);
            }
        });
        mEmojiKeyboard.setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmojiClick(Emojicon v) {
                InputHelper.input2OSC(mSay, v);
            }

            @Override
            public void onDeleteButtonClick(View v) {
                InputHelper.backspace(mSay);
            }
        });

        activityRootView = findView(R.id.root_layout);
        //屏幕高度的1/3作为软键盘弹起/收起的判定值
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // For example, a 1920-pixel-high display gives keyHeight 640.
        keyHeight = screenHeight / 3;

        getSupportFragmentManager().beginTransaction().replace(R.id.fl_face, mEmojiKeyboard).commit();

        bottomView.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        draft = tweetId + replyuserid;
        sendCommentApi = new TweetDetailsApi("sendPublishReplies");
        sendCommentApi.setDynamicId(tweetId);

        // A stored draft is converted back into displayed emoji and the cursor is placed at its
        // end; with no draft the field is cleared.
        String saveDraft = SPUtil.getString(draft, "");
        KLog.w("saveDraft = " + saveDraft);
        if (!TextUtils.isEmpty(saveDraft)) {
            mSay.setText(InputHelper.displayEmoji(AppContext.resources(), saveDraft));
            mSay.setSelection(saveDraft.length());
        } else {
            mSay.setText("");
        }

        if (!TextUtils.isEmpty(replyuserid) && !TextUtils.isEmpty(replyName)) {
            mSay.setHint("回复：" + replyName);
        }

        outAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_out_bottom);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_in_bottom);

        bottomView.setVisibility(View.VISIBLE);
        bottomView.clearAnimation();
        // Slides the bar in, then posts the soft-keyboard request 60 ms later on the field's
        // queue.
        bottomView.startAnimation(inAnimation);
        mSay.postDelayed(() -> TDevice.showSoftKeyboard(mSay), 60);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the text field while the emoji panel is up hides the panel and restores the
            // emoji icon.
            case R.id.et_comment:
                if (mEmojiKeyboard.getEmojiKeyBoardState()) {
                    mEmojiKeyboard.hideEmojiKeyBoard();
                    faceImg.setImageResource(R.mipmap.btn_emoji_normal);
                }
                break;
            case R.id.btn_comment_send:
                commentTweet();
                break;
            case R.id.ib_face_comment:
                handleEmojiClick(v);
                break;
            // Tapping the area outside the bar hides the keyboard, slides the bar out and
            // finishes; unsent text survives through saveDraft in onDestroy.
            case R.id.view:
                TDevice.hideSoftKeyboard(v);
                bottomView.setVisibility(View.GONE);
                bottomView.clearAnimation();
                bottomView.startAnimation(outAnimation);
                finish();
                break;
        }
    }

    private void commentTweet() {
        // Trims the text and collapses each run of whitespace to one space, so "  hi\n\n  there "
        // is sent as "hi there".
        String content = mSay.getText().toString().trim().replaceAll("[\\s\\n]+", " ");
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast("请输入文字");
        } else if (!AppContext.getInstance().isLogin()) {
            LoginActivity.show(getActivity());
        } else {
            // Code 1 with an empty reply id posts a comment; code 2 with replyuserid posts a reply
            // to that user.
            if (TextUtils.isEmpty(replyuserid)) {
                //评论
                sendCommentApi.setCode(1).setReplyid("").setContent(content);
            } else {
                //回复
                sendCommentApi.setCode(2).setReplyid(replyuserid).setContent(content);
            }
            startPost(sendCommentApi, true);
        }
    }

    private void saveDraft() {
        // Only non-blank text is stored; blank input leaves any earlier stored value as it was.
        String content = mSay.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            setDraft(content);
        }
    }

    private void cleanDraft() {
        setDraft("");
    }

    private void setDraft(String draftValue) {
        // Writes the value under the draft key and then empties the field, so saving and clearing
        // both leave the input blank.
        SPUtil.putString(draft, draftValue);
        mSay.setText("");
        SPUtil.getString(draft, "");
    }

    @Override
    public void onStart(String method) {
        super.onStart(method);
        // The wait dialog covers the request from start to finish; onNext also hides it directly.
        showWaitDialog();
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        hideWaitDialog();
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        // Code 0 clears the draft and shows the server message; 513 asks the user to log in again;
        // any other code is only logged.
        if (e.getCode() == 0) {
            cleanDraft();
            ToastUtils.showShortToast(e.getDisplayMessage());
        } else if (e.getCode() == 513) {
            ToastUtils.showShortToast("登录失效，请重新登录");
            LoginActivity.show(getActivity(), 0);
        } else {
            KLog.e(e.getDisplayMessage());
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> stringBaseResultEntity, String method) {
        super.onNext(stringBaseResultEntity, method);
        hideWaitDialog();

        // The result string is parsed into a TweetComment, and its replyid is combined with the
        // sent content and the reply target into the "COMMENT_SEND_SUCCESS" event.
        TweetComment tweetComment = stringToEntity(stringBaseResultEntity.getResult(), TweetComment.class);
        RxTweetComment rxTweetComment = new RxTweetComment(tweetId, position, sendCommentApi.getContent(), tweetComment.getReplyid()
                , replyName, replyuserid);
        EventBus.getDefault().post(rxTweetComment, "COMMENT_SEND_SUCCESS");
        cleanDraft();

        KLog.w("评论成功");
        bottomView.setVisibility(View.GONE);
        bottomView.clearAnimation();
        bottomView.startAnimation(outAnimation);
        // With the emoji panel showing, the screen finishes at once; otherwise the soft keyboard
        // is hidden, and onLayoutChange sees it close and finishes while isFinish is true.
        if (mEmojiKeyboard.isShow()) {
            finish();
        } else {
            TDevice.hideSoftKeyboard(mBtnCommit);

        }
    }

    private void handleEmojiClick(View v) {
        // 执行切换动作
        if (!mEmojiKeyboard.isShow()) {
            KLog.w("隐藏表情键盘,弹出系统键盘");
            isFinish = false;
            mEmojiKeyboard.hideSoftKeyboard();
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEmojiKeyboard.showEmojiKeyBoard();
                    faceImg.setImageResource(R.mipmap.btn_image_keyboard);
                    mSayrequestFocus();
                }
            }, 280);
        } else {
            KLog.w("显示表情键盘");
            mEmojiKeyboard.showSoftKeyboard(mSay);
            mEmojiKeyboard.hideEmojiKeyBoard();
            faceImg.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    private void mSayrequestFocus() {
        // Makes the field focusable in both touch and non-touch modes before asking for focus.
        mSay.setFocusable(true);
        mSay.setFocusableInTouchMode(true);
        mSay.requestFocus();
        mSay.requestFocusFromTouch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any text still in the field after sending or dismissing is stored as the draft for the
        // next open with the same key.
        saveDraft();
    }

    /**
     * Compares the root view's old and new bottom edges and skips a zero on either side. With
     * keyHeight 640, bottom going from 1100 to 1920 (a rise of 820) means the keyboard closed,
     * while 1920 to 1100 means it opened and is ignored.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            // 软键盘弹起，不处理
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            // While the emoji panel is showing, the keyboard closing is part of a switch and
            // leaves the screen open.
            if (mEmojiKeyboard.getEmojiKeyBoardState()) {
                // 表情键盘显示中，不关闭
            } else {
                // isFinish works as a one-shot: when true the bar hides and the screen finishes
                // 500 ms later; when false the collapse was caused by an emoji switch, so it is
                // consumed and the flag reset.
                if (isFinish) {
                    KLog.w("监听到软件盘关闭...2");
                    bottomView.setVisibility(View.GONE);
                    bottomView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                } else {
                    isFinish = true;
                }
            }
        }
    }
}
