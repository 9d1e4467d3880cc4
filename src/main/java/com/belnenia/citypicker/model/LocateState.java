package com.belnenia.citypicker.model;

/**
 * a class that defines all possible states on locating
 * LocateState类，按钮定位状态LOCATING，定位成功SUCCESS，定位失败FAILED和没有对应城市信息的NOT_FOUND
 */

public class LocateState {
    /**
     * Only the distinct values matter, so keep the four codes different from each other.
     */
    public static final int LOCATING = 111;
    public static final int SUCCESS = 888;
    public static final int FAILED = 666;
    public static final int NOT_FOUND = 777;
}
