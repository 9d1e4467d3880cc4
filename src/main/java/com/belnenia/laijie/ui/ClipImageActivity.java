/*
 * A caller builds ClipOptions and calls startForResult. onCreate rebuilds the options from the
 * intent and crops on the spot, returning RESULT_CANCELED if the image cannot be read. The confirm
 * button writes the bitmap to outputPath and returns the options as the result intent; any other
 * click cancels. clip() first decodes only the bounds, chooses a power-of-two sample size, then
 * crops the centred region, rotates it by the EXIF orientation and scales it in a single
 * createBitmap call.
 */
package com.belnenia.laijie.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪：按 aspectX:aspectY 从图片中间裁出最大的区域（头像为正方形），宽度不超过 maxWidth，
 * 以 JPEG 保存到 outputPath 后返回 RESULT_OK，结果用 {@link ClipOptions#createFromBundle(Intent)} 读取。
 */
public class ClipImageActivity extends AppCompatActivity implements View.OnClickListener {

    private ClipOptions mOptions;
    /**
     * Holds the cropped image between onCreate and the confirm click, when it is compressed to
     * disk.
     */
    private Bitmap mClipBitmap;

    /**
     * Entry point for building options; it is the same as new ClipOptions().
     */
    public static ClipOptions getClipOptions() {
        return new ClipOptions();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        mOptions = ClipOptions.createFromBundle(getIntent());
        // The crop runs on the main thread before the image is shown.
        mClipBitmap = clip(mOptions);
        if (mClipBitmap == null) {
            ToastUtils.showShortToast("图片读取失败");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.clip_image)).setImageBitmap(mClipBitmap);
        findViewById(R.id.clip_cancel).setOnClickListener(this);
        findViewById(R.id.clip_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_confirm) {
            // try-with-resources closes the stream whether compress succeeds or not. An unwritable
            // path lands in the IOException branch and returns RESULT_CANCELED.
            try (FileOutputStream out = new FileOutputStream(mOptions.getOutputPath())) {
                mClipBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // The result intent carries the same five extras, so the caller can read the paths
                // back with createFromBundle.
                setResult(RESULT_OK, mOptions.toIntent(new Intent()));
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showShortToast("图片保存失败");
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 读入图片（按拍摄方向摆正），从中间裁出 aspectX:aspectY 的最大区域，再缩到 maxWidth 以内
     */
    private static Bitmap clip(ClipOptions options) {
        String path = options.getInputPath();
        if (path == null) return null;
        BitmapFactory.Options bo = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        bo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bo);
        // An unreadable or non-image file leaves the sizes non-positive, and null is returned.
        if (bo.outWidth <= 0 || bo.outHeight <= 0) return null;
        // 采样后短边仍不小于 maxWidth
        int sample = 1;
        int minSide = Math.min(bo.outWidth, bo.outHeight);
        while (options.maxWidth > 0 && minSide / (sample * 2) >= options.maxWidth) sample *= 2;
        bo = new BitmapFactory.Options();
        bo.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, bo);
        if (source == null) return null;

        int w = source.getWidth();
        int h = source.getHeight();
        // Non-positive aspect values fall back to 1.
        float ax = options.aspectX > 0 ? options.aspectX : 1;
        float ay = options.aspectY > 0 ? options.aspectY : 1;
        int cw = w;
        // The aspect box is fitted to the full width, or to the full height if it would be too
        // tall. For example, 1000x750 at 1:1 gives ch 1000 > 750, so the crop becomes 750x750.
        int ch = Math.round(w * ay / ax);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * ax / ay);
        }
        Matrix matrix = new Matrix();
        // Rotation lives in the matrix, so the crop offsets below stay in the unrotated source's
        // coordinates.
        matrix.postRotate(readDegree(path));
        // The limit is checked against the unrotated crop width. For example, cw 750 with maxWidth
        // 720 scales by 0.96 to 720x720.
        if (options.maxWidth > 0 && cw > options.maxWidth) {
            float scale = options.maxWidth / (float) cw;
            matrix.postScale(scale, scale);
        }
        // The offsets centre the crop; in the 1000x750 example that is (1000-750)/2 = 125 from the
        // left and 0 from the top.
        Bitmap clip = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch, matrix, true);
        // createBitmap can return the source itself when nothing changes, so the source is
        // recycled only when a new bitmap was made.
        if (clip != source) source.recycle();
        return clip;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees. Mirrored orientations, a missing tag and
     * read errors all give 0.
     */
    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 裁剪参数，链式设置后 startForResult 打开裁剪页
     */
    public static class ClipOptions {
        /**
         * Defaults are 1:1 with maxWidth 0, and clip() treats a maxWidth of 0 as no width limit.
         */
        private int aspectX = 1;
        private int aspectY = 1;
        private int maxWidth;
        private String inputPath;
        private String outputPath;

        public ClipOptions aspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public ClipOptions aspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        public ClipOptions maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public ClipOptions inputPath(String inputPath) {
            this.inputPath = inputPath;
            return this;
        }

        public ClipOptions outputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public String getInputPath() {
            return inputPath;
        }

        public String getOutputPath() {
            return outputPath;
        }

        /**
         * Launches from the fragment, so the result is delivered to that fragment's
         * onActivityResult with requestCode.
         */
        public void startForResult(Fragment fragment, int requestCode) {
            fragment.startActivityForResult(toIntent(new Intent(fragment.getActivity(), ClipImageActivity.class)), requestCode);
        }

        /**
         * Also used by the activity itself to build its result intent.
         */
        private Intent toIntent(Intent intent) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("maxWidth", maxWidth);
            intent.putExtra("inputPath", inputPath);
            intent.putExtra("outputPath", outputPath);
            return intent;
        }

        /**
         * The defaults mirror the field defaults. A missing inputPath stays null, which makes
         * clip() return null.
         */
        public static ClipOptions createFromBundle(Intent intent) {
            return new ClipOptions()
                    .aspectX(intent.getIntExtra("aspectX", 1))
                    .aspectY(intent.getIntExtra("aspectY", 1))
                    .maxWidth(intent.getIntExtra("maxWidth", 0))
                    .inputPath(intent.getStringExtra("inputPath"))
                    .outputPath(intent.getStringExtra("outputPath"));
        }
    }
}
