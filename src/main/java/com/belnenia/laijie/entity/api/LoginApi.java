/*
 * Builds the login, password change and SMS code requests. The caller picks one of four keys, sets
 * phone and that key's other values through chainable setters, then calls getObservable. It
 * gathers device information as JSON and encrypts the phone number, and for the two password-based
 * keys also the password, before choosing the service call.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.jtools.utils.AeroGearCrypto.AsymmetricEncryption;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;
import com.belnenia.laijie.utils.UIHelper;

import retrofit2.Retrofit;

import rx.Observable;

public class LoginApi extends BelneNiaApi {
    public static final String LOGIN_PWD = "loginPwd";
    public static final String LOGIN_CODE = "loginCode";
    public static final String CHANGE_PASSWORD = "modifyPassword";
    public static final String GET_SMS_CODE = "getSmsCode";
    private String phone;
    private String pwd;
    private String code;
    /**
     * Starts as an empty string, so an SMS code request made without setModifyCode sends "" rather
     * than null.
     */
    private String modifyCode = "";

    public LoginApi(String method) {
        setMethod(method);
    }

    public String getPhone() {
        return phone;
    }

    public LoginApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getPwd() {
        return pwd;
    }

    public LoginApi setPwd(String pwd) {
        this.pwd = pwd;
        return this;
    }

    public String getCode() {
        return code;
    }

    public LoginApi setCode(String code) {
        this.code = code;
        return this;
    }

    public String getModifyCode() {
        return modifyCode;
    }

    public LoginApi setModifyCode(String modifyCode) {
        this.modifyCode = modifyCode;
        return this;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA httpPostService = retrofit.create(HttpPostServiceA.class);
        Observable observable = null;
        // The device JSON is logged, then sent only with the two login requests; the other keys do
        // not use it.
        String userInfo = UIHelper.getDeviceInfoToJson();
        KLog.json(userInfo);
        // The encrypted values are written back into the phone and pwd fields, so after this call
        // the getters return ciphertext instead of what the caller set.
        phone = AsymmetricEncryption.encrypt(phone);
        switch (getMethod()) {
            case LOGIN_PWD:
                pwd = AsymmetricEncryption.encrypt(pwd);
                observable = httpPostService.loginPwd(phone, pwd, userInfo);
                break;
            case LOGIN_CODE:
                observable = httpPostService.loginCode(phone, code, userInfo);
                break;
            case CHANGE_PASSWORD:
                pwd = AsymmetricEncryption.encrypt(pwd);
                observable = httpPostService.changePassword(phone, code, pwd);
                break;
            case GET_SMS_CODE:
                observable = httpPostService.getSmsCode(modifyCode, phone);
                break;
        }
        return observable;
    }
}
