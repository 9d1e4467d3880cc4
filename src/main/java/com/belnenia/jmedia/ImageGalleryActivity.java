/*
 * Full-screen image viewer: show packs image paths or URLs, a start position and a save flag into
 * the Intent, and onCreate reads them back to build a ViewPager of Glide-loaded ImageViews with an
 * "n/total" counter. Tapping a page finishes the activity. The save button copies the current
 * image on a background thread into the app's pictures folder and reports the outcome with a
 * toast. The activity itself serves as the page-change listener and as the click listener for both
 * the pages and the save button.
 */
package com.belnenia.jmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnenia.laijie.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 看大图：左右滑动浏览，点图片关闭；needSaveLocal 为 true 时可以把当前图片保存到本机。
 */
public class ImageGalleryActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Extra keys written by show and read back in onCreate.
     */
    private static final String KEY_IMAGES = "images";
    private static final String KEY_POSITION = "position";
    private static final String KEY_NEED_SAVE = "need_save";

    private String[] mImages;
    private ViewPager mPager;
    private TextView mIndex;

    public static void show(Context context, String image, boolean needSaveLocal) {
        // A single image becomes a one-element array opened at position 0.
        show(context, new String[]{image}, 0, needSaveLocal);
    }

    public static void show(Context context, String[] images, int position, boolean needSaveLocal) {
        // A null or empty array starts nothing.
        if (images == null || images.length == 0) {
            return;
        }
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra(KEY_IMAGES, images);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_NEED_SAVE, needSaveLocal);
        // Starting from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImages = getIntent().getStringArrayExtra(KEY_IMAGES);
        // Closes at once when launched without images.
        if (mImages == null || mImages.length == 0) {
            finish();
            return;
        }
        setContentView(R.layout.jmedia_activity_gallery);
        mPager = (ViewPager) findViewById(R.id.jmedia_pager);
        mIndex = (TextView) findViewById(R.id.jmedia_index);
        View save = findViewById(R.id.jmedia_save);
        // The save button is shown only when the flag is true; a missing extra hides it.
        save.setVisibility(getIntent().getBooleanExtra(KEY_NEED_SAVE, false) ? View.VISIBLE : View.GONE);
        save.setOnClickListener(this);

        mPager.setAdapter(new GalleryAdapter());
        mPager.addOnPageChangeListener(this);
        // Clamps the requested position into 0..length-1, so position 5 with 3 images opens the
        // last one.
        int position = Math.max(0, Math.min(getIntent().getIntExtra(KEY_POSITION, 0), mImages.length - 1));
        mPager.setCurrentItem(position);
        // Called directly so the counter is filled in for the first page shown.
        onPageSelected(position);
    }

    @Override
    public void onPageSelected(int position) {
        // The counter is 1-based, so page 0 of 3 reads "1/3"; it is hidden when there is only one
        // image.
        mIndex.setText((position + 1) + "/" + mImages.length);
        mIndex.setVisibility(mImages.length > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // Any other click comes from a page ImageView and closes the viewer.
        if (v.getId() == R.id.jmedia_save) {
            saveImage(mImages[mPager.getCurrentItem()]);
        } else {
            finish();
        }
    }

    /**
     * 用 Glide 取得图片文件(网络图片会先下载)，复制到本机图片目录并通知媒体库
     */
    private void saveImage(final String url) {
        // The background work uses the application context rather than the activity.
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    // get() blocks until Glide has the image at original size as a local file,
                    // which is why this runs on its own thread.
                    File source = Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    // The external app pictures folder can be null when storage is unavailable; in
                    // that case a Pictures folder under the internal files dir is used.
                    File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    if (dir == null) {
                        dir = new File(context.getFilesDir(), "Pictures");
                    }
                    // A failed mkdirs becomes an IOException, so it ends in the same failure
                    // toast.
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("mkdirs " + dir);
                    }
                    // Named from the current time in milliseconds, always with a .jpg suffix
                    // whatever the source format.
                    File target = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                    copy(source, target);
                    // Asks the media scanner to index the new file, without waiting for or
                    // receiving a result.
                    MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, null, null);
                    message = "图片已保存至" + target.getPath();
                } catch (Exception e) {
                    // Any failure, including a failed or interrupted Glide download, gives this
                    // one message.
                    message = "保存失败";
                }
                final String toast = message;
                // The toast has to be shown on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Copies in 8 KB chunks; the nested finally blocks close the output and then the input even
     * when a read or write throws, and the input is still closed if opening the output fails.
     */
    private static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so the match is by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Pages share the activity's click listener, and since their id is not the save
            // button's, a tap finishes the viewer.
            imageView.setOnClickListener(ImageGalleryActivity.this);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(ImageGalleryActivity.this).load(mImages[position]).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches a page the pager no longer keeps.
            container.removeView((View) object);
        }
    }
}
