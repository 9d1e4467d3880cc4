/*
 * Moves a login kept in the old AppConfig storage into the current session, for users who are not
 * yet logged in. userTo needs both a saved account and a saved cookie. It then copies the profile
 * fields, parses uid and token out of the cookie, and passes the user to setUserOld with a
 * callback that clears the old config.
 */
package com.belnenia.laijie.widget;

import android.text.TextUtils;

import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppConfig;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.entity.resulte.User;

import java.util.StringTokenizer;

/**
 * 老版本用户迁移到新版
 * */
public class SaveToUtils {
    /**
     * 老用户登陆迁移
     * */
    public static void userTo() {

        if (AppContext.getInstance().isLogin()) return;

        User user = new User();
        AppConfig appConfig = new AppConfig();
        user.setAccount(appConfig.get("user.account"));
        user.setCookie(appConfig.get("cookie"));

        if (TextUtils.isEmpty(user.getCookie())) return;

        if (TextUtils.isEmpty(user.getAccount())) return;

        user.setPhone(appConfig.get("user.phone"));
        user.setHeadimg(appConfig.get("user.faceUrl"));
        user.setNickname(appConfig.get("user.name"));
        user.setSignature(appConfig.get("user.signature"));
        user.setSex(appConfig.get("user.sex"));

        //处理cookie数据
        StringTokenizer stCookice = new StringTokenizer(user.getCookie(), ";");
        String coo;
        while (stCookice.hasMoreElements()) {
            coo = stCookice.nextToken();
            if (coo.startsWith("userid=")) {
                user.setUid(coo.substring(7, coo.length()));//获得userid
            }
            if (coo.startsWith("cookieid=")) {
                user.setToken(coo.substring(9, coo.length()));//获得token
                break;//找到后结束处理
            }
        }
        KLog.w("user.getUid = " + user.getUid());
        AppContext.getInstance().setUserOld(user, () -> appConfig.get().clear());
    }
}
