/*
 * Lets the user replace their profile picture and uploads it. Tapping the avatar or the toolbar
 * camera icon opens an image picker for one image, with the camera allowed. The picked image goes
 * to ClipImageActivity for a square crop under request code 670. onActivityResult shows the crop,
 * compresses it with Luban and puts the result in the shared UserInfoApi, which initData must have
 * created first. The server response then updates the cached head image and is broadcast on the
 * EventBus.
 */
package com.belnenia.laijie.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belnenia.jmedia.SelectImageActivity;
import com.belnenia.jmedia.config.SelectOptions;
import com.belnenia.jtools.utils.FileUtil;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.api.UserInfoApi;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.entity.resulte.UserUpdateInfo;
import com.belnenia.laijie.ui.ClipImageActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.io.File;

import org.simple.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;

public class FaceFragment extends BaseRxFragment{
    private ImageView camera;
    /**
     * Crop output target, recreated with a new timestamped name on every selection;
     * onActivityResult reads the path back from the result Intent rather than from this field.
     */
    private File photoFile = null;
    /**
     * Built once in initData and reused; only the face file changes between uploads.
     */
    private UserInfoApi api;
    private RoundedImageView ivFace;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_face;
    }

    @Override
    protected void initView() {
        setOnBackListener(this);
        camera = (ImageView) fc(R.id.navigation_right_icon);
        camera.setVisibility(View.VISIBLE);
        camera.setImageResource(R.mipmap.appbar_camera);
        ivFace = (RoundedImageView) fc(R.id.account_face);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Sex and nickname are set to empty strings so the request carries no profile text; the
        // face file is added later in onActivityResult.
        api = new UserInfoApi("sendUserInfomation");
        api.setSex("").setNickName("");

        // Shows the head image stored on the current AppContext user, resolved to an absolute URL,
        // with default_face as the fallback.
        ImageLoader.loadImage(getImageLoader(), ivFace, BaseURL.getAbsoluteImageApiUrl(AppContext.getInstance().getUser_2().getHeadimg()),R.mipmap.default_face);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navigation_back:
                getActivity().finish();
                break;
            case R.id.account_face:
                selectImage();
                break;
            case R.id.navigation_right_icon:
                selectImage();
                break;
        }
    }

    private void selectImage() {
        SelectImageActivity.show(getContext(),
                new SelectOptions.Builder()
                        .setApplicationId("com.belnenia.laijie")
                        .setHasCam(true)
                        .setSelectCount(1)
                        .setCallback(new SelectOptions.Callback() {
                            @Override
                            public void doSelected(String[] images) {
                                // The name is "laijie_" plus the current milliseconds; for
                                // example, 1700 ms gives "laijie_1700.png", so successive crops do
                                // not overwrite each other.
                                photoFile = FileUtil.getSaveFile("belnenia", "laijie_" + System.currentTimeMillis() + ".png");
                                // Equal aspect values make the crop square, capped at a width of
                                // 750; the request code 670 must match the check in
                                // onActivityResult.
                                ClipImageActivity.getClipOptions()
                                        .aspectX(3)
                                        .aspectY(3)
                                        .maxWidth(750)
                                        .inputPath(new File(images[0]).getPath())
                                        .outputPath(photoFile.getPath())
                                        .startForResult(FaceFragment.this, 670);
                            }

                            @Override
                            public void cancelSelect() {

                            }
                        })
                        .build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 670) {
            if (resultCode == Activity.RESULT_OK) {
                // The output path comes from the returned bundle; a null path skips the preview
                // and the upload.
                final String path = ClipImageActivity.ClipOptions.createFromBundle(data).getOutputPath();
                if (path != null) {
                    File faceFile = new File(path);
                    // Previews the cropped file at once, before compression and upload, with
                    // src_none as the placeholder.
                    ImageLoader.loadImage(getImageLoader(), ivFace, path, R.mipmap.src_none);
                    // Compresses the file at gear 3 on the io scheduler and delivers the result on
                    // the main thread. A compression error is printed and replaced by an empty
                    // stream, so no file reaches onNext and nothing is uploaded.
                    Luban.get(getActivity())
                            .load(faceFile)
                            .setFilename(faceFile.getName())
                            .putGear(3)
                            .asObservable()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(throwable -> ThrowableExtension.printStackTrace(throwable))
                            .onErrorResumeNext(throwable -> Observable.empty())
                            .subscribe(new Subscriber<File>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    KLog.e(e.getMessage());
                                }

                                @Override
                                public void onNext(File file) {
                                    api.setFaceFile(file);
                                    // If startPost returns false, the wait dialog is hidden here.
                                    if (!startPost(api)) {
                                        hideWaitDialog();
                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onStart(String mothead) {
        super.onStart(mothead);
        showWaitDialogDelay("图片上传中", 500);
    }

    @Override
    public void onFinish(String mothead) {
        super.onFinish(mothead);
        hideWaitDialog();
    }

    @Override
    public void onNext(BaseResultEntity<String> resulte, String mothead) {
        super.onNext(resulte, mothead);
        // The same result string is parsed twice: as UserUpdateInfo for the frozen state and as
        // User for the new head image.
        UserUpdateInfo resp = stringToEntity(resulte.getResult(), UserUpdateInfo.class);
        User _user = stringToEntity(resulte.getResult(), User.class);
        // The new head image is stored in AppContext and under "user.faceUrl" in SPUtil only when
        // a face file was attached and the frozen state is not "2".
        if (api.getFaceFile()!=null&&!resp.getFrozenstate().equals("2")) {
            AppContext.getInstance().getUser_2().setHeadimg(_user.getHeadimg());
            SPUtil.putString(SPUtil.SP_USER, "user.faceUrl", _user.getHeadimg());
        }
        // Two events go out on tag "1007": the User marked "face", then the frozen-state String.
        _user.setStr("face");
        EventBus.getDefault().post(_user, "1007");
        EventBus.getDefault().post(resp.getFrozenstate(), "1007");
        // Shows the server message when there is one, otherwise a default success text.
        ToastUtils.showShortToast(TextUtils.isEmpty(resulte.getMessage()) ? "头像上传成功" : resulte.getMessage());
    }

    @Override
    public void onError(ApiException e, String mothead) {
        super.onError(e, mothead);
        // Code 513 logs the user out and calls isLogin; code 0 shows the display message as a
        // toast; any other code is only logged.
        if (e.getCode() == 513) {
            AppContext.getInstance().loginOut();
            isLogin();
        } else if (e.getCode() == 0){
            ToastUtils.showShortToast(e.getDisplayMessage());
        } else {
            KLog.e(e.getDisplayMessage());
        }
    }
}
