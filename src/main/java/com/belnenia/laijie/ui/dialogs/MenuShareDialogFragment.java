/*
 * Adds a second horizontal row of extra menu items under the share targets, filled from a
 * MenuShareContract. The base share sheet builds its fixed target row and then calls
 * initOtherView, where this class fills the second row from onMenus() and hides that row and its
 * divider when the list is empty. Taps on items the base switch does not handle, and the
 * overridden network result, error and no-network callbacks, are all passed to the contract
 * together with this dialog. setMenusContract must be called before the view is created, or the
 * second row stays empty.
 */
package com.belnenia.laijie.ui.dialogs;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.dialogs.adapter.ShareAdapter;
import com.belnenia.laijie.ui.dialogs.base.ADialogInterface;
import com.belnenia.laijie.ui.dialogs.base.MenuShareContract;
import com.belnenia.laijie.ui.dialogs.model.Share;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

public class MenuShareDialogFragment extends ShareDialogFragment implements ADialogInterface {

    private ShareAdapter mMenuShareAdapter;

    private MenuShareContract mMenuShareContract;

    public static MenuShareDialogFragment newInstantiate(FragmentManager manager) {
        return newInstantiate(manager, "MenuShareDialogFragment");
    }

    /**
     * Only stores the manager and tag; nothing appears until the inherited show() uses them to
     * replace any fragment held under the same tag.
     */
    public static MenuShareDialogFragment newInstantiate(FragmentManager manager, String tag) {
        MenuShareDialogFragment dialog = new MenuShareDialogFragment();
        dialog.mManager = manager;
        dialog.mTag = tag;
        return dialog;
    }

    /**
     * Overridden so a chain started from this class keeps the subtype, e.g.
     * newInstantiate(m).setShareContent(...).setMenusContract(c).show().
     */
    @Override
    public MenuShareDialogFragment setShareContent(String shareType, String shareTargetUrl, String shareTitle, String shareDescription) {
        this.shareType = shareType;
        this.shareTargetUrl = shareTargetUrl;
        this.shareTitle = shareTitle;
        this.shareDescription = shareDescription;
        return this;
    }

    /**
     * Returns the base type, so calls chained after it reach only ShareDialogFragment methods such
     * as show().
     */
    public ShareDialogFragment setMenusContract(MenuShareContract contract) {
        mMenuShareContract = contract;
        return this;
    }

    @Override
    public void initOtherView(View view) {
        // The divider and the list are made visible first; the checks below hide them again only
        // when the contract yields no items.
        view.findViewById(R.id.share_dividing_line).setVisibility(View.VISIBLE);
        RecyclerView rvShare = (RecyclerView) view.findViewById(R.id.recycler_view);
        rvShare.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvShare.setLayoutManager(layoutManager);
        mMenuShareAdapter = new ShareAdapter();
        rvShare.setAdapter(mMenuShareAdapter);
        // This registers the same listener the base row uses, so taps here also go to the base
        // onItemClick and, for types it does not handle, on to onOtherItemClick.
        mMenuShareAdapter.setOnItemClickListener(this);
        // With no contract set, the row stays visible but holds no items.
        if (mMenuShareContract != null) {
            mMenuShareAdapter.setNewData(mMenuShareContract.onMenus());
            if (mMenuShareAdapter.getData().size() <= 0) {
                view.findViewById(R.id.share_dividing_line).setVisibility(View.GONE);
                rvShare.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reached from the base onItemClick default branch, for any item type other than the four
     * fixed share codes.
     */
    @Override
    public void onOtherItemClick(Share model) {
        if (mMenuShareContract != null) {
            mMenuShareContract.onMenusClick(model, this);
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> model, String type) {
        if (mMenuShareContract != null) {
            mMenuShareContract.onNext(model, type, this);
        }
    }

    @Override
    public void onError(ApiException exception, String type) {
        if (mMenuShareContract != null) {
            mMenuShareContract.onError(exception, type, this);
        }
    }

    @Override
    protected void noNetworkError(String type) {
        if (mMenuShareContract != null) {
            mMenuShareContract.noNetworkError(type, this);
        }
    }

    /**
     * Reloads the items from the contract; it needs getView(), so it only works after the view
     * exists, and here it only ever hides the row, never shows it.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mMenuShareContract != null) {
            mMenuShareAdapter.setNewData(mMenuShareContract.onMenus());
            if (mMenuShareAdapter.getData().size() <= 0) {
                getView().findViewById(R.id.share_dividing_line).setVisibility(View.GONE);
                getView().findViewById(R.id.recycler_view).setVisibility(View.GONE);
            }
        }
    }
}
