/*
 * Binds Tweet items to search-result rows of adapter_search_dynamic: avatar, nickname, relative
 * time, counts, content, verification badge, authentication label and a follow button. Content is
 * highlighted against keyWord when one is set and otherwise rendered with emoji through
 * InputHelper.displayEmoji. Child click ids registered here, the avatar and the follow button, are
 * passed by the base adapter to the child-click listener the hosting screen attaches. type only
 * gates the follow button: 1 shows it for other users' tweets while logged in, and any other value
 * leaves it invisible.
 */
package com.belnenia.laijie.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.Tweet;

public class SearchDynamicAdapter extends BaseQuickAdapter<Tweet, BaseViewHolder>{
    /**
     * Defaults to 0 and is set only through the constructors; only the value 1 enables the follow
     * button.
     */
    private int type = 0;
    private String keyWord;
    private RequestManager manager;

    public SearchDynamicAdapter(String keyWord, RequestManager manager, int type) {
        super(R.layout.adapter_search_dynamic);
        this.keyWord = keyWord;
        this.manager = manager;
        this.type = type;
    }

    /**
     * Delegates with type 0, so rows built through this constructor never show the follow button.
     */
    public SearchDynamicAdapter(String keyWord, RequestManager manager) {
        this(keyWord, manager,  0);
    }

    public String getKeyWord() {
        return keyWord;
    }

    /**
     * Returns this for chaining; the new keyword affects only rows bound after the change.
     */
    public SearchDynamicAdapter setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        return this;
    }

    @Override
    protected void convert(BaseViewHolder helper, Tweet item) {
        // 头像
        if (!TextUtils.isEmpty(item.getHeadimg())) {
            // The avatar click is only registered when there is an avatar. An empty headimg shows
            // the default face and registers no listener.
            ImageLoader.loadImage(manager,  (ImageView) helper.getView(R.id.search_dynamic_head), BaseURL.getAbsoluteImageApiUrl(item.getHeadimg()), R.mipmap.default_face);
            helper.addOnClickListener(R.id.search_dynamic_head);
        } else {
            ImageLoader.loadImage(manager, (ImageView) helper.getView(R.id.search_dynamic_head), null, R.mipmap.default_face);
        }

        // 昵称
        helper.setText(R.id.search_dynamic_nickname, item.getNickname());
        // 时间
        if (!TextUtils.isEmpty(item.getReleasetime())) {
            helper.setText(R.id.search_dynamic_date, StringUtils.friendly_time3(item.getReleasetime()));
        }
        helper.setText(R.id.search_dynamic_like_num, String.format("%s赞", StringUtils.friendly_number(item.getLikenum())))
                .setText(R.id.search_dynamic_comment_num, String.format("%s评论", StringUtils.friendly_number(item.getCommentnum())));
        TextView fatherTextView = helper.getView(R.id.search_dynamic_content);
        // A null or empty keyWord shows the content with emoji; otherwise setRemindContent fills
        // the TextView with the keyword-highlighted content.
        if (TextUtils.isEmpty(keyWord)) {
            fatherTextView.setText(InputHelper.displayEmoji(AppContext.resources(),item.getContent()));
        } else {
            InputHelper.setRemindContent(fatherTextView, keyWord, item.getContent());
        }
        //判断用户是否认证
        if(item.getAuthenticationtype() == 2){
            if (item.getUsermark() == 0) {
                helper.setVisible(R.id.search_dynamic_head_v,false);
            } else if (item.getUsermark() == 1) {
                helper.setVisible(R.id.search_dynamic_head_v,true)
                        .setImageResource(R.id.search_dynamic_head_v,R.mipmap.src_v_loan);
            } else if (item.getUsermark() == 2) {
                helper.setVisible(R.id.search_dynamic_head_v,true)
                        .setImageResource(R.id.search_dynamic_head_v,R.mipmap.src_v_personal);
            }
        }else{
            helper.setVisible(R.id.search_dynamic_head_v,false);
        }
        // A non-empty label gets a " · " separator prefix; an empty one hides the view.
        if (TextUtils.isEmpty(item.getAuthentication())) {
            helper.setVisible(R.id.user_authentication, false);
        } else {
            helper.setVisible(R.id.user_authentication, true)
                    .setText(R.id.user_authentication," · " + item.getAuthentication());
        }
        if (type == 1) {
            //普通动态（不是我的），且已登录
            if(!item.isMyTweetType() && AppContext.getInstance().isLogin()) {
                // Isfollow 1 gives a grey, non-clickable 已关注 button and removes its child-click
                // id, so a tap raises no callback. Any other value restores the blue 关注 state and
                // registers the click again. Each branch sets every property because a recycled
                // holder may last have shown the other state.
                if (item.getIsfollow() == 1) {
                    helper.removeOnClickListener(R.id.follow_button);
                    helper.setText(R.id.follow_button, "已关注")
                            .setBackgroundRes(R.id.follow_button, R.drawable.shape_bg_gray_line_radius3)
                            .setTextColor(R.id.follow_button, Color.rgb(194,194,194))
                            .getView(R.id.follow_button).setFocusable(false);
                    helper.getView(R.id.follow_button).setClickable(false);
                } else {
                    helper.addOnClickListener(R.id.follow_button);
                    helper.setText(R.id.follow_button, "关注")
                            .setBackgroundRes(R.id.follow_button, R.drawable.shape_bg_blue_radius3)
                            .setTextColor(R.id.follow_button, Color.rgb(255,255,255))
                            .getView(R.id.follow_button).setFocusable(true);
                    helper.getView(R.id.follow_button).setClickable(true);
                }
                helper.setVisible(R.id.follow_button, true);
            }else{
                // The user's own tweets, or any tweet while logged out, get an invisible button.
                helper.setInVisible(R.id.follow_button);
            }
        } else {
            helper.setInVisible(R.id.follow_button);
        }
    }
}
