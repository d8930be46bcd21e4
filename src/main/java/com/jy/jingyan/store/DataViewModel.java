/*
 * Holds the login state in static LiveData shared by every instance, so a new DataViewModel on any
 * screen sees the same token and user info. restore must run before any other call, because it
 * creates both LiveData objects. It loads the token saved in MMKV, or an empty string when none is
 * saved, and sets it as the token header for later requests. setToken saves and applies a new
 * token, and logout clears the token and drops the user info.
 */
package com.jy.jingyan.store;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.hjq.http.EasyConfig;
import com.jy.jingyan.http.api.AppApi;
import com.tencent.mmkv.MMKV;

/**
 * 登录状态：整个应用共用一份 token 与用户信息，token 保存在 MMKV 中并随每个请求发送
 */
public class DataViewModel extends ViewModel {

    private static final String MMKV_USER_TOKEN = "MMKV_USER_TOKEN";

    private static MutableLiveData<String> sToken;
    private static MutableLiveData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean> sUserInfo;

    /**
     * 应用启动时恢复上次保存的登录状态
     */
    public static void restore() {
        sToken = new MutableLiveData<>();
        sUserInfo = new MutableLiveData<>();
        useToken(MMKV.defaultMMKV().getString(MMKV_USER_TOKEN, ""));
    }

    private static void useToken(String token) {
        // LiveData.setValue must be called on the main thread, so useToken and every caller of it
        // must run there.
        sToken.setValue(token);
        EasyConfig.getInstance().addHeader("token", token);
    }

    public LiveData<String> getToken() {
        return sToken;
    }

    public LiveData<AppApi.AuthGetUserInfoApi.AuthUserInfoBean> getUserInfo() {
        return sUserInfo;
    }

    public void setToken(String token) {
        MMKV.defaultMMKV().putString(MMKV_USER_TOKEN, token);
        useToken(token);
    }

    public void setUserInfo(AppApi.AuthGetUserInfoApi.AuthUserInfoBean userInfo) {
        sUserInfo.setValue(userInfo);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(sToken.getValue());
    }

    public void logout() {
        setToken("");
        sUserInfo.setValue(null);
    }
}
