package com.nd.commplatform;

import com.nd.commplatform.account.ErrorCodes;

/***
 * 管理对外提供的监听器类
 */
public class CommListeners {
	
    /********************
     * 内部接口类
     */
	
    
    /***
     * 登录返回接口
     */
	public interface LoginFinishedListener {
	    public void finishLoginProcess(int error);
	}
	
	/***
	 * 刷新类接口
	 */
	public interface RefreshListener {
		public void onRefresh();
	}
	
	/****
	 * 监听类接口
	 */
	public interface Action {
	    public void onAction();
	}
	
	public interface MessageListener {
	    public void onMessage(int mariagesIncluded);
	}
	
	/****
	 * 回调监听类接口
	 */
	public interface CodeListener{
		public void onCode(int resultCode);
	}
	
	/**
	 * 事件监听类接口
	 */
	public interface EventListener2 {
	    public void onEvent(int error);
	}

	/************************
	 * 变量
	 */
	
	private static MessageListener messageListener;
    public static  LoginFinishedListener loginListener;
    public static  RefreshListener refreshListener;
    
    private static CodeListener codeListener;
    private static EventListener2 eventListener;
    
    
	/*****************************
	 * 激发事件
	 */
    public static void fireRefresh() {
        if (refreshListener != null) refreshListener.onRefresh();
    }
    
    public static void fireMessage(int mariageCount) {
        if (messageListener != null) messageListener.onMessage(mariageCount);
    }
    
    public static void setLoginListener(LoginFinishedListener listener) {
    	loginListener = listener;
    }
    
    public static void fireNotify(int rc){
    	if(codeListener!=null) codeListener.onCode(rc);
    }
    
    public static void fireLogin(int error) {
        if (loginListener != null) {
        	//根据错误码封装返回值
        	loginListener.finishLoginProcess(ErrorCodes.fromCode(error));
        }
    }
    
    // 触发一次后清除监听器
    public static void fireCancel(int error) {
        if (eventListener != null) {
            eventListener.onEvent(error);
            eventListener = null;
        }
    }
}
