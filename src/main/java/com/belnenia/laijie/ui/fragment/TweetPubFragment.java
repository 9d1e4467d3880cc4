/*
 * Builds the screen for writing a post: body text with an emoji keyboard, an optional title,
 * pictures, a location, and for one variant a star rating, a grade choice, a review time and an
 * amount. The operator first calls a tweetPublishType overload to set which inputs are visible and
 * to refill them from server data or a saved draft from AppContext. It then reads the user's input
 * back through the getters. The rating listener, setGradeState and both overloads all write the
 * shared fields startNumStr, startEvaluate and gradeStateStr. initView must run before either
 * overload, because the overloads use the views it binds.
 */
package com.belnenia.laijie.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnenia.jdialog.AdapterDialogFragment;
import com.belnenia.jemoji.EmojiKeyboardFragment;
import com.belnenia.jemoji.Emojicon;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jemoji.OnEmojiClickListener;
import com.belnenia.jtools.widget.RatingBar;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.GradeDetail;
import com.belnenia.laijie.entity.resulte.TweetPublish;
import com.belnenia.laijie.interfaces.contract.TweetPubContract;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.base.BaseFragment;
import com.belnenia.laijie.widget.TweetPicturesPreviewer;

public class TweetPubFragment extends BaseFragment
        implements View.OnFocusChangeListener, TweetPubContract.ITweetViewImp {
    /**
     * Shown only while gradeStateStr is "1"; setGradeState switches it between VISIBLE and GONE.
     */
    private LinearLayout gradedView;//已下款 布局
    private TextView tvLocation, gradeTime, startAdjective, howToPub;
    private RatingBar ratingbar;
    private EditText gradePrice, talking_topic;
    private EditText mSay;
    private TweetPicturesPreviewer mTweetPictures;
    /**
     * Set only by instance(). The location click calls it, so the fragment has to be built through
     * that factory.
     */
    public TweetPubContract.Operator mOperator;
    /**
     * One keyboard per fragment. initView places it into lay_emoji_keyboard, and its emoji and
     * delete events edit only mSay.
     */
    private final EmojiKeyboardFragment mEmojiKeyboard = new EmojiKeyboardFragment();
    private ImageButton faceImage, picImage;
    private LinearLayout layoutGrade, viewTag;
    private RelativeLayout grade, noGrade;
    /**
     * Stays "0" until a tweetPublishType overload stores the real type. onFocusChange compares it
     * with "1011" to decide whether the picture button appears.
     */
    private String tweetType = "0";
    private boolean contentOrPrice = true;
    private NestedScrollView scrollView;
    /**
     * These labels fill the review-time dialog. timesSelect is the chosen index, and -1 means
     * nothing has been picked yet; it is passed back to the dialog as the current selection.
     */
    private String[] timesArr = { "1天内", "2天内", "3天内", "7天内", "30天内", "超过30" };
    private int timesSelect = -1;
    /**
     * Holds twice the star count as a string, so 4 stars are stored as String.valueOf of 8. It
     * stays empty until the bar is rated or a score is loaded.
     */
    private String startNumStr = "";//报星数
    /**
     * Holds "1", "2" or "3", bucketed from the star count. It stays empty until a rating exists.
     */
    private String startEvaluate = "";//星级评价
    /**
     * Anything other than "1" takes the non-graded branch in setGradeState.
     */
    private String gradeStateStr = "1";//是否下款
    public static TweetPubFragment instance(TweetPubContract.Operator operator) {
        TweetPubFragment f = new TweetPubFragment();
        f.mOperator = operator;
        return f;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_tweet_pub;
    }

    @Override
    protected void initView() {
        scrollView = findView(R.id.sc);//屏幕滚动布局
        layoutGrade = findView(R.id.layout_grade);//报星view
        gradedView = findView(R.id.graded_view);//下款布局 是否下款选中时显示

        viewTag = findView(R.id.view_tag);
        gradeTime = fc(R.id.grade_time);
        gradePrice = findView(R.id.grade_price);
        // Focusing the amount field hides the picture and emoji buttons and scrolls the page; see
        // onFocusChange.
        gradePrice.setOnFocusChangeListener(this);
        startAdjective = findView(R.id.start_adjective);//报星形容词
        ratingbar = findView(R.id.ratingbar);//报星评分条
        grade = fc(R.id.rl_grade);
        noGrade = fc(R.id.rl_no_grade);

        // The star count maps to an adjective and an evaluate code. Example: 3.5 stars passes > 3,
        // so it shows the second adjective, sets evaluate "1" and stores 7. Exactly 4 also lands
        // in the > 3 bucket, and 1 or less gives "3". Both tweetPublishType paths repeat this
        // mapping, so keep all three copies in step.
        ratingbar.setOnRatingChangeListener((RatingCount) -> {
            startNumStr = String.valueOf(RatingCount * 2);
            if (RatingCount > 4) {
                startAdjective.setText("很棒");
                startEvaluate = "1";
            } else if (RatingCount > 3) {
                startAdjective.setText("挺好");
                startEvaluate = "1";
            } else if (RatingCount > 2) {
                startAdjective.setText("不错");
                startEvaluate = "2";
            } else if (RatingCount > 1) {
                startAdjective.setText("还行");
                startEvaluate = "2";
            } else {
                startAdjective.setText("一般");
                startEvaluate = "3";
            }
        });
        talking_topic = findView(R.id.talking_topic);//标题
        howToPub = findView(R.id.how_to_pub);
        howToPub.setOnClickListener(this);
        talking_topic.setOnFocusChangeListener(this);

        mSay = fc(R.id.talking_say);//内容
        mSay.setOnFocusChangeListener(this);

        faceImage = findView(R.id.tweet_pub_select_face);
        faceImage.setOnClickListener(this);
        mTweetPictures = findView(R.id.talking_pictures);
        // Any touch on the picture area closes both keyboards. Returning false lets the previewer
        // still handle the touch itself.
        mTweetPictures.setOnTouchListener((v, event) -> {
            mEmojiKeyboard.hideAllKeyBoard();
            return false;
        });

        tvLocation = findView(R.id.talking_location);
        tvLocation.setOnClickListener(this);
        picImage = findView(R.id.tweet_pub_select_picture);
        picImage.setOnClickListener(this);

        // The keyboard is attached here before its listener is set. commit() only schedules the
        // transaction, so the keyboard's view is not ready at once.
        getChildFragmentManager().beginTransaction().replace(R.id.lay_emoji_keyboard, mEmojiKeyboard).commit();

        mEmojiKeyboard.setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmojiClick(Emojicon emojicon) {
                InputHelper.input2OSC(mSay, emojicon);
            }

            @Override
            public void onDeleteButtonClick(View v) {
                InputHelper.backspace(mSay);
            }
        });
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the view id picks the branch.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.talking_location) {//定位按钮特殊处理方式
            mOperator.startLocation();
        } else if (i == R.id.tweet_pub_select_picture) {
            mEmojiKeyboard.hideAllKeyBoard();
            mTweetPictures.onLoadMoreClick();
        } else if (i == R.id.tweet_pub_select_face) {
            handleEmojiClick(v);
        } else if (i == R.id.how_to_pub) {
            //怎样才能获得报星和下款？
            BrowserActivity.show(getActivity(), BaseURL.howToPubTweet());
        } else if (i == R.id.talking_say) {
            // Tapping the body while the emoji panel is open closes the panel and restores the
            // emoji icon, leaving room for the soft keyboard.
            if (mEmojiKeyboard.getEmojiKeyBoardState()) {
                mEmojiKeyboard.hideEmojiKeyBoard();
                faceImage.setImageResource(R.mipmap.btn_emoji_normal);
            }
        } else if (i == R.id.rl_grade) {
            KLog.w("已下款");
            setGradeState("1");
        } else if (i == R.id.rl_no_grade) {
            KLog.w("未下款");
            setGradeState("2");
        } else if (i == R.id.grade_time) {
            // The dialog opens with the current selection highlighted. Picking an item stores both
            // its label and its index, so reopening the dialog shows the same choice.
            AdapterDialogFragment.getInstantiate(getFragmentManager())
                    .setContent(timesArr,timesSelect)
                    .setOnItemClickListener((tag, position, dialog) -> {
                        gradeTime.setText(timesArr[position]);
                        timesSelect = position;
                        dialog.dismiss();
                    }).show();
        }
    }

    /**
     * Toggles between the emoji panel and the soft keyboard. When the panel is hidden, the soft
     * keyboard is closed first and the panel appears 280 ms later, giving the soft keyboard time
     * to close. Focus then moves to mSay so emojis land there. Otherwise the reverse happens and
     * the soft keyboard opens on mSay.
     */
    private void handleEmojiClick(final View v) {
        if (!mEmojiKeyboard.isShow()) {
            mEmojiKeyboard.hideSoftKeyboard();
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEmojiKeyboard.showEmojiKeyBoard();
                    faceImage.setImageResource(R.mipmap.btn_image_keyboard);
                    mSayrequestFocus();
                }
            }, 280);
        } else {
            mEmojiKeyboard.hideEmojiKeyBoard();
            mEmojiKeyboard.showSoftKeyboard(mSay);
            faceImage.setImageResource(R.mipmap.btn_emoji_normal);
        }
    }

    /**
     * Both focusable flags are set before focus is requested, so the request still works if the
     * field was made non-focusable. requestFocusFromTouch also puts the view into touch mode.
     */
    private void mSayrequestFocus() {
        mSay.setFocusable(true);
        mSay.setFocusableInTouchMode(true);
        mSay.requestFocus();
        mSay.requestFocusFromTouch();
    }

    /**
     * 是否下款 默认为已下款
     */
    private void setGradeState(String s) {
        // A null or empty value falls back to "1". Any other value, such as "2", shows the
        // non-graded look.
        gradeStateStr = TextUtils.isEmpty(s)?"1":s;
        KLog.w("gradeStateStr:"+gradeStateStr);
        if (gradeStateStr.equals("1")) {
            grade.setBackgroundResource(R.drawable.shape_bg_red_radius5);
            noGrade.setBackgroundResource(R.drawable.shape_bg_gray_bcbcbc_radius5);
            gradedView.setVisibility(View.VISIBLE);
        } else {
            noGrade.setBackgroundResource(R.drawable.shape_bg_red_radius5);
            grade.setBackgroundResource(R.drawable.shape_bg_gray_bcbcbc_radius5);
            gradedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLocInfo(String information) {
        tvLocation.setText(information);
    }

    @Override
    public String getContent() {
        // Returns an empty string if the view has not been bound yet.
        return (mSay != null) ? mSay.getText().toString() : "";
    }

    @Override
    public String getGradeState() {

        return gradeStateStr;
    }

    @Override
    public String getStarNum() {
        return startNumStr;
    }

    @Override
    public String getEvaluate() {
        return startEvaluate;
    }

    @Override
    public String getGradeTime() {
        // Returns whatever label the dialog, server data or draft last placed in the view,
        // trimmed. If none was set, it returns the layout's text.
        return gradeTime.getText().toString().trim();
    }

    @Override
    public String getGradePrice() {
        return gradePrice.getText().toString().trim();
    }

    @Override
    public String getTopic() {
        return (talking_topic != null) ? talking_topic.getText().toString() : "";
    }

    @Override
    public String[] getImages() {
        return mTweetPictures.getPaths();
    }

    /**
     * 界面点击返回键
     */
    @Override
    public boolean onBack() {
        // Returns true only when the emoji panel was open and this call closed it. Otherwise the
        // back press is left to the caller.
        boolean re = false;
        if (mEmojiKeyboard.getEmojiKeyBoardState()) {
            mEmojiKeyboard.hideAllKeyBoard();
            re = true;
        }
        return re;
    }

    @Override
    public void tweetPublishType(String type, String topId) {
        tweetType = type;
        // The rating section is always hidden in this overload. Types other than the three below
        // keep the layout's default title visibility and hint.
        layoutGrade.setVisibility(View.GONE);
        //区分 --根据不同的发布动弹类型 显示 隐藏话题栏输入框
        if (type.equals("1008")) {
            talking_topic.setVisibility(View.GONE);
        } else if (type.equals("1009")) {
            talking_topic.setVisibility(View.VISIBLE);
            mSay.setHint("请输入话题详情(2000字以内)");
            howToPub.setVisibility(View.VISIBLE);
        } else if (type.equals("1010")) {
            talking_topic.setVisibility(View.GONE);
            mSay.setHint("请发表您的观点(1~2000字)");
        }


        //Tweet 动弹
        TweetPublish tweetPublish = AppContext.getTweetPublishData(type + topId);
        if (!TextUtils.isEmpty(tweetPublish.getTopic())) {
            talking_topic.setText(tweetPublish.getTopic());
            talking_topic.setSelection(talking_topic.getText().length());
        }

        if (!TextUtils.isEmpty(tweetPublish.getContent())) {
            // Stored text is turned back into displayable emoji, and the cursor is put at the end
            // so typing continues after the draft.
            mSay.setText(InputHelper.displayEmoji(AppContext.resources(), tweetPublish.getContent()));
            mSay.setSelection(mSay.getText().length());
        }

        if (tweetPublish.getImages() != null) {
            mTweetPictures.set(tweetPublish.getImages());
        }
    }

    @Override
    public void tweetPublishType(String type, GradeDetail gradeDetail) {
        // This grade variant always hides the title and the picture button and shows the rating
        // section. Focusing the body can show the picture button again unless the type is "1011".
        tweetType = type;
        talking_topic.setVisibility(View.GONE);
        layoutGrade.setVisibility(View.VISIBLE);
        picImage.setVisibility(View.GONE);
        // When getIsgraded is "1", the earlier review from the server refills the form. Otherwise
        // only the guidance hint and the grade state are set.
        if (gradeDetail.getIsgraded().equals("1")) {
            setGradeState(gradeDetail.getIssuccess());

            if (!TextUtils.isEmpty(gradeDetail.getContent())) {
                mSay.setText(InputHelper.displayEmoji(AppContext.resources(), gradeDetail.getContent()));
                mSay.setSelection(mSay.getText().length());
            }

            if (!TextUtils.isEmpty(gradeDetail.getReviewtime())) {
                gradeTime.setText(gradeDetail.getReviewtime());
            }

            if (!TextUtils.isEmpty(gradeDetail.getMoney())) {
                gradePrice.setText(gradeDetail.getMoney());
            }
            if (!TextUtils.isEmpty(gradeDetail.getScore())) {
                startNumStr = gradeDetail.getScore();
                // The score is stored doubled, so "7" puts 3.5 stars on the bar and lands in the >
                // 3 bucket. A non-numeric score makes Float.valueOf throw NumberFormatException.
                float score = Float.valueOf(gradeDetail.getScore()) / 2;
                ratingbar.setStar(score);
                if (score > 4) {
                    startAdjective.setText("很棒");
                    startEvaluate = "1";
                } else if (score > 3) {
                    startAdjective.setText("挺好");
                    startEvaluate = "1";
                } else if (score > 2) {
                    startAdjective.setText("不错");
                    startEvaluate = "2";
                } else if (score > 1) {
                    startAdjective.setText("还行");
                    startEvaluate = "2";
                } else {
                    startAdjective.setText("一般");
                    startEvaluate = "3";
                }
            }
        } else {
            mSay.setHint(
                    "1.请用文明用语，如有侮辱性语言评论将被删除；\n" + "2.请客观评价，不要只将是否下款作为评论的唯一依据。");

            setGradeState(gradeDetail.getIssuccess());
        }

        // The local draft, keyed by type plus platform id, is applied after the server values. Any
        // non-empty draft field therefore overrides them.
        TweetPublish tweetPublish = AppContext.getTweetPublishData(tweetType + gradeDetail.getPlatformid());
        if (!TextUtils.isEmpty(tweetPublish.getContent())) {
            mSay.setText(InputHelper.displayEmoji(AppContext.resources(), tweetPublish.getContent()));
            mSay.setSelection(mSay.getText().length());
        }

        if (!TextUtils.isEmpty(tweetPublish.getReviewTime())) {
            gradeTime.setText(tweetPublish.getReviewTime());
            KLog.w("tweetPublish.getReviewTime()="+tweetPublish.getReviewTime());
        }

        if (!TextUtils.isEmpty(tweetPublish.getMoney())) {
            gradePrice.setText(tweetPublish.getMoney());
            KLog.w("tweetPublish.getMoney()="+tweetPublish.getMoney());
        }
        if (!TextUtils.isEmpty(tweetPublish.getScore())) {

            // The draft score follows the same halving and bucket mapping as the server score and
            // replaces it when present.
            float score = Float.valueOf(tweetPublish.getScore()) / 2;
            startNumStr = tweetPublish.getScore();

            KLog.w("startNumStr="+startNumStr);
            KLog.w("score="+score);

            ratingbar.setStar(score);
            if (score > 4) {
                startAdjective.setText("很棒");
                startEvaluate = "1";
            } else if (score > 3) {
                startAdjective.setText("挺好");
                startEvaluate = "1";
            } else if (score > 2) {
                startAdjective.setText("不错");
                startEvaluate = "2";
            } else if (score > 1) {
                startAdjective.setText("还行");
                startEvaluate = "2";
            } else {
                startAdjective.setText("一般");
                startEvaluate = "3";
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is handled; losing focus leaves the buttons as they are.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.grade_price:
                    //价格
                    contentOrPrice = false;
                    picImage.setVisibility(View.GONE);
                    faceImage.setVisibility(View.GONE);
                    // The offset is viewTag's bottom edge relative to its parent, measured when
                    // focus arrives. The scroll is posted to run 200 ms later.
                    int heith = viewTag.getHeight() + viewTag.getTop();
                    scrollView.postDelayed(()->scrollView.scrollTo(0,heith),200);
                    break;
                case R.id.talking_topic:
                    //标题
                    contentOrPrice = true;
                    KLog.w("标题");
                    faceImage.setVisibility(View.GONE);
                    picImage.setVisibility(View.GONE);
                    break;
                case R.id.talking_say:
                    //内容
                    contentOrPrice = false;
                    KLog.w("内容");
                    faceImage.setVisibility(View.VISIBLE);
                    faceImage.setImageResource(R.mipmap.btn_emoji_normal);
                    // For type "1011" the picture button stays hidden even while the body has
                    // focus. Every other type shows it.
                    if (tweetType.equals("1011")) {
                        picImage.setVisibility(View.GONE);
                    } else {
                        picImage.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
