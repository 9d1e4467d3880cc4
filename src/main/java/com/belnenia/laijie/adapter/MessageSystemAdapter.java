/*
 * One adapter class serves three message-helper lists, chosen by the layout resource passed to the
 * constructor. convert switches on that stored layout id, so each instance binds only the views of
 * its own layout, and any other layout id binds nothing. The loan and news layouts show an image,
 * a time, a title and content tinted by the getIsReader flag. The helper layout renders HTML text,
 * optional emoji content and an optional bottom area. That area is either a plain action button or
 * a user card parsed from JSON. Child taps are routed through the base adapter's child-click
 * listener.
 */
package com.belnenia.laijie.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.MessageSystem;
import com.belnenia.laijie.entity.resulte.User;

import java.util.ArrayList;

public class MessageSystemAdapter extends BaseQuickAdapter<MessageSystem, BaseViewHolder> {

    private RequestManager mImageLoader;

    /**
     * layoutResId should be one of the three layouts handled in convert, or rows stay unbound. The
     * data list starts empty so the adapter can be filled later.
     */
    public MessageSystemAdapter(int layoutResId, RequestManager imageLoader) {
        super(layoutResId);
        mImageLoader = imageLoader;
        mData = new ArrayList<>();
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageSystem item) {
        // Reused across the cases for whichever image view the current layout holds.
        ImageView headImageView;
        switch (mLayoutResId) {
            // Loan helper rows show the time as month and day only. The other two layouts use
            // friendly_time3.
            case R.layout.adapter_message_loan:  //贷款小助手
                headImageView = helper.getView(R.id.loan_icon);
                ImageLoader.loadImage(mImageLoader, headImageView, BaseURL.getAbsoluteImageApiUrl(item.getPlatformlogo()), R.mipmap.default_loan_logo_grade);

                helper.setText(R.id.loan_time, StringUtils.friendlyTimeMonthDay(item.getPushtime()));
                helper.setText(R.id.loan_title, item.getPlatformname());
                helper.setText(R.id.loan_content, item.getPushcontent());
                // A value of "1" dims the content to light grey (181,181,181); anything else uses
                // dark grey (51,51,51). Both branches set the colour, so a recycled row does not
                // keep the previous tint.
                if (item.getIsReader().equals("1")) {
                    helper.setTextColor(R.id.loan_content, Color.rgb(181, 181, 181));
                } else {
                    helper.setTextColor(R.id.loan_content, Color.rgb(51, 51, 51));
                }
                break;
            case R.layout.adapter_message_news: //平台动态助手
                headImageView = helper.getView(R.id.action_img);
                ImageLoader.loadImage(mImageLoader, headImageView, BaseURL.getAbsoluteImageApiUrl(item.getMessageimg()), R.mipmap.bg_msg_action);

                helper.setText(R.id.action_time, StringUtils.friendly_time3(item.getPushtime()));
                helper.setText(R.id.action_title, item.getPushtitle());
                helper.setText(R.id.action_content, item.getPushcontent());
                // Same tinting rule as the loan layout, applied to the news content.
                if (item.getIsReader().equals("1")) {
                    helper.setTextColor(R.id.action_content, Color.rgb(181, 181, 181));
                } else {
                    helper.setTextColor(R.id.action_content, Color.rgb(51, 51, 51));
                }
                break;
            case R.layout.adapter_message_laijie: //来借助手
                helper.setText(R.id.helper_time, StringUtils.friendly_time3(item.getRecordtime()));

                // messagecontent is rendered as HTML into the title.
                InputHelper.setHtml((TextView) helper.getView(R.id.helper_title), item.getMessagecontent());

                // The title is made non-clickable in both branches. Only when messageflag is "1"
                // is it also registered as a child-click target.
                if (item.getMessageflag().equals("1"))
                {
                    helper.getView(R.id.helper_title).setClickable(false);
                    helper.addOnClickListener(R.id.helper_title);
                }
                else{
                    helper.getView(R.id.helper_title).setClickable(false);
                }

                // Empty or null content hides the content view with GONE, so it takes no space.
                // Otherwise the content is shown with emoji rendering.
                if (TextUtils.isEmpty(item.getContent())) {   //没有内容时
                    helper.getView(R.id.helper_content).setVisibility(View.GONE);
                } else {  //有内容时
                    helper.getView(R.id.helper_content).setVisibility(View.VISIBLE);
                    helper.setText(R.id.helper_content, InputHelper.displayEmoji(AppContext.resources(), item.getContent()));
                }
                // buttonname drives the bottom area. With messagetype "10" it holds a JSON object
                // parsed into a User, and a user card replaces the action button. For other types
                // the raw text becomes the button label. When buttonname is empty, both are
                // hidden.
                if(!TextUtils.isEmpty(item.getButtonname())){
                    if(item.getMessagetype().equals("10")){
                        User user = JSON.parseObject(item.getButtonname(), User.class);
                        // The card is shown and the button hidden. Both the whole card and its
                        // avatar are child-click targets, so the host can tell the two taps apart
                        // by view id.
                        helper.setVisible(R.id.helper_action_content,false)
                                .setVisible(R.id.helper_user_view, true)
                                .setText(R.id.helper_user_name, user.getNickname())
                                .setText(R.id.helper_user_info, user.getSignature())
                                .addOnClickListener(R.id.helper_user_view)
                                .addOnClickListener(R.id.helper_user_head);
                        headImageView = helper.getView(R.id.helper_user_head);
                        ImageLoader.loadImage(mImageLoader, headImageView, BaseURL.getAbsoluteImageApiUrl(user.getHeadimg()), R.mipmap.default_face);
                        // The badge image depends on usermark: 1 shows the loan badge, 2 the
                        // personal badge, and 0 hides it. Users whose authentication type is not 2
                        // show no badge.
                        if (user.getAuthenticationtype() == 2) {
                            if (user.getUsermark() == 0) {
                                helper.setVisible(R.id.user_face_v,false);
                            } else if (user.getUsermark() == 1) {
                                helper.setVisible(R.id.user_face_v, true).setImageResource(R.id.user_face_v, R.mipmap.src_v_loan);
                            } else if (user.getUsermark() == 2) {
                                helper.setVisible(R.id.user_face_v, true).setImageResource(R.id.user_face_v, R.mipmap.src_v_personal);
                            }
                        } else {
                            helper.setVisible(R.id.user_face_v, false);
                        }
                    }else {
                        helper.setVisible(R.id.helper_action_content,true)
                                .setVisible(R.id.helper_user_view, false)
                                .setText(R.id.helper_action_content, item.getButtonname())
                                .addOnClickListener(R.id.helper_action_content);
                    }
                }else {
                    helper.setVisible(R.id.helper_action_content,false)
                    .setVisible(R.id.helper_user_view,false);
                }
                break;
        }
    }
}
