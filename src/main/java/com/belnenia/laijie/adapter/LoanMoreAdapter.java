/*
 * Shows each LoanPlatform as a simple cell in adapter_loan_more with an icon and a name, loading
 * the logo through the Glide manager given at construction.
 */
package com.belnenia.laijie.adapter;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.LoanPlatform;

public class LoanMoreAdapter extends BaseQuickAdapter<LoanPlatform, BaseViewHolder> {
    protected RequestManager mImageLoader;

    public LoanMoreAdapter(RequestManager imageLoader) {
        super(R.layout.adapter_loan_more);
        this.mImageLoader = imageLoader;
    }

    @Override
    protected void convert(BaseViewHolder helper, LoanPlatform item) {

        // The logo path is made absolute by BaseURL, and default_loan_icon is passed as the
        // fallback image.
        ImageLoader.loadImage(this.mImageLoader, (ImageView) helper.getView(R.id.item_icon), BaseURL
                .getAbsoluteImageApiUrl(item.getPlatformlogo()), R.mipmap.default_loan_icon);
        helper.setText(R.id.item_name, item.getPlatformname());
    }
}
