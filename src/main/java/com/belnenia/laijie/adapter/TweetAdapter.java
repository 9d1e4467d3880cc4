/*
 * Binds a mixed feed of Tweet rows into a RecyclerView, picking one of seven item layouts from the
 * type each Tweet reports. convert takes one of three paths. Type 5 binds a user row with a follow
 * button. Types 1, 2, 3, 4 and 7 share a post header, label strip and counters, then a switch
 * fills the type-specific body. Type 6 binds an article card. An avatar and nickname set through
 * setHeadAndNickname, setHeadUrl or setNickname override each item's own values for every type
 * except 5, and each of those setters rebinds all rows. Taps on child views go to the base
 * adapter's item-child listeners, while label taps go to OnTweetLabClickListener.
 */
package com.belnenia.laijie.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.widget.ExpandableTextView;
import com.belnenia.jtools.widget.RatingBar;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.widget.TweetCommentLabelLayout;
import com.belnenia.laijie.widget.TweetPicturesLayout;

import java.util.ArrayList;

public class TweetAdapter extends BaseMultiItemQuickAdapter<Tweet, BaseViewHolder> {
    /**
     * Passed, together with the row's layout position, to every ExpandableTextView.setText call in
     * convert, so whatever that view keeps per row is keyed by position in this adapter-owned map
     * rather than held by the recycled view.
     */
    private SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    private AdapterContract.Operator mOperator;
    /**
     * Glide manager built from the application context, so image loads here follow the
     * application's lifecycle rather than that of a single screen.
     */
    private RequestManager manager;
    /**
     * When non-empty, replaces the item's nickname in rows of types 1, 2, 3, 4, 6 and 7; type 5
     * rows always show the item's own name.
     */
    private String nickname;
    /**
     * When non-empty, replaces the item's head image in rows of types 1, 2, 3, 4, 6 and 7; type 5
     * rows always load the item's own avatar.
     */
    private String headUrl;

    /**
     * Returns the adapter for chaining and does not rebind, so rows already on screen pick up the
     * new map only when they are next bound.
     */
    public TweetAdapter setmCollapsedStatus(SparseBooleanArray mCollapsedStatus) {
        this.mCollapsedStatus = mCollapsedStatus;
        return this;
    }

    public SparseBooleanArray getmCollapsedStatus() {
        return mCollapsedStatus;
    }

    public OnTweetLabClickListener getOnLabClickListener() {
        return onLabClickListener;
    }

    /**
     * Does not rebind; the label lambdas read this field when tapped, so a new listener also takes
     * effect for rows already shown.
     */
    public TweetAdapter setOnLabClickListener(OnTweetLabClickListener onLabClickListener) {
        this.onLabClickListener = onLabClickListener;
        return this;
    }

    private OnTweetLabClickListener onLabClickListener;

    /**
     * Registers seven type-to-layout mappings; types 3 and 7 share one layout, which is why type 7
     * rows hide the picture grid.
     */
    public TweetAdapter(AdapterContract.Operator operator) {
        // Starts from a new empty list, so rows are supplied later through the base adapter.
        super(new ArrayList<>());
        this.mOperator = operator;

        this.addItemType(1, R.layout.adapter_tweet_normal);
        this.addItemType(2, R.layout.adapter_tweet_topic);
        this.addItemType(3, R.layout.adapter_tweet_join_topic);
        this.addItemType(6, R.layout.adapter_loan_article_all);//资讯
        this.addItemType(7, R.layout.adapter_tweet_join_topic);//参与的资讯
        this.addItemType(4, R.layout.adapter_tweet_loan);//评价(点评)
        this.addItemType(5, R.layout.adapter_follow_fans);//用户
        manager = Glide.with(AppContext.context());
    }

    /**
     * Same layout registrations as the other constructor, but without an operator.
     */
    public TweetAdapter() {
        super(new ArrayList<>());

        this.addItemType(1, R.layout.adapter_tweet_normal);
        this.addItemType(2, R.layout.adapter_tweet_topic);
        this.addItemType(3, R.layout.adapter_tweet_join_topic);
        this.addItemType(6, R.layout.adapter_loan_article_all);//资讯
        this.addItemType(7, R.layout.adapter_tweet_join_topic);//参与的资讯
        this.addItemType(4, R.layout.adapter_tweet_loan);//评价
        this.addItemType(5, R.layout.adapter_follow_fans);//用户
        manager = Glide.with(AppContext.context());
    }

