/* Stand-in for RxRetrofitLibrary's BaseResultEntity, written from this app's calls. */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api;

/**
 * The answer envelope {"code":1,"message":"...","result":...,"time":...}. Parsed with fastjson as
 * BaseResultEntity&lt;String&gt;, result holds the raw JSON text of the server's result.
 */
public class BaseResultEntity<T> {
    /** 1 成功，其余为失败码 */
    private int code;
    private String message;
    private T result;
    /** 服务器时间 */
    private String time;
    /** 整个应答的原始 JSON */
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
