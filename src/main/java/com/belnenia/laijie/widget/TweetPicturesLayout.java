/*
 * Turns arrays of image path strings into Image objects and passes them to NinePicturesLayout's
 * inherited setImage(Image[], boolean). The overridden setImage resolves each path through
 * BaseURL.getAbsoluteImageApiUrl. setLocImage uses the paths as given, and the size overload takes
 * only the first size paths.
 */
package com.belnenia.laijie.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.belnenia.jmedia.NinePicturesLayout;
import com.belnenia.jmedia.bean.Image;
import com.belnenia.laijie.entity.base.BaseURL;

public class TweetPicturesLayout extends NinePicturesLayout {

    public TweetPicturesLayout(Context context) {
        super(context);
    }

    public TweetPicturesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TweetPicturesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @SuppressLint("NewApi")
    public TweetPicturesLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImage(String[] images,boolean isNeedSaveLocs) {
        // A null or empty array returns at once and leaves the images already shown.
        if (images == null || images.length == 0) return;
        Image[] ims=new Image[images.length];
        for (int i = 0; i < images.length; i++) {
            ims[i]=Image.create(BaseURL.getAbsoluteImageApiUrl(images[i]));
        }
        // Forwards to the Image[] overload and passes isNeedSaveLocs through unchanged.
        setImage(ims,isNeedSaveLocs);
    }
    public void setLocImage(String[] images,boolean isNeedSaveLocs) {
        if (images == null || images.length == 0) return;
        Image[] ims=new Image[images.length];
        for (int i = 0; i < images.length; i++) {
            // Paths go to Image.create unchanged, with no BaseURL resolution.
            ims[i]=Image.create(images[i]);
        }
        setImage(ims,isNeedSaveLocs);
    }
    public void setImage(String[] images, int size,boolean isNeedSaveLocs) {
        if (images == null || images.length == 0) return;
        // A size of 0 forwards an empty array; a negative size throws before the loop.
        Image[] ims=new Image[size];
        // size must not exceed images.length, or this throws. A smaller size shows only the first
        // size paths. These paths are not resolved through BaseURL.
        for (int i = 0; i < size; i++) {
            ims[i]=Image.create(images[i]);
        }
        setImage(ims,isNeedSaveLocs);
    }
}
