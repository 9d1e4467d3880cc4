/*
 * Assorted UI and device helpers: opening a browser or the dialer, gathering device identifiers
 * into JSON, building a loan explanation as HTML, checking whether the user profile needs editing,
 * and fading a view. getMac tries the wlan0 address through a shell command, then falls back to
 * reading the eth0 file with loadFileAsString and loadReaderAsString.
 */
package com.belnenia.laijie.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.GTServiceManager;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.ui.SettingDetailActivity;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class UIHelper {

	/**
	 * 打开系统浏览器
	 * @param path
	 */
	@SuppressWarnings("unused")
	public static void openSystemBrowser(Context context,String path) {
		// An empty path does nothing.
		if (!TextUtils.isEmpty(path)) {
			try {
				Uri uri = Uri.parse(path);
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				// NEW_TASK lets a non-Activity context start the browser.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			} catch (Exception e) {
				// The fallback sets an explicit text/html type and the BROWSABLE category in case
				// no handler matched plain ACTION_VIEW.
				try{
					Uri uri = Uri.parse(path);
					Intent it = new Intent();
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.setDataAndType(uri ,"text/html");
					it.addCategory(Intent.CATEGORY_BROWSABLE);
					context.startActivity(it);
				} catch (Exception e1) {
					e1.printStackTrace();
					// The toast appears only when both attempts throw.
					ToastUtils.showLongToast("无法浏览此网页");
				}
			}
		}
	}

	/**
	 * 得到设备信息
	 * @return
	 */
	public static String getDeviceInfoToJson() {
		Map<String,String> map = new HashMap<>();
		Context ctx = GTServiceManager.context;
		TelephonyManager mTelephonyMgr = (TelephonyManager) AppContext.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		String imei = "";
		// Without READ_PHONE_STATE granted, imei stays empty.
		if (ContextCompat.checkSelfPermission(AppContext.getInstance(),Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
			imei = mTelephonyMgr.getDeviceId();
			KLog.w("imei(1) = " + imei);
		}
		if (EasyPermissions.hasPermissions(AppContext.getInstance(),"Manifest.permission.READ_PHONE_STATE")) {
			imei = mTelephonyMgr.getDeviceId();
			KLog.w("imei(2) = " + imei);
		}

		String mac = getMac();
		KLog.w("mac = " + mac);
		// Version is written as "code_name".
		map.put("version",TDevice.getVersionCode()+"_"+TDevice.getVersionName());
		map.put("appid",AppContext.getInstance().getAppId());
		map.put("imei",imei);
		map.put("mac",mac);
		map.put("osversion",Build.VERSION.RELEASE+"_"+Build.VERSION.SDK_INT);
		map.put("mobile",Build.MANUFACTURER+"_"+Build.MODEL);
		// devicetype is always the constant "2".
		map.put("devicetype","2");
		map.put("channelid",JStringUtils.getMetaValue(AppContext.getInstance(),"TD_CHANNEL_ID"));
		// fastjson serializes the map into a flat JSON object of strings.
		return JSON.toJSONString(map);
	}
	public static String getMac() {
		String macSerial = "";
		String str = "";
		Process pp = null;
		LineNumberReader input = null;
		try {
			// Reads the wlan0 address by running cat in a child process.
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);
			// The loop stops at the first line read. An empty stream leaves macSerial as "".
			for (; null != str;)
			{
				str = input.readLine();
				if (str != null)
				{
					macSerial = str.trim();// 去空格
					break;
				}
			}
		} catch (Exception ex){
			ex.printStackTrace();
		} finally {
			// The finally block closes the reader and destroys the process whether reading
			// succeeded or not.
			if (input != null) {
				try {
					input.close();
				} catch (Exception ignored) {
				}
			}
			if (pp != null) {
				pp.destroy();
			}
		}
		if(macSerial == null || "".equals(macSerial)){
			try {
				// 17 characters is the length of a colon-separated MAC: 6 pairs plus 5 colons. A
				// shorter file throws, the exception is printed, and "" is returned.
				return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return macSerial;
	}

	public static String loadFileAsString(String fileName)throws Exception {
		FileReader reader = new FileReader(fileName);
		String text = loadReaderAsString(reader);
		reader.close();
		return text;
	}

	public static String loadReaderAsString(Reader reader)throws Exception {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		// read returns -1 at end of stream. Each pass appends up to 4096 characters.
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		return builder.toString();
	}

	/**
	 * 打开系统拨号器
	 * @param phone 电话
	 */
	public static void openSystemPone(Context context,String phone) {
		try {
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri data = Uri.parse("tel:"+phone);
			intent.setData(data);
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.showLongToast("请检查设备是否支持拨打电话！");
		}
	}

	/**
	 * 得到借贷计算说明
	 * @param interestDescription
	 * @param interestratestate
	 * @param overdueDescription
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Spanned getInterestDescription(String interestDescription, boolean interestratestate, String overdueDescription) {
		StringBuffer b = new StringBuffer();
		// Server-supplied text wins, with its newlines converted to <br>. Otherwise fixed text is
		// chosen by interestratestate.
		if(!TextUtils.isEmpty(interestDescription)){
			b.append("<b>计算说明:</b>").append("<br>");
			b.append(interestDescription.replace("\n","<br>")).append("<br>");
		} else {
			b.append("<b>计算说明</b>").append("<br>");
			if (interestratestate) {
				b.append("先扣费用：按照贷款本金、费率、周期进行计算，在放款时从本金中扣除").append("<br>");
				b.append("一次性服务费：按照贷款本金、服务费率进行计算，在放款时一次性扣除").append("<br>");
				b.append("实际到账金额：贷款本金扣除一次性服务费及先扣费用后的金额").append("<br>");
			} else {
				b.append("费用：按照贷款本金、费率、周期进行计算，还款时本金以外的费用").append("<br>");
				b.append("一次性服务费：按照贷款本金、服务费率进行计算，在放款时一次性扣除").append("<br>");
				b.append("实际到账金额：贷款本金扣除一次性服务费后的金额").append("<br>");
			}
		}
		if(!TextUtils.isEmpty(overdueDescription)){
			KLog.w(overdueDescription);
			b.append("<b>逾期说明:</b>").append("<br>");
			b.append(overdueDescription.replace("\n","<br>"));
		}

		// FROM_HTML_MODE_LEGACY on Android N and later matches the deprecated single-argument form
		// used below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(b.toString(), Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(b.toString());
		}
	}
	public static boolean isNeedEditeUserInfo(Activity context){
		User user = AppContext.getInstance().getUser_2();
		// Profile editing is needed when the head image is empty, or when the trimmed nickname is
		// empty or contains "lai" and "jie" in any case. getNickname must not return null. A true
		// result has already opened settings screen 12.
		if((TextUtils.isEmpty(user.getHeadimg()))
				||(TextUtils.isEmpty(user.getNickname().trim()))
				||(user.getNickname().trim().toLowerCase().contains("laijie"))
				||(user.getNickname().trim().toLowerCase().contains("lai")&&(user.getNickname().trim().toLowerCase().contains("jie")))){
			SettingDetailActivity.show(context,12);
			return true;
		}
		return false;
	}

	/**
	 * 开始闪烁
	 */
	public static void startFlick(final View v, Animation.AnimationListener listener) {
		// The default fades from opaque to invisible once over one second.
		startFlick(v,1,0,false,0,listener);
	}

	/**
	 * 开始闪烁
	 */
	public static void startFlick(final View v, float fromAlpha, float toAlpha, boolean isReverse, int repeatCount, Animation.AnimationListener listener) {
		if (null == v) {
			return;
		}
		Animation mAnim = new AlphaAnimation(fromAlpha, toAlpha);
		mAnim.setDuration(1000);
		mAnim.setInterpolator(new LinearInterpolator());
		mAnim.setRepeatCount(repeatCount);
		// With REVERSE, each repeat runs back toward fromAlpha, so a positive repeatCount makes
		// the view blink.
		if (isReverse) {
			mAnim.setRepeatMode(Animation.REVERSE);
		}
		mAnim.setAnimationListener(listener);
		KLog.w("startFlick");
		v.startAnimation(mAnim);
	}
}
