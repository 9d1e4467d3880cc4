/*
 * Methods marked @JavascriptInterface that a WebView's page can call. They report the app version,
 * open a user's home screen, close the hosting Activity, copy text to the clipboard, and open
 * another app by package name.
 */
package com.belnenia.laijie.utils;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.belnenia.jtools.utils.TDevice;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.ui.PersonalHomeActivity;

public class LaijieJavaScriptInter {
	private Context context;

	/**
	 * With this constructor context stays null, so openPersonalCenter passes null and closePage
	 * does nothing.
	 */
	public LaijieJavaScriptInter() {
	}

	public LaijieJavaScriptInter(Context context) {
		this.context = context;
	}

	/**
	 * 获取来接版本号
	 * @return
	 */
	@JavascriptInterface
	public String getLaiJieVersion(){
		return TDevice.getVersionName();
	}

	/**
	 * 打开个人主页
	 * @param laijienum
	 * @param authenticationtype
	 */
	@JavascriptInterface
	public void openPersonalCenter(String laijienum,String authenticationtype){
		KLog.w("userMark = "+authenticationtype);
		// Integer.valueOf throws NumberFormatException when the page passes a non-numeric type.
		PersonalHomeActivity.show(context,laijienum,Integer.valueOf(authenticationtype));

	}

	@JavascriptInterface
	public void closePage(){
		// The page is closed only when the context is an Activity.
		if(context instanceof Activity){
			((Activity) context).finish();
		}
	}


	@JavascriptInterface
	public void copy(String text){
		TDevice.copyTextToBoard(text);
	}

	@JavascriptInterface
	public void openWX(){
		TDevice.hashInstallAndOpenAPK(AppContext.context(),"com.tencent.mm");
	}
}
