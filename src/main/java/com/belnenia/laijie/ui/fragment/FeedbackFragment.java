/*
 * Collects a feedback description and a contact phone, validates both, appends the labels of
 * checked tags, and posts them through FeedbackApi. A wait dialog covers the request. On success,
 * a bottom dialog with one button closes the activity; on failure, a toast appears and the dialog
 * is hidden.
 */
package com.belnenia.laijie.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.FeedbackApi;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

public class FeedbackFragment extends BaseRxFragment{

    private EditText etContent;
    private EditText etPhone;
    private CheckBox tag1;
    private CheckBox tag2;
    private CheckBox tag3;
    private CheckBox tag4;
    private CheckBox tag5;
    /**
     * Created once in initData and refilled with content and phone on each submit.
     */
    private FeedbackApi api;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_feedback;
    }

    @Override
    protected void initView() {
        etContent = (EditText) findView(R.id.feedback_content);
        etPhone = (EditText) findView(R.id.feedback_phone);
        tag1 = (CheckBox) findView(R.id.feedback_tag1);
        tag2 = (CheckBox) findView(R.id.feedback_tag2);
        tag3 = (CheckBox) findView(R.id.feedback_tag3);
        tag4 = (CheckBox) findView(R.id.feedback_tag4);
        tag5 = (CheckBox) findView(R.id.feedback_tag5);
        fc(R.id.feedback_submit);
        setOnBackListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        api = new FeedbackApi();
        setTitle("用户反馈");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                // Closes the keyboard before finishing the activity.
                TDevice.closeKeyboard(etContent);
                getActivity().finish();
                break;
            case R.id.feedback_submit:
                String content = etContent.getText().toString();
                String phone = etPhone.getText().toString();
                if (prepareForFeedback(content, phone)) {
                    // Tags are appended only after validation, so their text does not count toward
                    // the minimum length. For example, "bad sync" with tags 1 and 3 checked
                    // becomes "bad sync,<tag1 text>,<tag3 text>".
                    if (tag1.isChecked()) {
                        content += ("," + tag1.getText().toString());
                    }
                    if (tag2.isChecked()) {
                        content += ("," + tag2.getText().toString());
                    }
                    if (tag3.isChecked()) {
                        content += ("," + tag3.getText().toString());
                    }
                    if (tag4.isChecked()) {
                        content += ("," + tag4.getText().toString());
                    }
                    if (tag5.isChecked()) {
                        content += ("," + tag5.getText().toString());
                    }
                    api.setFeedback(content).setPhone(phone);
                    startPost(api);
                }
                break;
        }
    }

    @Override
    public void onStart(String mothead) {
        super.onStart(mothead);
        showWaitDialog();
    }

    @Override
    public void onNext(BaseResultEntity<String> resulte, String mothead) {
        KLog.json(resulte.getResult());
        List<AlertMenu> menuList = new ArrayList<>();
        menuList.add(new AlertMenu("确定"));
        // The only menu item has index 0 and finishes the activity; the dialog is dismissed after
        // any item click.
        BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                .setMessage("您的反馈我们已经收到,我们会认真评估。")
                .setOnItemClickListener(menuList, (s, i, jDialog) -> {
                    switch (i) {
                        case 0:
                            getActivity().finish();
                            break;
                    }
                    jDialog.dismiss();
                }).setOnCancelListener(null).show();
    }

    @Override
    public void onFinish(String mothead) {
        // Hides the dialog shown in onStart; onError hides it as well.
        hideWaitDialog();
    }

    @Override
    public void onError(ApiException e, String mothead) {
        ToastUtils.showShortToast("内容反馈失败");
        hideWaitDialog();
    }

    /**
     * Returns true only when the content is non-blank with length at least 6 and the phone is
     * non-blank with length exactly 11. The content is checked first, so only one toast appears
     * and focus moves to the first failing field. The blank checks use trimmed text, but the
     * length checks use the untrimmed strings.
     */
    private boolean prepareForFeedback(String content, String phone) {
        boolean flag = false;
        if (!TextUtils.isEmpty(content.trim()) && content.length() >= 6) {
            if (!TextUtils.isEmpty(phone.trim()) && phone.length() == 11) {
                flag = true;
            } else {
                ToastUtils.showShortToast("请输入11位的手机号");
                etPhone.requestFocus();
            }
        } else {
            ToastUtils.showShortToast("请输入6-200字的详细描述");
            etContent.requestFocus();
        }
        return flag;
    }
}