    /**
     * Sets both overrides with a single full rebind, instead of the two rebinds that calling
     * setHeadUrl and setNickname separately would cause.
     */
    public TweetAdapter setHeadAndNickname(String headUrl, String nickname) {
        this.nickname = nickname;
        this.headUrl = headUrl;
        notifyDataSetChanged();
        return this;
    }

    //头像
    public TweetAdapter setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
        // A full rebind is needed because every row of types 1 to 4, 6 and 7 reads this override
        // while it is being bound.
        notifyDataSetChanged();
        return this;
    }

    //昵称
    public TweetAdapter setNickname(String nickname) {
        this.nickname = nickname;
        notifyDataSetChanged();
        return this;
    }

    /**
     * Called by the base adapter for each row. Views are recycled, so each view a branch touches
     * has to be set for both outcomes, which is why most visibility flags are set on both sides of
     * a check.
     */
    @Override
    protected void convert(BaseViewHolder helper, Tweet item) {

        // User row: the avatar falls back to default_face when loading fails, and the item's own
        // values are used even when the adapter-wide overrides are set.
        if (item.getItemType() == 5) {
            ImageLoader.loadImage(manager, ((ImageView) helper.getView(R.id.user_face)), (BaseURL.getAbsoluteImageApiUrl(item.getHeadimg())), R.mipmap.default_face);
            helper.setText(R.id.user_name, item.getNickname());
            // Own entries make the button INVISIBLE, which keeps its space in the layout, and the
            // later setVisible call is skipped.
            if (item.isMyTweetType()) {
                helper.setInVisible(R.id.follow_button);
            } else {
                // Already followed: the click listener is removed and the button is made neither
                // focusable nor clickable, so taps on it are not reported. Otherwise it is
                // registered and styled as an action.
                if (item.getIsfollow() == 1) {
                    //关注
                    helper.removeOnClickListener(R.id.follow_button);
                    helper.setText(R.id.follow_button, "已关注")
                            .setBackgroundRes(R.id.follow_button, R.drawable.shape_bg_gray_line_radius3)
                            .setTextColor(R.id.follow_button, ContextCompat.getColor(AppContext.context(), R.color.text_c2c2c2))
                            .getView(R.id.follow_button).setFocusable(false);
                    helper.getView(R.id.follow_button).setClickable(false);
                } else {
                    helper.addOnClickListener(R.id.follow_button);
                    helper.setText(R.id.follow_button, "+ 关注")
                            .setBackgroundRes(R.id.follow_button, R.drawable.shape_bg_blue_line_radius3)
                            .setTextColor(R.id.follow_button, ContextCompat.getColor(AppContext.context(), R.color.main_blue))
                            .getView(R.id.follow_button).setFocusable(true);
                    helper.getView(R.id.follow_button).setClickable(true);
                }
                // Restores visibility in case this recycled view last showed the user's own entry.
                helper.setVisible(R.id.follow_button, true);
            }
            //0、普通用户；1、贷款平台；2，个人
            if (item.getAuthenticationtype() == 2) {
                // Reached only for authentication type 2. Usermark 1 shows src_v_loan, 2 shows
                // src_v_personal and 0 hides the badge; any other usermark leaves the badge as the
                // recycled view last had it.
                if (item.getUsermark() == 0) {
                    helper.setVisible(R.id.user_face_v, false);
                } else if (item.getUsermark() == 1) {
                    helper.setVisible(R.id.user_face_v, true).setImageResource(R.id.user_face_v, R.mipmap.src_v_loan);
                } else if (item.getUsermark() == 2) {
                    helper.setVisible(R.id.user_face_v, true).setImageResource(R.id.user_face_v, R.mipmap.src_v_personal);
                }
            } else {
                helper.setVisible(R.id.user_face_v, false);
            }

        } else if (item.getItemType() == 1 || item.getItemType() == 2 || item.getItemType() == 3 || item.getItemType() == 7
                || item.getItemType() == 4) {
            //0、普通用户；1、贷款平台；2，个人
            if (item.getAuthenticationtype() == 2) {
                // Same badge rule as user rows, applied to tweet_user_face_v. The author tag after
                // it appears only for type 2 with a non-empty value, e.g. "Analyst" is shown as "
                // · Analyst".
                if (item.getUsermark() == 0) {
                    helper.setVisible(R.id.tweet_user_face_v, false);
                } else if (item.getUsermark() == 1) {
                    helper.setVisible(R.id.tweet_user_face_v, true).setImageResource(R.id.tweet_user_face_v, R.mipmap.src_v_loan);
                } else if (item.getUsermark() == 2) {
                    helper.setVisible(R.id.tweet_user_face_v, true).setImageResource(R.id.tweet_user_face_v, R.mipmap.src_v_personal);
                }
                //作者签名
                if (TextUtils.isEmpty(item.getAuthentication())) {
                    helper.setVisible(R.id.comment_authentication, false);
                } else {
                    helper.setVisible(R.id.comment_authentication, true).setText(R.id.comment_authentication, " · " + item.getAuthentication());

                }
            } else {
                // Any other authentication type hides both the badge and the tag.
                helper.setVisible(R.id.tweet_user_face_v, false);
                helper.setVisible(R.id.comment_authentication, false);
            }
            // The adapter-wide avatar wins when set; otherwise the item's head image is turned
            // into an absolute URL, with default_face as the fallback.
            ImageLoader.loadImage(manager, ((ImageView) helper.getView(R.id.tweet_user_face)), (BaseURL.getAbsoluteImageApiUrl(TextUtils.isEmpty(headUrl) ? item.getHeadimg() : headUrl)), R.mipmap.default_face);
            // Genres "1" to "3" each show their icon. "4" keeps the view visible but empty, so it
            // still takes space. Any other value makes it INVISIBLE. getDynamicgenre must not be
            // null, because equals is called on it.
            if (item.getDynamicgenre().equals("1")) {
                //头衔
                helper.setVisible(R.id.tweet_img, true).setImageResource(R.id.tweet_img, R.mipmap.src_headline_news);
            } else if (item.getDynamicgenre().equals("2")) {
                //提醒
                helper.setVisible(R.id.tweet_img, true).setImageResource(R.id.tweet_img, R.mipmap.src_remind);
            } else if (item.getDynamicgenre().equals("3")) {
                //攻略
                helper.setVisible(R.id.tweet_img, true).setImageResource(R.id.tweet_img, R.mipmap.src_strategy);
            } else if (item.getDynamicgenre().equals("4")) {
                helper.setVisible(R.id.tweet_img, true).setImageDrawable(R.id.tweet_img, null);
            } else {
                helper.setInVisible(R.id.tweet_img);
            }

            // The label listener is replaced on every bind and calls getLayoutPosition only when
            // tapped, so the position it reports is the row's current one even after items above
            // it were inserted or removed.
            TweetCommentLabelLayout labelLayout = helper.getView(R.id.lab);
            labelLayout.setLabClickListener(labPosition -> {
                if (onLabClickListener != null) {
                    onLabClickListener.onTweetLabClick(helper.getLayoutPosition(), labPosition);
                }
            });
            labelLayout.setData(item.getComments());

            // Counts go through friendly_number. The author name is orange (251, 100, 26) when
            // followed and dark gray (47, 47, 47) otherwise, and the thumbs-up text colour and
            // icon both switch on islike == 1. The address row hides when the city is empty. The
            // registered child views report taps to the base adapter's item-child listeners, and
            // the comment view also reports long presses.
            helper.setText(R.id.tweet_date, StringUtils.friendly_time3(item.getReleasetime()))
                    .setText(R.id.tweet_address, item.getCity())
                    .setText(R.id.tweet_user_name, TextUtils.isEmpty(nickname) ? item.getNickname() : nickname)
                    .setTextColor(R.id.tweet_user_name, item.getIsfollow() == 1 ? Color.rgb(251, 100, 26) : Color.rgb(47, 47, 47))
                    .setText(R.id.tweet_thumbup, StringUtils.friendly_number(item.getLikenum()))
                    .setTextColor(R.id.tweet_thumbup, item.getIslike() == 1 ? ContextCompat.getColor(AppContext.context(), R.color.main_blue) : ContextCompat.getColor(AppContext.context(), R.color.text_content_gray))
                    .setText(R.id.tweet_comment, StringUtils.friendly_number(item.getCommentnum()))
                    .setVisible(R.id.tweet_address_view, !TextUtils.isEmpty(item.getCity()))
                    .addOnClickListener(R.id.tweet_thumbup_view)
                    .addOnClickListener(R.id.tweet_comment_view)
                    .addOnLongClickListener(R.id.tweet_comment_view)
                    .addOnClickListener(R.id.tweet_other)
                    .addOnClickListener(R.id.tweet_user_face)
                    .setImageResource(R.id.tweet_thumbup_icon, item.getIslike() == 1 ? R.mipmap.ic_thumbup_actived : R.mipmap.ic_thumbup_normal);
            // Every case below sets this view's text with mCollapsedStatus and the current layout
            // position; type 2 shows fixed text instead of content.
            final ExpandableTextView etv = helper.getView(R.id.expand_text_view);
            switch (item.getItemType()) {
                case 1://普通动态
                    etv.setText(InputHelper.displayEmoji(AppContext.resources(), item.getContent()), mCollapsedStatus, helper.getLayoutPosition());
                    final TweetPicturesLayout npl = helper.getView(R.id.npl);
                    // Local images with at least one entry go through setLocImage. Otherwise a
                    // non-empty list loads through setImage, and a null or empty list hides the
                    // grid with GONE so it takes no space.
                    if (item.isLocationImg() && item.getImgurllist() != null && item.getImgurllist().length > 0) {
                        npl.setVisibility(View.VISIBLE);
                        npl.setLocImage(item.getImgurllist(), false);
                    } else {
                        if (item.getImgurllist() != null && item.getImgurllist().length > 0) {
                            npl.setVisibility(View.VISIBLE);
                            npl.setImage(item.getImgurllist());
                        } else {
                            npl.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 2://话题
                    // Rows that launch a topic show fixed text, and getTopic must be non-null
                    // here.
                    etv.setText("发起一个话题", mCollapsedStatus, helper.getLayoutPosition());
                    ImageLoader.loadImage(manager, ((ImageView) helper.getView(R.id.tweet_topic_icon)), (BaseURL.getAbsoluteImageApiUrl(item.getTopic().getImgurl())));
                    helper.setText(R.id.tweet_topic_title, item.getTopic().getTopictitle())
                            .addOnClickListener(R.id.tweet_topic_view);
                    break;
                case 3://参与话题
                    etv.setText(InputHelper.displayEmoji(AppContext.resources(), item.getContent()), mCollapsedStatus, helper.getLayoutPosition());
                    TweetPicturesLayout ninePicturesLayout = helper.getView(R.id.npl);
                    // Same picture rule as type 1; the joined topic then supplies the icon and
                    // title, so getParticipatetopic must be non-null.
                    if (item.isLocationImg() && item.getImgurllist() != null && item.getImgurllist().length > 0) {
                        ninePicturesLayout.setVisibility(View.VISIBLE);
                        ninePicturesLayout.setLocImage(item.getImgurllist(), false);
                    } else {
                        if (item.getImgurllist() != null && item.getImgurllist().length > 0) {
                            ninePicturesLayout.setVisibility(View.VISIBLE);
                            ninePicturesLayout.setImage(item.getImgurllist());
                        } else {
                            ninePicturesLayout.setVisibility(View.GONE);
                        }
                    }
                    ImageLoader.loadImage(manager, ((ImageView) helper.getView(R.id.tweet_topic_icon)), (BaseURL.getAbsoluteImageApiUrl(item.getParticipatetopic().getImgurl())));
                    helper.setText(R.id.tweet_topic_title, item.getParticipatetopic().getTopictitle())
                            .addOnClickListener(R.id.tweet_topic_view);
                    break;
                case 4://评价
                    etv.setText(InputHelper.displayEmoji(AppContext.resources(), item.getContent()), mCollapsedStatus, helper.getLayoutPosition());
                    RatingBar ratingBar = helper.getView(R.id.ratingbar);
                    // Scores are halved into stars: "7" gives 3.5 and "10" gives 5. An empty or
                    // null string gives 0, while any other non-numeric value makes Float.valueOf
                    // throw.
                    String score = item.getReview().getScore();
                    ratingBar.setStar(TextUtils.isEmpty(score) ? 0 : Float.valueOf(score) / 2);
                    //贷款
                    RatingBar ratingBarLoan = helper.getView(R.id.ratingbar_loan);
                    // The platform-wide score is halved the same way and drives the second bar.
                    String scoreLoan = item.getReview().getAllscore();
                    ratingBarLoan.setStar(TextUtils.isEmpty(scoreLoan) ? 0 : Float.valueOf(scoreLoan) / 2);
                    ImageLoader.loadImage(manager, ((ImageView) helper.getView(R.id.grade_loan_icon)), (BaseURL.getAbsoluteImageApiUrl(item.getReview().getPlatformlogo())));

                    // Scorenum is parsed as a double and compared with 18. Below 18 the loan bar
                    // is set to 10 after the halved score was applied. Both outcomes show the bar
                    // and hide loan_star_invalid.
                    if (Double.valueOf(item.getReview().getScorenum()) >= 18) {
                        helper.setVisible(R.id.ratingbar_loan, true)
                                .setVisible(R.id.loan_star_invalid, false);
                    } else {
                        helper.setVisible(R.id.ratingbar_loan, true)
                                .setVisible(R.id.loan_star_invalid, false);
                        ratingBarLoan.setStar(10);
                    }
                    // Grading controls appear only for a logged-in user, labelled "修改" when
                    // isgraded is "1" and "点评" otherwise. Logged-out rows make them INVISIBLE and
                    // register no click.
                    if (AppContext.getInstance().isLogin()) {
                        helper.setVisible(R.id.loan_grade, true)
                                .setVisible(R.id.loan_line, true)
                                .setText(R.id.loan_grade, item.getReview().getIsgraded().equals("1") ? "修改" : "点评")
                                .addOnClickListener(R.id.loan_grade);
                    } else {
                        helper.setInVisible(R.id.loan_grade)
                                .setInVisible(R.id.loan_line);
                    }

                    helper.setText(R.id.loan_name, item.getReview().getPlatformname())
                            .setText(R.id.loan_conten, item.getReview().getPlatformnote())
                            .addOnClickListener(R.id.grade_view);
                    // Issuccess "1" shows the graded block with the amount followed by "元", e.g.
                    // 500 becomes "500元", plus the review time; otherwise no_grade is shown
                    // instead.
                    if (item.getReview().getIssuccess().equals("1")) {
                        helper.setVisible(R.id.graded_view, true)
                                .setVisible(R.id.no_grade, false)
                                .setText(R.id.grade_price, item.getReview().getMoney() + "元")
                                .setText(R.id.grade_time, item.getReview().getReviewtime());
                    } else {
                        helper.setVisible(R.id.graded_view, false)
                                .setVisible(R.id.no_grade, true);
                    }

                    break;
                case 7://参与资讯
                    // Joined-article rows reuse the joined-topic layout, so the picture grid is
                    // hidden and the article supplies the icon and title.
                    etv.setText(InputHelper.displayEmoji(AppContext.resources(), item.getContent()), mCollapsedStatus, helper.getLayoutPosition());
                    ImageLoader.loadImage(manager, ((ImageView) helper.getView(R.id.tweet_topic_icon)), (BaseURL.getAbsoluteImageApiUrl(item.getParticipateinformation().getImgurl())));
                    helper.setText(R.id.tweet_topic_title, item.getParticipateinformation().getInformationtitle())
                            .addOnClickListener(R.id.tweet_topic_view)
                            .setVisible(R.id.npl, false);
                    break;
            }
        } else if (item.getItemType() == 6) {
            //资讯
            ImageLoader.loadImage(manager, ((ImageView) helper.getView(R.id.article_picture)), (BaseURL.getAbsoluteImageApiUrl(item.getInformation().getImgurl())), R.drawable.bg_normal);
            // Article card: the picture falls back to bg_normal, while the avatar and name follow
            // the same override rule as tweet rows.
            ImageLoader.loadImage(manager, ((ImageView) helper.getView(R.id.user_face)), (BaseURL.getAbsoluteImageApiUrl(TextUtils.isEmpty(headUrl) ? item.getHeadimg() : headUrl)), R.mipmap.default_face);
            // Seenum is a string parsed with Integer.valueOf before formatting, so it must hold an
            // integer.
            helper.setText(R.id.article_title, item.getInformation().getInformationtitle())
                    .setText(R.id.article_show_count, StringUtils.friendly_number(Integer.valueOf(item.getInformation().getSeenum())))
                    .setText(R.id.user_name, TextUtils.isEmpty(nickname) ? item.getNickname() : nickname)
                    .addOnClickListener(R.id.user_face)
                    .addOnClickListener(R.id.user_name);
            // Here any nonzero usermark shows the single user_v_icon; there is no separate loan or
            // personal image.
            if (item.getAuthenticationtype() == 2) {
                if (item.getUsermark() == 0) {
                    helper.setInVisible(R.id.user_v_icon);
                } else {
                    helper.setVisible(R.id.user_v_icon, true);
                }
            } else {
                helper.setInVisible(R.id.user_v_icon);
            }
        }


    }

    /**
     * Receives the row's layout position at tap time and the index of the tapped label inside its
     * TweetCommentLabelLayout.
     */
    public interface OnTweetLabClickListener {
        void onTweetLabClick(int position, int labPosition);
    }
}
