/*
 * Shows a banner on a personal home page that explains why the page is limited or frozen, with an
 * icon and either a follow button or revise, appeal and ignore actions. The banner is hidden by
 * default. setRemindType picks the case from the viewer's account and the target's grade, frozen
 * state, type, follow code and mark, then chains setContent, setImageView and setFollow or
 * setReviseVeiw, ending in show. It returns whether a restriction was shown. setFollow and
 * setReviseVeiw each hide the other's action group, so the later call decides which one is shown.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.User;

public class RemindView extends FrameLayout {

    private LayoutInflater mInflater;

    public RemindView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RemindView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mInflater= LayoutInflater.from(context);
        // Inflates the layout straight into this view (attachToRoot true), so every findView
        // lookup below resolves inside it.
        mInflater.inflate(R.layout.content_personal_home_remind, this, true);
        setVisibility(GONE);
        // An empty listener still makes the banner clickable, so it takes the taps that land on
        // it.
        setOnClickListener(v -> {
        });
    }

    /**
     * 设置提示文字
     * @return  当前状态是否是限制查看
     * */
    public boolean setRemindType(String laijeiNum, int grade, int frozenstate, int type, int followCode, int userMark, View.OnClickListener listener) {

        boolean isLimitedRemind=false;
        // Comparing laijeiNum with the logged-in account separates the owner's own view from a
        // visitor's view; laijeiNum and the returned user must be non-null because equals and
        // getAccount are called on them.
        User user=AppContext.getInstance().getUser_2();
        if (laijeiNum.equals(user.getAccount())){
            // On the owner's page, frozenstate 3 with a type other than 1 gets the revise, appeal
            // and ignore actions, all wired to one listener; if neither branch matches, visibility
            // is left untouched and false is returned.
            if (frozenstate==3&&type!=1){//本人视角
                setContent("由于您的头像、昵称、个性签名中有一项或多项可能不符合规定，现已被冻结个人中心(个人中心无法被其他用户查看，但不影响您的正常操作)，建议您仔细检查后进行修改，修改完后可进行申诉，申诉通过即可解除处罚。")
                        .setImageView(R.mipmap.src_user_limit)
                        .setReviseVeiw(listener,listener,listener)
                        .show();
                isLimitedRemind=true;
            }else if (type==1){
                // setFollowViewVisibility runs after setFollow and overrides it: for type 1,
                // followCode 1 shows the follow button in its unfollow state, and any other code
                // hides it.
                setContent("该用户已被冻结")
                        .setImageView(R.mipmap.src_user_freeze)
                        .setFollow(type,followCode,listener)
                        .setFollowViewVisibility(followCode==1 ? VISIBLE : GONE)
                        .show();
                isLimitedRemind=true;
            }
        }else {
            // A visitor to a user below grade 4 with userMark 0 always sees a restriction: the
            // limited check runs first, then the frozen check, and the grade message only when
            // neither applies, so each path here returns true.
            if (grade<4&&userMark==0){//未达到lv.4的限制
                if (frozenstate==3&&type!=1){
                    setContent("该用户已被限制，暂不能查看TA的个人中心")
                            .setImageView(R.mipmap.src_user_limit)
                            .setFollow(type,followCode,listener)
                            .show();
                    isLimitedRemind=true;
                }else if (type==1){
                    setContent("该用户已被冻结")
                            .setImageView(R.mipmap.src_user_freeze)
                            .setFollow(type,followCode,listener)
                            .setFollowViewVisibility(followCode==1 ? VISIBLE : GONE)
                            .show();
                    isLimitedRemind=true;
                }else {
                    setContent("该用户未到LV.4，暂不能查看TA的个人中心")
                            .setImageView(R.mipmap.src_user_limit)
                            .setFollow(type,followCode,listener)
                            .show();
                    isLimitedRemind=true;
                }
            }else if (frozenstate==3&&type!=1){
                setContent("该用户已被限制，暂不能查看TA的个人中心")
                        .setImageView(R.mipmap.src_user_limit)
                        .setFollow(type,followCode,listener)
                        .show();
                isLimitedRemind = true;
            }else if (type==1){
                setContent("该用户已被冻结")
                        .setImageView(R.mipmap.src_user_freeze)
                        .setFollow(type,followCode,listener)
                        .setFollowViewVisibility(followCode==1 ? VISIBLE : GONE)
                        .show();
                isLimitedRemind=true;
            }else {
                setVisibility(GONE);
            }
        }
        return isLimitedRemind;
    }
    /**
     * 设置文字内容
     * */
    public RemindView setContent(String content){
        // Because this makes the whole banner visible, any chain that starts with setContent is
        // shown even before show is called.
        TextView textView=findView(R.id.remind_content);
        textView.setVisibility(VISIBLE);
        textView.setText(content);
        setVisibility(VISIBLE);
        return this;
    }
    /**
     * 设置图片
     * */
    public RemindView setImageView(@DrawableRes int res){
        ImageView imageView=findView(R.id.remind_img);
        imageView.setVisibility(VISIBLE);
        imageView.setImageResource(res);
        return this;
    }
    /**
     * 设置关注按钮
     * @param type 0-没被冻结  1-被冻结
     * @param followCode 0-未关注  1-关注
     * */
    public RemindView setFollow(int type, int followCode, View.OnClickListener listener){

        // The follow group is hidden only for a frozen user (type 1) whom the viewer does not
        // follow; for example, type 0 with followCode 0 still shows the follow button.
        if (type==1&&followCode==0){
            findView(R.id.remind_follow_view).setVisibility(GONE);
        }else {
            findView(R.id.remind_follow_view).setVisibility(VISIBLE);
        }

        // Hiding the revise/ignore group keeps both action sets from showing at once.
        findView(R.id.remind_revise_ignore_view).setVisibility(GONE);
        TextView followView=findView(R.id.remind_follow);
        ImageView imageView=findView(R.id.remind_follow_icon);
        // followCode 0 shows the follow label and icon; any other value shows the unfollow state.
        if (followCode==0){
            followView.setText("关注TA");
            imageView.setImageResource(R.mipmap.src_user_follow);
        }else {
            followView.setText("取消关注");
            imageView.setImageResource(R.mipmap.src_user_followed);
        }

        // A null listener leaves in place whatever click listener the follow label already had.
        if (listener!=null){
            followView.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 设置关注按钮是否可见
     * */
    public RemindView setFollowViewVisibility(int visibility){
        findView(R.id.remind_follow_view).setVisibility(visibility);
        return this;
    }

    public RemindView setReviseVeiw(View.OnClickListener reviseListener, View.OnClickListener replyListener, View.OnClickListener ignoreListener){
        findView(R.id.remind_follow_view).setVisibility(GONE);
        findView(R.id.remind_revise_ignore_view).setVisibility(VISIBLE);
        findView(R.id.remind_appeal).setVisibility(View.VISIBLE);
        if (reviseListener!=null){
            findView(R.id.remind_revise).setOnClickListener(reviseListener);
        }
        if (replyListener!=null){
            findView(R.id.remind_appeal).setOnClickListener(replyListener);
        }
        // Unlike the two calls above, this one runs even when ignoreListener is null, which
        // removes any earlier listener.
        findView(R.id.remind_ignore).setOnClickListener(ignoreListener);
        return this;
    }

    public RemindView show(){
        setVisibility(VISIBLE);
        return this;
    }
    public RemindView hide(){
        setVisibility(GONE);
        return this;
    }
    protected  <T extends View> T findView(int viewId) {
        // The cast is unchecked: the caller's target type must match the view found, or the
        // assignment throws ClassCastException.
        return (T)findViewById(viewId);
    }
}
