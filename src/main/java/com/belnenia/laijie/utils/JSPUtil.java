/*
 * Reads and writes boolean values in private SharedPreferences files, either a named file or a
 * default one. Each call looks the file up again through the application context.
 */
package com.belnenia.laijie.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnenia.laijie.AppContext;

public class JSPUtil {

	/**
	 * Default file for the overloads that take no pName. The field is public and not final, so
	 * reassigning it moves where those overloads read and write.
	 */
	public static String PREFERENCE_NORMAL_NAME = "belnenia_islan.pref";
	/**
	 * 保存普通数据
	 * @param pName
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean putBoolean(String pName,String key,boolean value) {
		Context context = AppContext.context();
		SharedPreferences settings = context.getSharedPreferences(pName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	public static boolean putBoolean(String key,boolean value){
		return putBoolean(PREFERENCE_NORMAL_NAME,key,value);
	}

	/**
	 * 获取普通数据
	 * @param pName
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(String pName,String key,boolean defValue) {
		Context context = AppContext.context();
		SharedPreferences settings = context.getSharedPreferences(pName,
				Context.MODE_PRIVATE);
		return settings.getBoolean(key, defValue);
	}

	public static boolean getBoolean(String key){
		// A missing key reads as false.
		return getBoolean(PREFERENCE_NORMAL_NAME,key,false);
	}

	public static boolean getBoolean(String key,boolean defValue){
		return getBoolean(PREFERENCE_NORMAL_NAME,key,defValue);
	}


}
