package com.nd.commplatform;

/**
 * 结果回调基类
 * 
 * 使用方法，继承该类, 并定义匿名对象 
 * 
 * 注：view跳转后，调用destroy()，防止回调非当前所在view
 * 注：该类提供一个字符串结果保存 setResult()/getResult();
 */
public abstract class ResultCallback<T> {
	private boolean destroy = false;
	private String  mResult;

	/**
	 * 销毁
	 */
	public void destroy(){
		this.destroy = true;
	}
	
	public boolean isDestroy(){
		return destroy;
	}
	
	/**
	 * 处理结果
	 * 
	 * @param resultCode
	 * @param arg
	 */
	public abstract void callback(int resultCode, T arg);
	
	/**
	 * 设置结果
	 * 
	 * @param result
	 */
	public void setResult(String result){
		this.mResult = result;
	}
	
	/**
	 * 读取结果
	 *
	 * @return
	 */
	public String getResult(){
		return this.mResult;
	}
	
}
