/*
 * Builds the display text for a located place from a city name and a district name.
 */
package com.belnenia.citypicker.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * 定位结果的显示文字：城市简称(去掉结尾的 "市") + 区县，如 ("深圳市", "南山区") 得 "深圳南山区"。
     * 区县为空时只有城市，城市为空时只有区县。
     */
    public static String extractLocation(String city, String district) {
        String location = city == null ? "" : city;
        if (location.length() > 1 && location.endsWith("市")) {
            location = location.substring(0, location.length() - 1);
        }
        // The district is compared with the untrimmed city, so ("北京市", "北京市") gives "北京" rather
        // than repeating the name.
        if (!TextUtils.isEmpty(district) && !district.equals(city)) {
            location += district;
        }
        return location;
    }
}
