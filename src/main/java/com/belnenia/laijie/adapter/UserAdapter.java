/*
 * Binds user rows in one of three layouts, chosen by each item's type. Type 0 is the full row with
 * fan and follow counts, and types 1 and 2 use the two reduced layouts. Every row gets an avatar,
 * a nickname and an authentication badge. The follow button is then set from the login state, the
 * item's follow flag and the row type. Taps on that button reach the adapter's child-click
 * listener only where addOnClickListener registered it.
 */
package com.belnenia.laijie.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.User;

import java.util.ArrayList;

public class UserAdapter extends BaseMultiItemQuickAdapter<User, BaseViewHolder> {
    private RequestManager imageLoader;

    public UserAdapter(RequestManager imageLoader) {
        // The adapter starts with an empty list, and items are supplied later. Each type returned
        // by getItemType selects one of the layouts registered here: 0 the plain user row, 2 the
        // freeze-account row and 1 the freeze-personal row.
        super(new ArrayList<>());
        addItemType(0, R.layout.adapter_user);
        addItemType(2, R.layout.adapter_user_freeze_account);
        addItemType(1, R.layout.adapter_user_freeze_personal);
        this.imageLoader = imageLoader;
    }

    @Override
    protected void convert(BaseViewHolder helper, User item) {
        // A badge can show only for authentication type 2. Within it, usermark 1 shows the loan
        // badge, 2 shows the personal badge and 0 hides it. Any other authentication type hides
        // the badge.
        if (item.getAuthenticationtype() == 2) {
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
        // On the user's own tweet context the follow button is made invisible first. Types 0 and 1
        // then return before touching it again, while type 2 goes on to apply its own rules.
        if (item.isMyTweetType()) {
            helper.setInVisible(R.id.user_follow);
        }
        ImageLoader.loadImage(imageLoader, (ImageView) helper.getView(R.id.user_face), BaseURL.getAbsoluteImageApiUrl(item.getHeadimg()), R.mipmap.default_face);
        helper.setText(R.id.user_name, item.getNickname());
        switch (item.getItemType()) {
            case 0:
                helper.setText(R.id.user_fans_count, StringUtils.friendlyNumber(item.getFansnum()))
                        .setText(R.id.user_follow_count, StringUtils.friendlyNumber(item.getFollownum()));
                // falls through to the follow button handling
            case 1:
                if (item.isMyTweetType()) {
                    return;
                }
                // Logged-out users never see the follow button in these row types.
                if (AppContext.getInstance().isLogin()) {
                    helper.setVisible(R.id.user_follow, true);
                    // An isfollow value of 1 means the user is already followed. The button gets a
                    // grey label and loses its click listener, focus and clickability. Any other
                    // value gets the blue follow label with the child click registered. Both
                    // branches set every property because view holders are reused across rows.
                    if (item.getIsfollow() == 1) {
                        helper.removeOnClickListener(R.id.user_follow)
                                .setText(R.id.user_follow, "已关注")
                                .setBackgroundRes(R.id.user_follow, R.drawable.shape_bg_gray_line_radius3)
                                .setTextColor(R.id.user_follow, ContextCompat.getColor(AppContext.context(), R.color.text_cccccc))
                                .getView(R.id.user_follow).setFocusable(false);
                        helper.getView(R.id.user_follow).setClickable(false);
                    } else {
                        helper.addOnClickListener(R.id.user_follow)
                                .setText(R.id.user_follow, "关注")
                                .setBackgroundRes(R.id.user_follow, R.drawable.shape_bg_blue_radius3)
                                .setTextColor(R.id.user_follow, ContextCompat.getColor(AppContext.context(), R.color.white))
                                .getView(R.id.user_follow).setFocusable(true);
                        helper.getView(R.id.user_follow).setClickable(true);
                    }
                } else {
                    helper.setInVisible(R.id.user_follow);
                }
                break;
            // Type 2 rows only offer unfollowing. When logged in and isfollow is 1, the button
            // shows the unfollow label with a click listener. In every other case it is made
            // invisible.
            case 2:
                if (AppContext.getInstance().isLogin()) {
                    helper.setVisible(R.id.user_follow, true);
                    if (item.getIsfollow() == 1) {
                        helper.addOnClickListener(R.id.user_follow)
                                .setText(R.id.user_follow, "取消关注");
                    } else {
                        helper.setInVisible(R.id.user_follow);
                    }
                } else {
                    helper.setInVisible(R.id.user_follow);
                }
                break;
        }
    }
}
