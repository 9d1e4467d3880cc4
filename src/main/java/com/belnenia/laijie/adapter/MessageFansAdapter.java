/*
 * Binds each MessageFans row: avatar with a default face, nickname, a friendly relative time for
 * the relation time, and a follow button whose text, colour and outline background show the follow
 * state. Taps on the button reach the host through the base adapter's child-click listener.
 */
package com.belnenia.laijie.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.MessageFans;

public class MessageFansAdapter extends BaseQuickAdapter<MessageFans, BaseViewHolder> {

    private RequestManager mImageLoader;

    public MessageFansAdapter(RequestManager imageLoader) {
        super(R.layout.adapter_message_fans);
        mImageLoader = imageLoader;
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageFans item) {
        // 用户头像
        ImageLoader.loadImage(mImageLoader,
                (ImageView) helper.getView(R.id.user_face),
                BaseURL.getAbsoluteImageApiUrl(item.getHeadimg()),
                R.mipmap.default_face);

        // 粉丝列表
        helper.setText(R.id.user_name, item.getNickname());
        helper.setText(R.id.message_date, StringUtils.friendly_time3(item.getRelatedtime()));
        TextView followText = helper.getView(R.id.message_fans_follow);

        // The button is registered before the state check, so both states deliver the tap to the
        // host.
        helper.addOnClickListener(R.id.message_fans_follow);
        // Only isfollow == 1 counts as followed, shown as grey text on a grey outline. Every other
        // value shows the blue "+ 关注" button.
        if (item.getIsfollow() == 1) {
            followText.setText("已关注");
            followText.setTextColor(ContextCompat.getColor(AppContext.context(), R.color.text_cccccc));
            followText.setBackgroundResource(R.drawable.bg_text_gray_line);
        } else {
            followText.setText("+ 关注");
            followText.setTextColor(ContextCompat.getColor(AppContext.context(), R.color.main_blue));
            followText.setBackgroundResource(R.drawable.bg_text_blue_line);
        }
    }
}
