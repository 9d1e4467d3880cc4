/*
 * Fragment base that starts HTTP requests through HttpManager, with itself as listener and each
 * request bound to the fragment's DESTROY event. Like the activity base, it hands the request over
 * first and then checks connectivity, returning false and calling noNetworkError when offline.
 * onFinish hides the wait dialog after each request, and onError sends the user to login on code
 * 513. The other callbacks are empty hooks. getRxActivity gives subclasses the host as an
 * RxAppCompatActivity, and stringToEntity parses JSON strings with fastjson.
 */
package com.belnenia.laijie.ui.base;

import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.belnenia.jtools.utils.TDevice;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.LoginActivity;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseApi;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.http.HttpManager;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.listener.HttpOnNextListener;

public abstract class BaseRxFragment extends BaseFragment implements HttpOnNextListener, View.OnClickListener {
    /**
     * 开始请求
     * baseApi 方法类
     *
     * @return 当前是否有网
     */
    public boolean startPost(BaseApi baseApi) {
        // Shows the offline toast by default.
        return startPost(baseApi, true);
    }

    /**
     * 开始请求
     * baseApi 方法类
     *
     * @param isShowToast 如果断网，是否提醒断网信息
     * @return 当前是否有网
     */
    public boolean startPost(@NonNull BaseApi baseApi, boolean isShowToast) {
        HttpManager manager = new HttpManager(this) {
            @Override
            public <T> LifecycleTransformer<T> bindUntilEvent() {
                // Binds to this fragment's DESTROY event rather than the activity's, so the
                // request stops with the fragment.
                return BaseRxFragment.this.bindUntilEvent(FragmentEvent.DESTROY);
            }
        };
        // The request is sent before the connectivity check, and the result reflects only that
        // check.
        manager.doHttpDeal(baseApi);
        if (!TDevice.hasInternet()) {
            if (isShowToast) ToastUtils.showShortToast(R.string.no_internet);
            noNetworkError(baseApi.getMethod());
            return false;
        }
        return true;
    }

    /**
     * 没有网络 baseapi的方法名
     */
    protected void noNetworkError(String method) {
    }

    /**
     * 开始
     */
    @Override
    public void onStart(String method) {

    }

    /**
     * 缓存回调结果
     *
     * @param resultEntity 数据
     * @param method       方法名
     */
    @Override
    public void onCache(BaseResultEntity<String> resultEntity, String method) {

    }

    /**
     * 成功后回调方法
     *
     * @param resultEntity 数据
     * @param method       方法名
     */
    @Override
    public void onNext(BaseResultEntity<String> resultEntity, String method) {

    }

    /**
     * 完成
     */
    @Override
    public void onFinish(String method) {
        // Runs when any request finishes, whatever its method, so a wait dialog shown before
        // startPost is closed here.
        hideWaitDialog();
    }

    /**
     * 失败或者错误方法
     * 主动调用，更加详细的错误信息
     */
    @Override
    public void onError(ApiException e, String method) {
        // 请重新登录
        if (e.getCode() == 513) {
            ToastUtils.showLongToast("请重新登录!");
            LoginActivity.show(getActivity());
            // Logs out after the login screen has been opened.
            AppContext.getInstance().loginOut();
        }
    }

    /**
     * 字符串转实体
     *
     * @param t 转换实体
     */
    public <T> T stringToEntity(String resultJSON, TypeReference t) {
        // The cast is unchecked. T comes from the caller's assignment, so a mismatch with the
        // TypeReference surfaces as a ClassCastException at use.
        return (T) JSON.parseObject(resultJSON, t);
    }

    /**
     * 字符串转实体
     *
     * @param clazz 转换实体的类名
     */
    public <T> T stringToEntity(String resultJSON, Class<T> clazz) {
        return JSON.parseObject(resultJSON, clazz);
    }

    /**
     * 获取当前的RXACtivity
     */
    protected RxAppCompatActivity getRxActivity() {
        // Prefers the cached mActivity and falls back to getActivity(). A host that is not an
        // RxAppCompatActivity throws a ClassCastException here.
        return mActivity != null ? (RxAppCompatActivity) mActivity : (RxAppCompatActivity) getActivity();
    }

    /**
     * ***************************************
     * 点击监听
     *
     * @param v 控件View
     *          ***************************************
     */
    @Override
    public void onClick(View v) {
        // Runs the parent class's click handling before any subclass logic.
        super.onClick(v);

    }
}
