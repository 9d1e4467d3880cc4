package com.belnenia.jtools.interfaces;

/**
 * Activity 把返回键交给当前 Fragment 处理。
 */
public interface FragmentCallBackListener {

    /**
     * @return true 表示 Activity 可以继续关闭，false 表示 Fragment 已处理（如只收起了输入框）
     */
    boolean callBack();
}
