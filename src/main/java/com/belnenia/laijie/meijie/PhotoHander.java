/*
 * Bridge handler that stores the caller's callback and bridge in fields, checks permissions,
 * launches the camera through the bridge, and answers from either a launch failure or
 * onActivityResult. The fields are overwritten on every call, so a second request made before the
 * first returns replaces the callback that will be answered.
 */
package com.belnenia.laijie.meijie;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;

import com.belnenia.jtools.utils.ToastUtils;
import com.gome.webview.bridge.BridgeInterface;
import com.gome.webview.bridge.CallBackFunction;
import com.gome.webview.bridge.DefaultHandler;

import java.io.ByteArrayOutputStream;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 页面调用 "gome_getphoto"：拍一张照片，以 JPEG 的 Base64 字符串回传给页面（取消时回传空串）。
 * 需要相机和存储权限，请求码 3；MeiJieActivity 在授权后调用 {@link #photo()}。
 */
public class PhotoHander extends DefaultHandler {
    public static final int RC_CAMERA_PERM = 3;
    /**
     * onActivityResult ignores results carrying any other request code.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x31;

    private CallBackFunction mFunction;
    private BridgeInterface mBridge;

    @Override
    public void handler(String data, CallBackFunction function, BridgeInterface bridgeInterface) {
        mFunction = function;
        mBridge = bridgeInterface;
        Activity activity = bridgeInterface.getActivity();
        // Both permissions must already be granted. Otherwise only the permission request is made;
        // photo() is left to the host after the grant, so no answer is sent from here.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            photo();
        } else {
            EasyPermissions.requestPermissions(activity, "请开启相机及存储权限，以便拍摄照片！", RC_CAMERA_PERM,
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 打开相机
     */
    public void photo() {
        // Without an earlier handler() call there is no bridge to launch from, so nothing happens
        // and no answer is sent.
        if (mBridge == null) return;
        try {
            mBridge.startActivityForResult(this, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToast("没有可用的相机");
            answer("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO) return;
        // With no output Uri, the camera returns a small preview Bitmap under the "data" extra. A
        // cancel, a missing intent or missing extras all yield null here.
        Object photo = (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
                ? data.getExtras().get("data") : null;
        if (photo instanceof Bitmap) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
            answer(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } else {
            answer("");
        }
    }

    private void answer(String result) {
        // If no callback is stored, the answer is dropped silently.
        if (mFunction != null) mFunction.onCallBack(result);
    }
}
