/*
 * Maps between the bracketed text codes stored in text and the emoji shown for them. ALL fixes
 * which emojis the keyboard offers and in what order. A static block then indexes them by code in
 * BY_NAME, so fromName can look one up by its code in a single map lookup.
 */
package com.belnenia.jemoji;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个表情：name 是保存在文字里的代码，如 "[微笑]"；value 是显示用的 Unicode 表情。
 */
public class Emojicon {

    private final String name;
    private final String value;

    public Emojicon(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * 键盘上的表情，顺序即显示顺序
     */
    static final Emojicon[] ALL = {
            e("微笑", "😊"), e("憨笑", "😄"), e("大笑", "😃"), e("呲牙", "😁"), e("偷笑", "😆"),
            e("笑哭", "😂"), e("可爱", "😋"), e("色", "😍"), e("亲亲", "😘"), e("得意", "😎"),
            e("思考", "🤔"), e("疑问", "😕"), e("尴尬", "😅"), e("流汗", "😓"), e("难过", "😞"),
            e("流泪", "😢"), e("大哭", "😭"), e("发怒", "😠"), e("抓狂", "😡"), e("惊讶", "😮"),
            e("惊恐", "😱"), e("睡", "😴"), e("生病", "😷"), e("吐舌", "😛"), e("眨眼", "😉"),
            e("无语", "😑"), e("鄙视", "😒"), e("晕", "😵"), e("再见", "👋"), e("强", "👍"),
            e("弱", "👎"), e("胜利", "✌"), e("抱拳", "🙏"), e("鼓掌", "👏"), e("OK", "👌"),
            e("爱心", "❤"), e("心碎", "💔"), e("玫瑰", "🌹"), e("礼物", "🎁"), e("蛋糕", "🎂"),
            e("太阳", "☀"), e("月亮", "🌙"), e("钱", "💰"), e("炸弹", "💣"), e("便便", "💩"),
            e("猪头", "🐷"), e("咖啡", "☕"), e("啤酒", "🍺")
    };

    private static final Map<String, Emojicon> BY_NAME = new HashMap<>();

    static {
        // Static initializers run in textual order, so ALL and BY_NAME are already built here; a
        // repeated code would map to its last entry.
        for (Emojicon emojicon : ALL) {
            BY_NAME.put(emojicon.name, emojicon);
        }
    }

    private static Emojicon e(String title, String value) {
        // Wraps the title in brackets, so e("微笑", ...) gets the name "[微笑]".
        return new Emojicon("[" + title + "]", value);
    }

    /**
     * 按代码查表情，不是表情代码时返回 null
     */
    static Emojicon fromName(String name) {
        // Needs an exact, case-sensitive match on the full bracketed code; "微笑" without brackets
        // returns null.
        return BY_NAME.get(name);
    }
}
