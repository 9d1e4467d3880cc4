/*
 * Picks images without a UI of its own. show parks the SelectOptions in a static field and starts
 * the activity; onCreate takes them over and launches a gallery intent, or a chooser that also
 * offers capture to a cache file when the camera is allowed and available. onActivityResult
 * collects URIs from the clip data or the single data URI, turns each into a readable local path
 * up to the selection limit, and falls back to the camera file. Each result ends in either
 * doSelected with the paths or cancelSelect, and release clears the static slot and finishes
 * before the callback runs.
 */
package com.belnenia.jmedia;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.belnenia.jmedia.config.SelectOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图：打开系统相册(可选拍照)，把选中图片的本地路径交给 SelectOptions 的回调。
 * 相册给出的 content:// 图片取不到文件路径时，先复制到缓存目录再交出该文件的路径。
 * 本页面没有界面，选完或取消后立即关闭。
 */
public class SelectImageActivity extends Activity {

    /**
     * Request code used to recognize the picker's result.
     */
    private static final int REQUEST_PICK = 0x11;
    /**
     * Bundle key that keeps the camera's target path across recreation while another app is in
     * front.
     */
    private static final String KEY_CAMERA_FILE = "camera_file";

    /**
     * 回调不能放进 Intent，所以由 show 暂存，页面结束时清掉
     */
    private static SelectOptions sOptions;

    private SelectOptions mOptions;
    private File mCameraFile;

    public static void show(Context context, SelectOptions options) {
        // Overwrites any options still waiting from an earlier call.
        sOptions = options;
        Intent intent = new Intent(context, SelectImageActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copying into an instance field keeps this instance's options even if show is called
        // again.
        mOptions = sOptions;
        // With no parked options, as after the process is recreated, the activity just finishes
        // and calls no callback.
        if (mOptions == null) {
            finish();
            return;
        }
        // On recreation the picker is already open and its result is still delivered, so only the
        // camera file is restored and nothing is relaunched.
        if (savedInstanceState != null) {
            String cameraPath = savedInstanceState.getString(KEY_CAMERA_FILE);
            mCameraFile = cameraPath == null ? null : new File(cameraPath);
            return;
        }
        try {
            startActivityForResult(buildPickIntent(), REQUEST_PICK);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
            // Having no app to handle the intent counts as a cancel.
            onCancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, mCameraFile.getPath());
        }
    }

    /**
     * 相册：选一张用 ACTION_PICK，多张用 ACTION_GET_CONTENT；可拍照时相机作为另一个选项
     */
    private Intent buildPickIntent() {
        Intent gallery;
        // More than one allowed uses ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE; a single pick
        // uses ACTION_PICK on the media store's images.
        if (mOptions.getSelectCount() > 1) {
            gallery = new Intent(Intent.ACTION_GET_CONTENT);
            gallery.setType("image/*");
            gallery.addCategory(Intent.CATEGORY_OPENABLE);
            gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        } else {
            gallery = new Intent(Intent.ACTION_PICK);
            gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        Intent camera = mOptions.isHasCam() ? buildCameraIntent() : null;
        if (camera == null) {
            return gallery;
        }
        Intent chooser = Intent.createChooser(gallery, "选择图片");
        // The camera is offered as an extra first option next to the gallery apps.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        return chooser;
    }

    /**
     * 拍照的 Intent，照片写到缓存目录；没有相机或交不出文件时返回 null
     */
    private Intent buildCameraIntent() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is offered only if some app handles the capture intent and an application id
        // exists for the FileProvider authority.
        if (camera.resolveActivity(getPackageManager()) == null || TextUtils.isEmpty(mOptions.getApplicationId())) {
            return null;
        }
        try {
            File dir = new File(getCacheDirectory(), "camera");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // mCameraFile is set before any photo exists; onActivityResult uses it only if the
            // file has content.
            mCameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            // getUriForFile throws IllegalArgumentException when the file is outside the
            // provider's configured paths, which is caught below.
            Uri uri = FileProvider.getUriForFile(this, mOptions.getApplicationId() + ".fileprovider", mCameraFile);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write the photo through the content URI.
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return camera;
        } catch (RuntimeException e) {
            // Drops the file so a later result does not pick it up.
            mCameraFile = null;
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored.
        if (requestCode != REQUEST_PICK) {
            return;
        }
        List<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            List<Uri> uris = new ArrayList<>();
            if (data != null) {
                // Multiple picks arrive as ClipData and single picks as getData; when clip data is
                // present, getData is not read.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        if (clipData.getItemAt(i).getUri() != null) {
                            uris.add(clipData.getItemAt(i).getUri());
                        }
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            for (Uri uri : uris) {
                // Stops once selectCount paths are collected; URIs that fail to convert do not
                // count, so with a limit of 3 the first 3 convertible ones are kept.
                if (paths.size() >= mOptions.getSelectCount()) {
                    break;
                }
                String path = toPath(uri);
                if (path != null) {
                    paths.add(path);
                }
            }
            // 相机把照片写进了给它的文件，不返回 data
            if (paths.isEmpty() && mCameraFile != null && mCameraFile.length() > 0) {
                // Used only when no gallery path came back and the camera file is non-empty; a
                // missing file has length 0.
                paths.add(mCameraFile.getPath());
            }
        }
        // A failed result, or one with no usable path, counts as a cancel.
        if (paths.isEmpty()) {
            onCancel();
        } else {
            // release runs before the callback, so a callback that calls show again keeps its new
            // options in the static slot.
            SelectOptions.Callback callback = mOptions.getCallback();
            release();
            if (callback != null) {
                callback.doSelected(paths.toArray(new String[paths.size()]));
            }
        }
    }

    private void onCancel() {
        SelectOptions.Callback callback = mOptions.getCallback();
        release();
        if (callback != null) {
            callback.cancelSelect();
        }
    }

    private void release() {
        // Clears the slot only if it still holds this instance's options, so a newer show call
        // keeps its own.
        if (sOptions == mOptions) {
            sOptions = null;
        }
        // Every outcome that reaches release also closes the activity.
        finish();
    }

    /**
     * 图片的本地路径：file:// 直接取；content:// 先查 DATA 列，取不到可读文件时复制到缓存目录
     */
    private String toPath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks the provider for the DATA column; a path is accepted only if it is non-empty
            // and readable.
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // 没有 DATA 列时改为复制
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Any URI whose query gave no usable path is copied instead.
        return copyToCache(uri);
    }

    private String copyToCache(Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // openInputStream can return null, which means no path.
            if (in == null) {
                return null;
            }
            File dir = new File(getCacheDirectory(), "select");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // Named with System.nanoTime so several copies made in one pick get distinct names,
            // always with a .jpg suffix.
            File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            // Both streams are closed on every exit, including early returns.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private File getCacheDirectory() {
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache is used then.
        File dir = getExternalCacheDir();
        return dir != null ? dir : getCacheDir();
    }

    /**
     * Errors while closing are ignored, so they never replace the copy's result.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
