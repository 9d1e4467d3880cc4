/*
 * Maps a string to the index letter for its first character. An ASCII letter becomes its uppercase
 * form, a leading "1" becomes "热", and empty input, "0" or anything else becomes "#"; for example
 * "beijing" gives "B".
 */
package com.belnenia.citypicker.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PinyinUtils {
    public static String getFirstLetter(String pinyin){
        String fixedPinYin;
        if(TextUtils.isEmpty(pinyin)){
            fixedPinYin="#";
        }else{
            fixedPinYin=pinyin.substring(0, 1);
            Pattern p = Pattern.compile("^[A-Za-z]+$");
            if (p.matcher(fixedPinYin).matches()) {
                fixedPinYin=fixedPinYin.toUpperCase();
            } else if("0".equals(fixedPinYin)){
                fixedPinYin="#";
            }else if("1".equals(fixedPinYin)){
                fixedPinYin="热";
            }else{
                fixedPinYin="#";
            }
        }
        return fixedPinYin;
    }
}
