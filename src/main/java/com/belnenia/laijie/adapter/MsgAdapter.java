/*
 * Binds the fixed message-centre entries, one row per Msg type: "1" is the helper, "2" the
 * activity helper and "3" platform recommendations. Each row gets a fixed title and icon, plus a
 * red dot driven by the matching counter in the current MessagePoint. The activity and
 * recommendation rows fall back to placeholder text and hide their time when two things hold:
 * their counter is zero and a stored SPUtil flag is true. Other type values only get the time set.
 */
package com.belnenia.laijie.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.MessagePoint;
import com.belnenia.laijie.entity.resulte.Msg;

import java.util.List;

public class MsgAdapter extends BaseQuickAdapter<Msg, BaseViewHolder> {

    private Context mContext;
    /**
     * Holds the counters read by convert. It starts as a new MessagePoint so rows can be bound
     * before setPoint is called.
     */
    private MessagePoint point;

    public MsgAdapter(Context context, List<Msg> mgs) {
        super(R.layout.adapter_msg, mgs);
        mContext = context;
        point = new MessagePoint();
    }

    /**
     * Replaces the counters and redraws every row, since each row's dot and placeholder depend on
     * them. Returns this for chaining.
     */
    public MsgAdapter setPoint(MessagePoint point) {
        this.point = point;
        notifyDataSetChanged();
        return this;
    }

    @Override
    protected void convert(BaseViewHolder helper, Msg item) {
        // The time is made visible first because the activity and recommendation cases may hide
        // it, and a recycled row would otherwise stay hidden. An empty record time shows as blank.
        helper.setVisible(R.id.msg_time, true)
                .setText(R.id.msg_time, TextUtils.isEmpty(item.getRecordtime()) ? "" : StringUtils.friendly_time3(item.getRecordtime()));
        switch (item.getType()){
            case "1" : //来借小助手
                helper.setText(R.id.msg_title, "来借小助手")
                        .setImageResource(R.id.msg_icon, R.mipmap.ic_message_helper)
                        .setVisible(R.id.msg_red_dot, point.getMessagehelpnum() > 0)
                        .setText(R.id.msg_content, item.getContent());
                break;
            // Placeholder rule: a counter of 0 with msgActionIsNull true shows "暂无活动" and no time.
            // The flag defaults to true when never stored. A counter of 3, or a stored false,
            // shows the item content and time instead.
            case "2" :// 活动小助手
                helper.setText(R.id.msg_title, "活动小助手")
                        .setImageResource(R.id.msg_icon, R.mipmap.ic_message_action)
                        .setVisible(R.id.msg_red_dot, point.getMessageactionnum() > 0)
                        .setText(R.id.msg_content, (point.getMessageactionnum() == 0 &&
                                SPUtil.getBoolean("sp_msg_loan_action", "msgActionIsNull", true)) ? "暂无活动" : item.getContent())
                        .setVisible(R.id.msg_time, !(point.getMessageactionnum() == 0 &&
                                SPUtil.getBoolean("sp_msg_loan_action", "msgActionIsNull", true)));
                break;
            case "3" :  //平台推荐
                // Logs the counter and flag that decide the placeholder below.
                KLog.w("point.getMessageloannum() = " + point.getMessageloannum());
                KLog.w(" SPUtil.getBoolean(MSG_LAON_IS_NULL, true) = " + SPUtil.getBoolean("sp_msg_loan_action", "msgLoanIsNull", true));
                // Same placeholder rule as the activity row, using the loan counter and the
                // msgLoanIsNull flag.
                helper.setText(R.id.msg_title, "平台推荐")
                        .setImageResource(R.id.msg_icon, R.mipmap.ic_message_loan)
                        .setVisible(R.id.msg_red_dot, point.getMessageloannum() > 0)
                        .setText(R.id.msg_content, point.getMessageloannum() == 0 && SPUtil.getBoolean("sp_msg_loan_action", "msgLoanIsNull", true)? "暂无平台推荐" : item.getContent())
                         .setVisible(R.id.msg_time, !(point.getMessageloannum() == 0 &&SPUtil.getBoolean("sp_msg_loan_action", "msgLoanIsNull", true)));

                break;
        }

    }
}
