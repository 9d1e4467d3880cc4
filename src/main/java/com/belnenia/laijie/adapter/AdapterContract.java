/*
 * Defines the host callbacks an adapter uses to get a context and a Glide image loader.
 */
package com.belnenia.laijie.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;

public interface AdapterContract {

    interface Operator {
        Context getContext();
        RequestManager getImageLoader();
    }
}
