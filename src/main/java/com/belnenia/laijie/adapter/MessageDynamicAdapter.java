/*
 * Binds one MessageDynamic entry per row of a RecyclerView list: the sender's avatar, name and
 * verification badge, a reply line whose form depends on the comment type and the deletion state,
 * the older content being answered, and a nested MessageDynamicLabelLayout of comments. Avatar and
 * reply-button taps reach the host through the base adapter's child-click mechanism. Taps inside
 * the nested layout go to an optional OnMessageDynamicLabClickListener with both the row position
 * and the inner position. Views are recycled, so convert sets visibility on both sides of most of
 * its checks to clear state left by an earlier item.
 */
package com.belnenia.laijie.adapter;

import android.graphics.Color;
import android.view.View;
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
import com.belnenia.laijie.entity.resulte.MessageDynamic;
import com.belnenia.laijie.widget.MessageDynamicLabelLayout;

public class MessageDynamicAdapter extends BaseQuickAdapter<MessageDynamic, BaseViewHolder> {

    private OnMessageDynamicLabClickListener onLabClickListener;
    private RequestManager mImageLoader;

    public MessageDynamicAdapter(RequestManager imageLoader) {
        super(R.layout.adapter_message_dynamic);
        mImageLoader = imageLoader;
    }

    /**
     * A row can be recycled from a differently typed item, so the text and thumbs-up views are
     * reset before the branches below change them.
     */
    @Override
    protected void convert(BaseViewHolder helper, final MessageDynamic item) {
        // 用户头像
        ImageLoader.loadImage(mImageLoader,
                (ImageView) helper.getView(R.id.user_face),
                BaseURL.getAbsoluteImageApiUrl(item.getHeadimg()),
                R.mipmap.default_face);

        //用户头像点击
        helper.addOnClickListener(R.id.user_face);

        // 用户昵称与回复内容
        helper.setText(R.id.user_name, item.getNickname());
        // Start from text visible and thumbs-up hidden. Only comment type 2 reverses this; without
        // the reset a reused row would keep the last item's state.
        TextView msgContent = helper.getView(R.id.message_content);
        msgContent.setVisibility(View.VISIBLE);
        helper.setInVisible(R.id.message_content_thumbup);
        // Deleted entries show their reply text padded by one space on each side over a light grey
        // (#e8e8e8) background, and their reply button is hidden here. The like check further down
        // only re-shows it for non-deleted items.
        if (item.isDelete()) {
            msgContent.setText(String.format(" %s ", InputHelper.displayEmoji(AppContext.resources(), item.getReplycontent())));
            msgContent.setBackgroundColor(Color.parseColor("#e8e8e8"));
            helper.setInVisible(R.id.message_callback);
        } else {
            msgContent.setBackgroundColor(Color.TRANSPARENT);
            // Comment type picks the text form: 0 is plain text with emoji, 1 is a reply naming
            // the parent user, 2 shows the thumbs-up icon instead of text, 3 puts a fixed prefix
            // before the content, and 4 shows the content alone.
            if (item.getCommenttype() == 0) {
                msgContent.setText(InputHelper.displayEmoji(AppContext.resources(), item.getReplycontent()));
            } else if (item.getCommenttype() == 1) {
                // When the reply targets the current user, the addressee is shown as "你" instead
                // of the parent's nickname.
                if (item.isSendMyselfMessage()) {
                    InputHelper.setComments(msgContent, "回复", "你", "：" + item.getReplycontent());
                } else {
                    InputHelper.setComments(msgContent, "回复", item.getParentnickname(), "：" + item.getReplycontent());
                }
            } else if (item.getCommenttype() == 2) {
                msgContent.setVisibility(View.GONE);
                helper.setVisible(R.id.message_content_thumbup, true);
            } else if (item.getCommenttype() == 3) {
                InputHelper.setComments(msgContent, "", "发表观点", "：" + item.getReplycontent());
            } else if (item.getCommenttype() == 4) {
                InputHelper.setComments(msgContent, "", item.getReplycontent(), "");
            }
            // The reply button is shown and wired for every non-deleted entry here, before the
            // like check below may hide it again.
            helper.setVisible(R.id.message_callback, true);
            helper.addOnClickListener(R.id.message_callback);
        }
        helper.setText(R.id.message_date, StringUtils.friendly_time3(item.getReplytime()));
        // 老的评论或观点
        helper.setText(R.id.message_old_content, InputHelper.displayEmoji(AppContext.resources(), item.getContent()));
        // 是否认证
        if (item.getAuthenticationtype() == 2) {
            // The badge appears only for authentication type 2 with usermark 1 or 2. Both marks
            // show the same view here, and no image is swapped in.
            if (item.getUsermark() == 0) {
                helper.setVisible(R.id.user_face_v, false);
            } else if (item.getUsermark() == 1) {
                helper.setVisible(R.id.user_face_v, true);
            } else if (item.getUsermark() == 2) {
                helper.setVisible(R.id.user_face_v, true);
            }
        } else {
            helper.setVisible(R.id.user_face_v, false);
        }
        // 是否被屏蔽
        if (item.isShieldtype()) {
            helper.setVisible(R.id.message_hide, true);
        } else {
            helper.setInVisible(R.id.message_hide);
        }
        // 是否赞过
        if (item.isLike()) {
            // This runs after the deletion branch, so it has the last word. A liked entry hides
            // the reply button even though it was shown above.
            helper.setInVisible(R.id.message_callback);
        } else if (!item.isDelete()) {
            helper.setVisible(R.id.message_callback, true);
            helper.addOnClickListener(R.id.message_callback);
        }
        // 评论列表
        MessageDynamicLabelLayout label = helper.getView(R.id.lab);
        // The listener is replaced on every bind. Both onLabClickListener and the row position are
        // read at tap time, so a listener set after binding, or a row that has moved since
        // binding, still gets current values.
        label.setLabClickListener(labPosition -> {
            if (onLabClickListener != null)
                onLabClickListener.onTweetLabClick(helper.getLayoutPosition(), labPosition);
        });
        label.setData(item.getComments());
    }

    /**
     * Returns the adapter so the call can be chained after construction.
     */
    public MessageDynamicAdapter setOnLabClickListener(OnMessageDynamicLabClickListener onLabClickListener) {
        this.onLabClickListener = onLabClickListener;
        return this;
    }

    /**
     * Receives the row's layout position and the tapped entry's position inside the nested comment
     * layout.
     */
    public interface OnMessageDynamicLabClickListener {
        void onTweetLabClick(int position, int labPosition);
    }
}
