/*
 * Serializable result of a profile edit that carries only the account freeze state string, read
 * and written through plain accessors.
 */
package com.belnenia.laijie.entity.resulte;

import java.io.Serializable;

/**
 * 修改头像、昵称、签名的返回：frozenstate 为账号冻结状态（"1" 时昵称不生效，"2" 时头像不生效）。
 */
public class UserUpdateInfo implements Serializable {
    private String frozenstate;

    public String getFrozenstate() {
        return frozenstate;
    }

    public void setFrozenstate(String frozenstate) {
        this.frozenstate = frozenstate;
    }
}
