/*
 * Provides a banner, hidden until show() is called, with an optional top strip (icon, text, action
 * button) and an optional bottom bar (left label, plus a right label with a divider). Callers
 * configure it through chained setters that return this. Each setter fills its part and makes it
 * visible, so only the parts touched appear beyond the layout's defaults. showHelpDialog wires the
 * right label to open a form dialog. It then checks the product name and phone entered there,
 * requires a logged-in user, and hands the values to a LaiJieHelpListener.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.jtools.interfaces.NoDoubleClickListener;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.base.BaseActivity;
import com.belnenia.laijie.ui.dialogs.DialogRemindFragment;

public class GuideView extends FrameLayout {

    private LayoutInflater mInflater;


    private LinearLayout topViwe;
    private TextView remindBtn;
    private TextView remindContent;
    private ImageView remindImg;


    private LinearLayout bottomView;
    private TextView remindLeft;
    private View remindMiddle;
    private TextView remindRight;
    private DialogRemindFragment dialogRemindFragment;
    private String loanName;
    private String tel;

    public GuideView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public GuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates with attachToRoot, so the layout's views become children of this frame. The empty
     * click listener makes the frame consume taps, so they do not reach views behind it while it
     * is shown.
     */
    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.content_guide, this, true);
        setVisibility(GONE);
        setOnClickListener(v -> {
        });
        topViwe = findView(R.id.remind_top_view);
        remindImg = findView(R.id.remind_img);
        remindContent = findView(R.id.remind_text);
        remindBtn = findView(R.id.remind_go);

        // The action button starts hidden, and only setTopViewButton shows it.
        remindBtn.setVisibility(GONE);
        bottomView = findView(R.id.remind_bottom_view);
        remindLeft = findView(R.id.remind_left);
        remindMiddle = findView(R.id.remind_middle);
        remindRight = findView(R.id.remind_right);
    }


    public GuideView setTopViewContent(String content) {
        topViwe.setVisibility(VISIBLE);
        remindContent.setText(content);
        return this;
    }

    public GuideView setTopViewButton(String btnName) {
        remindBtn.setVisibility(VISIBLE);
        remindBtn.setText(btnName);
        return this;
    }

    public GuideView showTopViewIcon() {
        return showTopViewIcon(-1);
    }


    /**
     * -1, as passed by the no-argument overload, keeps whatever image the layout defines and only
     * makes the icon view visible.
     */
    public GuideView showTopViewIcon(@DrawableRes int resId) {
        if (resId != -1) {
            remindImg.setImageResource(resId);
        }
        remindImg.setVisibility(VISIBLE);
        return this;
    }

    public GuideView setTopViewListener(View.OnClickListener listener) {
        // Wrapped in NoDoubleClickListener, whereas the bottom labels receive the raw listener.
        topViwe.setOnClickListener(new NoDoubleClickListener(listener));
        return this;
    }

    public GuideView setBottomLeftContent(String content) {
        bottomView.setVisibility(VISIBLE);
        remindLeft.setText(content);
        return this;
    }

    public GuideView setBottomLeftListener(View.OnClickListener listener) {
        remindLeft.setOnClickListener(listener);
        return this;
    }

    public GuideView setBottomRightContent(String content) {
        // Shows the divider together with the right label. This method does not make bottomView
        // visible itself; that comes from setBottomLeftContent or the layout.
        remindMiddle.setVisibility(VISIBLE);
        remindRight.setVisibility(VISIBLE);
        remindRight.setText(content);
        return this;
    }


    public GuideView setBottomRightListener(View.OnClickListener listener) {
        remindRight.setOnClickListener(listener);
        return this;
    }


    public GuideView showHelpDialog(BaseActivity activity, LaiJieHelpListener laiJieHelpListener) {
        return showHelpDialog(activity, "求助于来借", laiJieHelpListener);
    }

    /**
     * Replaces any listener set by setBottomRightListener. Each tap creates a new dialog and
     * stores it in dialogRemindFragment, which the confirm and cancel callbacks then read.
     */
    public GuideView showHelpDialog(BaseActivity activity, String content, LaiJieHelpListener laiJieHelpListener) {
        remindMiddle.setVisibility(VISIBLE);
        remindRight.setVisibility(VISIBLE);
        remindRight.setText(content);
        remindRight.setOnClickListener(v -> {
            dialogRemindFragment = DialogRemindFragment.instantiate(activity.getSupportFragmentManager(), confirmView -> {
                loanName = dialogRemindFragment.getLoanName();
                tel = dialogRemindFragment.getTel();
                // Checks run in order: product name, then phone present, then phone shape, which
                // must be exactly 11 characters starting with 1. A 10-character value, or one
                // starting with 0, shows the error toast and leaves the dialog open.
                if (TextUtils.isEmpty(loanName)) {
                    ToastUtils.showShortToast("请填写产品名称");
                } else if (TextUtils.isEmpty(tel))
                    ToastUtils.showShortToast("请填写联系电话");
                else if (tel.length() != 11 || !tel.startsWith("1")) {
                    ToastUtils.showShortToast("手机号码不正确");
                } else {
                    TDevice.hideSoftKeyboard(dialogRemindFragment.getLoanEdit());
                    // When the user is not logged in, isLogin opens the login screen and the
                    // dialog stays open with its input, so confirming again after login can
                    // succeed. feedback receives tel first, then the name.
                    if (isLogin(activity)) {
                        TDevice.closeKeyboard(dialogRemindFragment.getLoanEdit());
                        dialogRemindFragment.dismiss();
                        laiJieHelpListener.feedback(tel, loanName);
                    }
                }
            }, cancelView -> dialogRemindFragment.dismiss());
            dialogRemindFragment.show();
        });
        return this;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void hideTopView() {
        topViwe.setVisibility(GONE);
    }

    public void hideBottomView() {
        bottomView.setVisibility(GONE);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int viewId) {
        return (T) findViewById(viewId);
    }

    /**
     * Returns the app's login flag and, as a side effect, starts LoginActivity when that flag is
     * false.
     */
    protected boolean isLogin(BaseActivity activity) {
        boolean isLogin = AppContext.getInstance().isLogin();
        if (!isLogin)
            LoginActivity.show(activity, 0);
        return isLogin;
    }

    public interface LaiJieHelpListener {
        void feedback(String tel, String name);
    }
}
