package com.nd.commplatform;

import android.content.Context;

import com.nd.commplatform.account.PaymentManager;
import com.nd.commplatform.entry.LaunchParams;
import com.nd.commplatform.entry.LoginType;

//平台管理类
public class CommPlatformManager {
    private static CommPlatformManager _instance = null;
    
    private CommPlatformManager () {
    }
    
    public static CommPlatformManager getInstance() {
        if (_instance == null) {
            _instance = new CommPlatformManager();
            PaymentManager.getInstance();
        }
        return _instance;
    }
    
    public int request(int type, LaunchParams params) {
        return PaymentManager.getInstance().init(type, params);
    }
    
    public void stop(int mode) {
        PaymentManager.getInstance().setEnvironment(mode);
    }
    
    public void start(int context, Context viewStack) {
        PaymentManager.getInstance().logout(context, viewStack);      
    }
    
    public void initialize(Context context, ResultCallback callback) {
        PaymentManager.getInstance().showStartupNotice(context, callback);
    }
    
    //登录
    public void login(Context context, CommListeners.LoginFinishedListener loginListener) {
        PaymentManager.getInstance().login(context, false, "", loginListener);
    }
    
    public void release() {
        PaymentManager.getInstance().release();
    }
    
    public void setMode(int mode) {
        PaymentManager.getInstance().setAccountType(mode);
    }
    
    public int getState() {
        return PaymentManager.getInstance().getBalance();
    }
    
    public String getSessionId() {
        return PaymentManager.getInstance().getUserId();
    }
    
    public LoginType getInfo() {
        return PaymentManager.getInstance().getAccountInfo();
    }
    
    public boolean isReady() {
        return PaymentManager.getInstance().isAuthenticated();
    }
}
