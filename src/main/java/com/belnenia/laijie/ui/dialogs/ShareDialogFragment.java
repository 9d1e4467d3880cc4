/*
 * Bottom-anchored share sheet that lists four fixed share targets in a horizontal list and sends
 * the stored URL, title and description to the chosen one through WhatShare. Callers create it
 * with newInstantiate, set content with setShareContent, then call show(), which replaces any
 * fragment already held under the same tag. onCreateView inflates the layout, runs initView, then
 * stretches the dialog window to full width at the bottom. Subclasses add views through
 * initOtherView and handle item types outside the four codes through onOtherItemClick; after a
 * handled share it posts shareType on the EventBus with tag "1000" and dismisses itself.
 */
package com.belnenia.laijie.ui.dialogs;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.base.BaseRxDialogFragment;
import com.belnenia.laijie.ui.dialogs.adapter.ShareAdapter;
import com.belnenia.laijie.ui.dialogs.model.Share;
import com.belnenia.whatshare.WhatShare;

import org.simple.eventbus.EventBus;

/**
 * 分享DialogFragment
 */
public class ShareDialogFragment extends BaseRxDialogFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Set only by newInstantiate and read by show(); an instance made another way has a null
     * manager, so show() shows nothing.
     */
    protected FragmentManager mManager;
    protected String mTag;

    /**
     * Null by default, so no share event is posted unless a type is set.
     */
    protected String shareType;
    protected String shareTargetUrl = "";
    protected String shareTitle = "";
    protected String shareDescription = "";

    /**
     * Decoded into a bitmap for the two shareToWX targets; the QQ targets are given imageUrl
     * instead.
     */
    public static final int imageRes = R.mipmap.weixin_share;
    public static final String imageUrl = "http://m.shareimages.example:8081/app.png";

    public static ShareDialogFragment newInstantiate(FragmentManager manager) {
        return newInstantiate(manager, "ShareDialogFragment");
    }

    public static ShareDialogFragment newInstantiate(FragmentManager manager, String tag) {
        ShareDialogFragment dialog = new ShareDialogFragment();
        dialog.mManager = manager;
        dialog.mTag = tag;
        return dialog;
    }

    /**
     * Any exception from the transaction or show is caught and dropped, so a failure leaves no
     * dialog and reports nothing.
     */
    public void show() {
        try {
            FragmentTransaction ft = mManager.beginTransaction();
            Fragment oldfragment = mManager.findFragmentByTag(mTag);
            if (null != oldfragment) {
                ft.remove(oldfragment);
            }
            show(ft, mTag);
        } catch (Exception e) {

        }
    }

    public ShareDialogFragment setShareContent(String shareType, String shareTargetUrl, String shareTitle, String shareDescription) {
        this.shareType = shareType;
        this.shareTargetUrl = shareTargetUrl;
        this.shareTitle = shareTitle;
        this.shareDescription = shareDescription;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the ShareDialog theme with no title bar; it must run in onCreate, before the
        // dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ShareDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        initView(view);
        // The window is set up after inflation; getDialog() is available here because the fragment
        // is shown as a dialog.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width with height fitted to the content, so with BOTTOM gravity the sheet
        // sits flush against the bottom edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return view;
    }

    public void initView(View view) {
        view.findViewById(R.id.dialog_cancel).setOnClickListener(view1 -> dismiss());
        RecyclerView rvShare = (RecyclerView) view.findViewById(R.id.share_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvShare.setLayoutManager(layoutManager);
        ShareAdapter rvShareAdapter = new ShareAdapter();
        rvShare.setAdapter(rvShareAdapter);
        rvShareAdapter.setOnItemClickListener(this);
        // Cleared first so the list holds exactly these four entries; their type codes are the
        // cases matched in onItemClick.
        rvShareAdapter.clear();
        rvShareAdapter.addData(new Share(4097, R.mipmap.icon_share_weixin, R.string.share_weixin));
        rvShareAdapter.addData(new Share(4098, R.mipmap.icon_share_pengyouquan, R.string.share_weixin_pengyouquan));
        rvShareAdapter.addData(new Share(4099, R.mipmap.icon_share_qq, R.string.share_qq));
        rvShareAdapter.addData(new Share(4100, R.mipmap.icon_share_qzone, R.string.share_qq_qzone));
        // Called last, so a subclass can change views after the base list is built.
        initOtherView(view);
    }

    public void initOtherView(View view) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The type check lets any ShareAdapter, including the menu row a subclass adds with this
        // same listener, send its taps here; items are then told apart by their type code.
        if (adapter instanceof ShareAdapter) {
            Share model = ((ShareAdapter) adapter).getItem(position);
            if (model != null) {
                switch (model.getType()) {
                    case 4097:
                        // The two shareToWX cases differ only in the first argument, false here
                        // and true below; an empty description is replaced by a fixed default
                        // text.
                        WhatShare.shareToWX(getActivity())
                                .sendWebPage(false,
                                        shareTargetUrl,
                                        shareTitle,
                                        TextUtils.isEmpty(shareDescription) ? "让借款再简单一点！一个贷款服务平台" : shareDescription,
                                        BitmapFactory.decodeResource(getResources(), imageRes));
                        // The share event is posted only when shareType is set and not empty.
                        if (!TextUtils.isEmpty(shareType))
                            EventBus.getDefault().post(shareType, "1000");
                        break;
                    case 4098:
                        WhatShare.shareToWX(getActivity())
                                .sendWebPage(true,
                                        shareTargetUrl,
                                        shareTitle,
                                        TextUtils.isEmpty(shareDescription) ? "让借款再简单一点！一个贷款服务平台" : shareDescription,
                                        BitmapFactory.decodeResource(getResources(), imageRes));
                        if (!TextUtils.isEmpty(shareType))
                            EventBus.getDefault().post(shareType, "1000");
                        break;
                    case 4099:
                        // The two shareToQQ cases pass the remote image URL instead of a bitmap,
                        // and differ only in sendImageText versus sendImageTextIsQzone.
                        WhatShare.shareToQQ(getActivity())
                                .sendImageText(shareTargetUrl,
                                        shareTitle,
                                        TextUtils.isEmpty(shareDescription) ? "让借款再简单一点！一个贷款服务平台" : shareDescription,
                                        imageUrl,
                                        null);
                        if (!TextUtils.isEmpty(shareType))
                            EventBus.getDefault().post(shareType, "1000");
                        break;
                    case 4100:
                        WhatShare.shareToQQ(getActivity())
                        .sendImageTextIsQzone(shareTargetUrl,
                                shareTitle,
                                TextUtils.isEmpty(shareDescription) ? "让借款再简单一点！一个贷款服务平台" : shareDescription,
                                imageUrl,
                                null);
                        if (!TextUtils.isEmpty(shareType))
                            EventBus.getDefault().post(shareType, "1000");
                        break;
                    // Returns early so the dialog stays open for other item types; the subclass
                    // decides whether to close it.
                    default:
                        onOtherItemClick(model);
                        return;
                }
                // Reached only after one of the four share cases.
                dismiss();
            }
        }
    }

    public void onOtherItemClick(Share model) {
    }

    /**
     * Skips the dismiss when the fragment has no activity or its activity is finishing.
     */
    @Override
    public void dismissAllowingStateLoss() {
        if (getActivity() != null && (!getActivity().isFinishing()))
            super.dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
