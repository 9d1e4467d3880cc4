/*
 * Collects profile fields through chained setters, and getObservable maps the method string to one
 * HttpPostServiceA call. Each case sends only the fields it uses; checkNickname and saveAppeal
 * send none. Phone numbers and passwords pass through AsymmetricEncryption.encrypt before they go
 * out, while the account is sent unchanged. A method string that matches no case yields a null
 * Observable.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.jtools.utils.AeroGearCrypto.AsymmetricEncryption;
import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;

import rx.Observable;

/**
 * Changes to the logged-in user's own account and profile, picked by method. Phone and password
 * go out encrypted, as in LoginApi.
 */
public class UserInfoApi extends BelneNiaApi {
    private String sex;
    private String sexName;
    private String nickName;
    private File faceFile;
    private String signature;
    private String phone;
    private String account;
    private String pwd;

    public UserInfoApi(String method) {
        setMethod(method);
    }

    public String getSex() {
        return sex;
    }

    public UserInfoApi setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public String getSexName() {
        return sexName;
    }

    public UserInfoApi setSexName(String sexName) {
        this.sexName = sexName;
        return this;
    }

    public UserInfoApi setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public File getFaceFile() {
        return faceFile;
    }

    public UserInfoApi setFaceFile(File faceFile) {
        this.faceFile = faceFile;
        return this;
    }

    public UserInfoApi setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    public UserInfoApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public UserInfoApi setAccount(String account) {
        this.account = account;
        return this;
    }

    public UserInfoApi setPwd(String pwd) {
        this.pwd = pwd;
        return this;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // A new service proxy is built from the given Retrofit on every call.
        HttpPostServiceA httpPostServiceA = retrofit.create(HttpPostServiceA.class);
        Observable observable = null;
        switch (getMethod()) {
            //头像、昵称、性别
            case "sendUserInfomation":
                // The avatar is optional: with no faceFile the list stays empty, and only the sex
                // and nickname parts go out.
                List<MultipartBody.Part> pictures = new ArrayList<>();
                if (faceFile != null) {
                    pictures.add(MultipartBody.Part.createFormData("file", faceFile.getName(),
                            RequestBody.create(MediaType.parse("image/*"), faceFile)));
                }
                // text() turns an unset sex or nickname into an empty text part.
                observable = httpPostServiceA.sendUserInfomation(text(sex), text(nickName), pictures);
                break;
            case "setUserSex":
                // Unlike the multipart case, setUserSex passes the raw string, so an unset sex
                // goes as null.
                observable = httpPostServiceA.setUserSex(sex);
                break;
            case "checkNickname":
                observable = httpPostServiceA.checkModifyNickNameTime();
                break;
            case "sendNickname":
                observable = httpPostServiceA.sendNickname(nickName);
                break;
            case "sendSignature":
                observable = httpPostServiceA.sendSignature(signature);
                break;
            case "saveAppeal":
                observable = httpPostServiceA.saveAppeal();
                break;
            case "modifyLaijieNum":
                // The phone is encrypted here, when the request is built, so setPhone takes plain
                // text.
                observable = httpPostServiceA.modifyLaijieNum(AsymmetricEncryption.encrypt(phone), account);
                break;
            case "modifyUser":
                // Phone and password are encrypted separately; the account is sent as given.
                observable = httpPostServiceA.modifyUser(AsymmetricEncryption.encrypt(phone), account,
                        AsymmetricEncryption.encrypt(pwd));
                break;
        }
        return observable;
    }

    /**
     * Maps null to an empty string, so each multipart text part has content.
     */
    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value == null ? "" : value);
    }
}
