/*
 * Holds one city's name, pinyin and code; it is Serializable so a City can be passed in an Intent
 * extra, and getAlias gives the short name used for display and matching.
 */
package com.belnenia.citypicker.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 城市：名称(如 "深圳市")、拼音、城市编码(与高德定位的 cityCode 相同，即电话区号)。
 */
public class City implements Serializable {

    private String name;
    private String pinyin;
    private String code;

    public City(String name, String pinyin, String code) {
        this.name = name;
        this.pinyin = pinyin;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getCode() {
        return code;
    }

    /**
     * 简称：去掉结尾的 "市"，如 "深圳市" 得 "深圳"
     */
    public String getAlias() {
        // A one-character name such as "市" is returned unchanged, so the alias is never empty;
        // null and empty names come back as they are.
        if (!TextUtils.isEmpty(name) && name.length() > 1 && name.endsWith("市")) {
            return name.substring(0, name.length() - 1);
        }
        return name;
    }
}
