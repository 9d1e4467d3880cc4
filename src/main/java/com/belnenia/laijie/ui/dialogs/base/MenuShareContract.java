/*
 * Gives empty bodies to the three request callbacks of OnMenusContract. Subclasses then only have
 * to provide the menu list and the click handling, and can override a callback when they post
 * requests.
 */
package com.belnenia.laijie.ui.dialogs.base;

import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

public abstract class MenuShareContract implements ADialogInterface.OnMenusContract {

    @Override
    public void onNext(BaseResultEntity<String> baseResultEntity, String method, ADialogInterface dialog) {

    }

    @Override
    public void onError(ApiException e, String method, ADialogInterface dialog) {

    }

    @Override
    public void noNetworkError(String method, ADialogInterface dialog) {

    }
}
