/*
 * Shows a loan product list filtered by three menu columns: an amount index, an installment index
 * and a group. Tapping any of the menu's three labels opens the menu's one shared popup, loaded
 * with the values for that column. The choice comes back through select, which stores the index,
 * calls onRefreshing on the view returned by LoanProductsFragment.instantiate and updates the
 * label text. The activity passes itself to that fragment and exposes the current selections
 * through getMoney, getInstallments and getGroup. initData picks a random cached hot search word
 * as the hint handed to the search screen.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.TypeReference;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.HotTag;
import com.belnenia.laijie.interfaces.contract.LoanSelectContract;
import com.belnenia.laijie.interfaces.contract.LoanSelectMenuContract;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.ui.fragment.LoanProductsFragment;
import com.belnenia.laijie.utils.JStringUtils;
import com.belnenia.laijie.widget.LoanSelectMenu;
import com.belnenia.laijie.widget.LoanSelectMenuPopupWindow;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;

public class LoanProductsActivity extends BaseRxActivity implements LoanSelectMenuContract.Operator, LoanSelectContract.Operator {
    private LoanSelectMenu mMenu;
    /**
     * Selected positions for menu columns 0 (money), 1 (installments) and 2 (group); all start at
     * 0, and group can be preset by the launch intent.
     */
    public int money = 0;
    public int installments = 0;
    public int group = 0;
    /**
     * View returned by the fragment; select calls onRefreshing on it after every change.
     */
    private LoanSelectContract.IView mIView;
    /**
     * Search hint chosen in initData; it stays empty when no hot words are cached or the cached
     * list is empty.
     */
    private String hintWords = "";

    /**
     * 显示精品贷款
     *
     * @param context Context
     */
    public static void show(Context context, int group) {
        Intent intent = new Intent(context, LoanProductsActivity.class);
        //因为如果不加Flags，就是standard，会使用Context所属的Task，可能是Activity所属的task，
        // 这样startActivity的时候可能会失败.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("group", group);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_loan_products;
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        try {
            // A missing "group" extra gives 0; an exception is printed and false is returned to
            // the base class.
            group = bundle.getInt("group", 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void initView() {
        setOnBackListener(null);
        setTitle("贷款指南");
        mIView = LoanProductsFragment.instantiate(this, this);
        mHolder.setImage(R.id.navigation_right_icon, R.mipmap.src_loan_search_white);
        mHolder.setOnClick(R.id.navigation_right_icon, this);
        mMenu = findView(R.id.loan_select_menu);
        mMenu.setSelectListener(this);
        mMenu.tMoney.setOnClickListener(this);
        mMenu.tInstallments.setOnClickListener(this);
        mMenu.tList.setOnClickListener(this);
        // Shows the label for the group passed in at launch, using column 2 as select does.
        mMenu.setText(2, group);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // Hot words come from JSON cached in preferences under "hot_search_words"; an empty value
        // skips parsing entirely.
        String hotKeyWordsJson = SPUtil.getString("hot_search_words", "");
        if (!TextUtils.isEmpty(hotKeyWordsJson)) {
            BasePageEntity<HotTag> tagEntity = stringToEntity(hotKeyWordsJson, new TypeReference<BasePageEntity<HotTag>>() {
            });
            // Guards against a failed parse and an empty item list, so the random index is drawn
            // only from a non-empty list.
            if (tagEntity != null && tagEntity.getItems().size() > 0) {
                int position = JStringUtils.getRandom(tagEntity.getItems().size());
                hintWords = tagEntity.getItems().get(position).getHotlable();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each menu label opens the same popup. It passes the column number, that column's current
        // selection as xoff, the column's values under the current group, and the status bar
        // height plus the navigation bar height.
        int resId = view.getId();
        if (resId == R.id.loanlist_money) {
            LoanSelectMenuPopupWindow popupWindow = mMenu.getPopupWindow();
            int xoff = money;
            String[] list = mMenu.getValues(0, group);
            int titleHeight = TDevice.getStatusBarHeight(getActivity());
            int navBarHeight = mHolder.getView(R.id.navigation_bar).getHeight();
            popupWindow.showAsDropDown(view, 0, xoff, list, titleHeight + navBarHeight);
        } else if (resId == R.id.loanlist_installments) {
            LoanSelectMenuPopupWindow popupWindow = mMenu.getPopupWindow();
            int xoff = installments;
            String[] list = mMenu.getValues(1, group);
            int titleHeight = TDevice.getStatusBarHeight(getActivity());
            int navBarHeight = mHolder.getView(R.id.navigation_bar).getHeight();
            popupWindow.showAsDropDown(view, 1, xoff, list, titleHeight + navBarHeight);
        } else if (resId == R.id.loanlist_group) {
            LoanSelectMenuPopupWindow popupWindow = mMenu.getPopupWindow();
            int xoff = group;
            String[] list = mMenu.getValues(2, group);
            int titleHeight = TDevice.getStatusBarHeight(getActivity());
            int navBarHeight = mHolder.getView(R.id.navigation_bar).getHeight();
            popupWindow.showAsDropDown(view, 2, xoff, list, titleHeight + navBarHeight);
        } else if (resId == R.id.navigation_right_icon) {
            // Opens the search screen with 1 and the hint chosen in initData.
            SearchHomeActivity.show(this, 1, hintWords);
        }
    }

    @Override
    public void select(int type, int position) {
        // Amount and installment choices change only their own index. Choosing a group resets both
        // to 0, because their value lists come from getValues with the group. Example: money 3,
        // installments 2, then group 1 is picked, giving money 0, installments 0 and group 1.
        if (type == 0) {
            money = position;
        } else if (type == 1) {
            installments = position;
        } else if (type == 2) {
            money = installments = 0;
            group = position;
        }
        // The fields are updated first, so anything reading the getters during onRefreshing sees
        // the new selection.
        mIView.onRefreshing();
        mMenu.setText(type, position);
    }

    /**
     * Returns the raw popup position, not an amount.
     */
    @Override
    public int getMoney() {
        return money;
    }

    @Override
    public int getInstallments() {
        return installments;
    }

    @Override
    public int getGroup() {
        return group;
    }
}
