/*
 * Base for request classes: subclasses fill in the context and result callback, and deliverResult
 * turns a parsed response plus an internal return code into one callback call. checkAccess walks
 * the current call stack and caches any denial in accessAllowed.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.CommListeners;
import com.nd.commplatform.ResultCallback;

import org.json.JSONObject;

public class BaseRequest {
	
	/**
	 * Starts true, and only handleResponse changes it, only ever to false, so a denial sticks for
	 * this object.
	 */
	private boolean accessAllowed = true;
	
	protected Context context;
	protected ResultCallback callback;
	
	protected final String tag = getClass().getSimpleName();

	/**
	 * 检查调用栈前若干层的类名前缀是否一致
	 * 
	 * @param depth 栈深度
	 */
	private void handleResponse(int depth) {
		Throwable throwable = new Throwable();
		StackTraceElement[] stackTrace = throwable.getStackTrace();
		int length = stackTrace.length;
		
		if (length >= depth) {
			// Frame 0 is this method, so each of the first depth frames must share its first 19
			// class-name characters. A stack shorter than depth is not checked at all.
			String requestClass = stackTrace[0].getClassName().substring(0, 19);
			String adapterClass;

			for (int i = 0; i < depth; i++) {
				adapterClass = stackTrace[i].getClassName().substring(0, 19);
				
				if (!adapterClass.equals(requestClass)) {
					accessAllowed = false;
					return;
				}
			}
		}
	}
	
	/**
	 * 处理最后的结果
	 * 
	 * @param response 响应结果
	 * @param returnCode 返回码
	 * @param result 结果
	 */
	protected void deliverResult(ResponseParser response, int returnCode, Object result) {
		// Stays empty when there is no response or no Result field, and the callback still
		// receives it.
		String strErrorCode = "";
		if (response != null) {
			JSONObject jsonObj = response.parseJson();
			if (jsonObj != null) {
				strErrorCode = jsonObj.optString("Result", "");
			}
		}
		if (callback == null || callback.isDestroy()) {
			// 回调为空或已销毁时不做处理
			return;
		}
		callback.setResult(strErrorCode);

		// The callback gets the mapped status, while the refresh check below still tests the raw
		// code.
		int statusCode = ErrorCodes.map(returnCode);
		callback.callback(statusCode, result);

		if (returnCode == 2) {
			// 会话失效
			CommListeners.fireRefresh();
		}
	}

	/**
	 * 验证访问权限
	 * 
	 * @param depth 栈深度
	 * @return 是否允许访问
	 */
	protected boolean checkAccess(int depth) {
		// The stack walk must run first because it is the only thing that can clear accessAllowed.
		handleResponse(depth);
		
		if (!accessAllowed) {
			Log.d(tag, "Access Denied");
		}
		
		return this.accessAllowed;
	}
}
