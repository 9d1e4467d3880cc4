/*
 * Lets a logged-in user set an avatar, nickname and sex, and sends them in one UserInfoApi
 * request. initData prefills the form from the cached user. Tapping the face starts image
 * selection, then cropping under request code 670, and onActivityResult compresses the crop with
 * Luban before attaching it to api. The send button cleans and checks the nickname, maps the
 * checked radio button to a sex code and posts. onNext copies the new values into the in-memory
 * user and shared preferences, then closes the screen. The photo is attached asynchronously, so a
 * send made before compression finishes goes without it.
 */
package com.belnenia.laijie.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.jdialog.model.AlertMenu;
import com.belnenia.jmedia.SelectImageActivity;
import com.belnenia.jmedia.config.SelectOptions;
import com.belnenia.jtools.utils.FileUtil;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.UserInfoApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.ui.ClipImageActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;

/**
 * 完善用户信息
 *
 */
public class UserInformationFragment extends BaseRxFragment implements RadioGroup.OnCheckedChangeListener {
    private RoundedImageView ivFace;
    private EditText edName;
    private RadioGroup barRadio;
    private TextView btSend;

    private UserInfoApi api;
    /**
     * Output path for the cropped image, named with the current time in doSelected.
     */
    private File photoFile = null;
    /**
     * Holds "1", "0" or "" from the checked radio button, so onNext stores the same value that was
     * sent.
     */
    private String sex = "";
    /**
     * The cleaned nickname that was sent, stored again in onNext.
     */
    private String nickName = "";

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_user_information;
    }

    @Override
    protected void initView() {
        ivFace = fc(R.id.user_information_face);
        barRadio = findView(R.id.user_information_switch);
        edName = fc(R.id.user_information_name);
        btSend = fc(R.id.user_information_send);

        // Checks the man option by default; initData may override it from the cached user.
        barRadio.check(R.id.user_information_man);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle("完善资料");
        setOnBackListener(this);

        // No callback here checks the method, so every response and error is treated as this
        // request's.
        api = new UserInfoApi("sendUserInfomation");

        AppContext context = AppContext.getInstance();
        if (isLogin()) {
            User user = context.getUser_2();

            // Loads the existing avatar only when the path is non-blank, with default_face as the
            // placeholder.
            if (!TextUtils.isEmpty(user.getHeadimg().trim())) {
                ImageLoader.loadImage(getImageLoader(), ivFace, BaseURL.getAbsoluteImageApiUrl(user.getHeadimg()), R.mipmap.default_face);
            }

            // Names starting with "laijie" are not prefilled. Other names are cut to their first
            // 10 characters, so a 14-character name keeps characters 0 to 9, with the cursor at
            // the end.
            if (!TextUtils.isEmpty(user.getNickname()) && !user.getNickname().trim().startsWith("laijie")) {
                String nickName = user.getNickname();
                if (nickName.length() > 10) {
                    nickName = nickName.substring(0, 10);
                }
                edName.setText(nickName);
                edName.setSelection(nickName.length());
            }

            // An empty sex checks child 1, "0" checks child 2, and "1" checks child 0. Any other
            // value leaves the default checked in initView.
            if (TextUtils.isEmpty(user.getSex())) {
                ((RadioButton) barRadio.getChildAt(1)).setChecked(true);
            } else if (user.getSex().equals("0")) {
                ((RadioButton) barRadio.getChildAt(2)).setChecked(true);
            } else if (user.getSex().equals("1")) {
                ((RadioButton) barRadio.getChildAt(0)).setChecked(true);
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                // Closes the keyboard before finishing so it does not stay open over the next
                // screen.
                TDevice.closeKeyboard(edName);
                getActivity().finish();
                break;
            case R.id.user_information_face:
                // Opens a single-image picker with camera support. The callback crops the chosen
                // image, and cancelling does nothing.
                SelectImageActivity.show(getContext(), new SelectOptions.Builder()
                        .setApplicationId("com.belnenia.laijie")
                        .setHasCam(true)
                        .setSelectCount(1)
                        .setCallback(new SelectOptions.Callback() {
                            @Override
                            public void doSelected(String[] images) {
                                //裁剪
                                photoFile = FileUtil.getSaveFile("belnenia", "laijie_" + System.currentTimeMillis() + ".png");
                                // Crops to a square no wider than 750 px and writes it to
                                // photoFile. Request code 670 must match the check in
                                // onActivityResult.
                                ClipImageActivity.getClipOptions()
                                .aspectX(3).aspectY(3)
                                        .maxWidth(750)
                                .inputPath(new File(images[0]).getPath())
                                .outputPath(photoFile.getPath())
                                .startForResult(UserInformationFragment.this,670);
                            }

                            @Override
                            public void cancelSelect() {

                            }
                        })
                        .build()
                );


                break;

            case R.id.user_information_send:

                // Trims the name, then removes every remaining space, so "  ab c " becomes "abc".
                // It is set on api before it is checked.
                nickName = edName.getText().toString().trim();
                nickName = nickName.replaceAll(" ","");
                api.setNickName(nickName);
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.showShortToast("请输入昵称");
                    // 打开键盘
                    TDevice.showSoftKeyboard(edName);
                    return;
                } else if (nickName.contains("laijie") ||
                        nickName.contains("来借") ||
                        (nickName.toLowerCase().contains("lai") &&
                                nickName.toLowerCase().contains("jie"))) {

                    // Reached when the name contains "laijie" or "来借", or contains both "lai" and
                    // "jie" in any case, such as "LaiXJie". The field is cleared, a dialog
                    // explains the rule, its button reopens the keyboard, and nothing is sent.
                    edName.setText("");
                    List<AlertMenu> menus = new ArrayList<>();
                    menus.add(new AlertMenu("确定"));
                    BottomMenuDialogFragment.newInstantiate(getFragmentManager())
                            .setMessage("昵称不能包含'laijie'、'来借'等字眼！")
                            .setOnItemClickListener(menus, (item, position,mDialog) -> {
                                switch (position) {
                                    case 0: //确定
                                        TDevice.showSoftKeyboard(edName);
                                        break;
                                    default:
                                        break;
                                }
                                mDialog.dismiss();
                            }).setOnCancelListener(null).show();

                    return;
                }

                // Maps man to "1", woman to "0" and default to "". Any other id leaves sex as it
                // was from the previous send.
                switch (barRadio.getCheckedRadioButtonId()) {
                    case R.id.user_information_man:
                        sex = "1";
                        break;
                    case R.id.user_information_woman:
                        sex = "0";
                        break;
                    case R.id.user_information_default:
                        sex = "";
                        break;
                }
                api.setSex(sex);

                // When startPost reports false, the wait dialog is hidden here directly.
                if (!startPost(api)) {
                    hideWaitDialog();
                }

                break;
        }

    }


    @Override
    public void onStart(String method) {
        super.onStart(method);
        // Shows the wait dialog after a delay for each request start; onFinish hides it.
        showWaitDialogDelay();
    }

    @Override
    public void onFinish(String method) {
        super.onFinish(method);
        hideWaitDialog();
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        /*发送成功*/
        User user = stringToEntity(result.getResult(), User.class);
        // The cached user takes the nickname and sex that were sent. The head image is taken from
        // the response only when a face file was attached.
        AppContext.getInstance().getUser_2().setNickname(nickName);
        AppContext.getInstance().getUser_2().setSex(sex);
        if (api.getFaceFile() != null) {
            AppContext.getInstance().getUser_2().setHeadimg(user.getHeadimg());
            SPUtil.putString(SPUtil.SP_USER,"user.faceUrl",user.getHeadimg());
        }

        // Stores the same values under SP_USER so they are still there after the app restarts.
        SPUtil.putString(SPUtil.SP_USER,"user.name",nickName);
        SPUtil.putString(SPUtil.SP_USER,"user.sex",sex);

        getActivity().finish();
    }

    @Override
    public void onError(ApiException e, String method) {
        super.onError(e, method);
        // Code 513 logs out and then calls isLogin again; every other error shows its display
        // message as a toast.
        if (e.getCode() == 513) {//token失效，退出登录
            AppContext.getInstance().loginOut();
            isLogin();
        }else {
            ToastUtils.showShortToast(e.getDisplayMessage());
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the crop launched with 670 that ended with RESULT_OK; a cancelled crop is
        // ignored.
        if (requestCode == 670 && resultCode == Activity.RESULT_OK){
            ClipImageActivity.ClipOptions options = ClipImageActivity.ClipOptions.createFromBundle(data);
            String path = options.getOutputPath();
            if (path != null) {

                final File mFile = new File(path);
                // Shows the cropped image at once from the uncompressed path, before compression
                // finishes.
                ImageLoader.loadImage(getImageLoader(), ivFace, path, R.mipmap.default_face);
                // Compresses on the io thread and attaches the result on the main thread. An error
                // is printed and then swallowed as an empty stream, so api keeps any face file it
                // already had, or none.
                Luban.get(getActivity())
                        .load(mFile)
                        .setFilename(mFile.getName())
                        .putGear(Luban.THIRD_GEAR)
                        .asObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(throwable -> ThrowableExtension.printStackTrace(throwable))
                        .onErrorResumeNext(throwable -> Observable.<File>empty())
                        .subscribe(file -> api.setFaceFile(file));
            }
        }

    }


}
