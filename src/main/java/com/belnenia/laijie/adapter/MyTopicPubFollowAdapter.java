/*
 * Binds MyTopic items to adapter_mytopic_pub_follow rows in one of three modes fixed at
 * construction: published topics, followed topics or search results. Every row loads the head
 * image through the supplied RequestManager, shows formatted like and comment counts, and sets the
 * title's right margin by whether the topic is hot. The mode then decides the title text, the
 * status tag and the date slot. In search mode the title highlights keyWord, which setKeyWord can
 * replace between bindings, and the date slot shows the publisher's nickname instead.
 */
package com.belnenia.laijie.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jemoji.InputHelper;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.MyTopic;

public class MyTopicPubFollowAdapter extends BaseQuickAdapter<MyTopic, BaseViewHolder> {
    // 0=发布 1=关注 2=搜索
    private int type;
    /**
     * Only read when type is 2; the two-argument constructor leaves it null, which convert treats
     * the same as an empty keyword.
     */
    private String keyWord;
    // 图片加载类
    private RequestManager manager;

    public MyTopicPubFollowAdapter(RequestManager manager, int type, String keyWord) {
        super(R.layout.adapter_mytopic_pub_follow);
        this.type = type;
        this.keyWord = keyWord;
        this.manager = manager;
    }

    /**
     * keyWord stays null here until setKeyWord is called, so search-mode titles are shown
     * unhighlighted.
     */
    public MyTopicPubFollowAdapter(RequestManager manager, int type) {
        super(R.layout.adapter_mytopic_pub_follow);
        this.type = type;
        this.manager = manager;
    }

    public String getKeyWord() {
        return keyWord;
    }

    /**
     * Returns this for chaining; convert reads the field on each bind, so rows already on screen
     * keep the old highlight until they are bound again.
     */
    public MyTopicPubFollowAdapter setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        return this;
    }

    @Override
    protected void convert(BaseViewHolder helper, MyTopic item) {
        // default_loan_icon is passed as the fallback resource for the topic image.
        ImageLoader.loadImage(manager,  (ImageView) helper.getView(R.id.topic_img), BaseURL.getAbsoluteImageApiUrl(item.getHeadimg()), R.mipmap.default_loan_icon);
        TextView tag = helper.getView(R.id.topic_tag);
        //标题
        TextView topicTitle = helper.getView(R.id.topic_title);
        TextView like = helper.getView(R.id.topic_like_num);
        TextView comment = helper.getView(R.id.topic_comment_num);
        like.setText(String.format("%s个赞同", StringUtils.friendly_number(item.getLikenum())));
        comment.setText(String.format("%s个观点", StringUtils.friendly_number(item.getCommentnum())));
        // The cast requires the title's parent to be a LinearLayout. Both branches reset the
        // margin because holders are recycled: a row bound as hot (300) would otherwise keep that
        // margin when rebound to a non-hot topic (150).
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) topicTitle.getLayoutParams();
        if(item.isHot()){
            helper.setVisible(R.id.topic_hot,true);
            params.setMargins(0,0,TDevice.px2dp(300),0);
            topicTitle.setLayoutParams(params);
        }else{
            helper.setVisible(R.id.topic_hot,false);
            params.setMargins(0,0,TDevice.px2dp(150),0);
            topicTitle.setLayoutParams(params);
        }
        if(type == 0){
            //已发布的观点
            helper.setText(R.id.topic_title, item.getTopictitle());
            // Topicstate 0 and 2 both grey the title, show the tag and hide the counts, differing
            // only in the tag text. Any other state, for example 1, hides the tag and restores
            // counts and title colour, which recycled rows need.
            if(item.getTopicstate() == 0){
                helper.setVisible(R.id.topic_tag, true).setVisible(R.id.topic_like_num,false).setVisible(R.id.topic_comment_num,false);
                topicTitle.setTextColor(ContextCompat.getColor(AppContext.context(),R.color.whitec1c1c1));
                tag.setText("审核中");
            }else if(item.getTopicstate() == 2){
                helper.setVisible(R.id.topic_tag, true).setVisible(R.id.topic_like_num,false).setVisible(R.id.topic_comment_num,false);
                topicTitle.setTextColor(ContextCompat.getColor(AppContext.context(),R.color.whitec1c1c1));
                tag.setText("未通过");
            }else{
                helper.setVisible(R.id.topic_tag, false).setVisible(R.id.topic_like_num,true).setVisible(R.id.topic_comment_num,true);
                topicTitle.setTextColor(ContextCompat.getColor(AppContext.context(),R.color.text_title));
            }
            if (!TextUtils.isEmpty(item.getReleasetime())) {
                helper.setText(R.id.topic_date, StringUtils.friendly_time3(item.getReleasetime()));
            }
        }else if(type == 1){
            //关注的观点
            //标题
             helper.setText(R.id.topic_title, item.getTopictitle())
                    .setVisible(R.id.topic_tag, false);
            if (!TextUtils.isEmpty(item.getReleasetime())) {
                helper.setText(R.id.topic_date, StringUtils.friendly_time3(item.getReleasetime()));
            }
        }else if(type == 2){
            //搜索结果的标题，有关键字时高亮
            if (TextUtils.isEmpty(keyWord)) {
                helper.setText(R.id.topic_title,item.getTopictitle());
            } else {
                KLog.w("getTopictitle = " + item.getTopictitle());
                // topicTitle is passed in directly, so the highlighted title is set by InputHelper
                // rather than by helper.setText.
                InputHelper.setRemindContent(topicTitle, keyWord, item.getTopictitle());
            }
            //发布人
            helper.setVisible(R.id.topic_tag, false)
                   .setText(R.id.topic_date, item.getNickname());
        }
    }
}
