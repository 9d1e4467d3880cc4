/*
 * Defines what share or menu dialog code can ask of its dialog: dismissing it, posting a BaseApi
 * request with or without a visible indicator, and refreshing its list. OnMenusContract supplies
 * the menu entries and receives clicks and request results. Each callback is passed the dialog, so
 * it can close or refresh it.
 */
package com.belnenia.laijie.ui.dialogs.base;

import com.belnenia.laijie.ui.dialogs.model.Share;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseApi;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import java.util.List;

public interface ADialogInterface {

    void dismiss();

    boolean startPost(BaseApi api);

    /**
     * Both startPost variants return a boolean, leaving the caller to decide what a false result
     * means.
     */
    boolean startPost(BaseApi api, boolean isShow);

    void notifyDataSetChanged();

    interface OnMenusContract {

        List<Share> onMenus();

        void onMenusClick(Share menu, ADialogInterface dialog);

        /**
         * The method string identifies which posted request the result belongs to.
         */
        void onNext(BaseResultEntity<String> baseResultEntity, String method, ADialogInterface dialog);

        void onError(ApiException e, String method, ADialogInterface dialog);

        void noNetworkError(String method, ADialogInterface dialog);
    }
}
