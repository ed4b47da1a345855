/*
 * Base interceptor that keeps the Context given at construction and answers both the before-record
 * and the after-record hook with false. Subclasses override only the hooks they need and can defer
 * to this default.
 */
package com.sollevex.record.interceptor;

import android.content.Context;

/**
 * 拦截器的抽象基类，默认不拦截
 */
public abstract class AbstractInterceptor implements IInterceptor {

	/**
	 * 唯一的构造方法
	 * @param context Context
	 */
	public AbstractInterceptor(Context context) {
		super();
		this.context = context;
	}
	
	/** 构造时传入的Context实例 */
	protected Context context;
	
	/**
	 * 获取android.content.Context的实例
	 * @return android.content.Context的实例
	 */
	protected Context getContext() {
		return this.context;
	}

	@Override
	public boolean interceptBeforeRecord(int recordEnviroment, String phoneNum) {		
		return false;
	}
	
	@Override
	public boolean interceptAfterRecord(String fileName, int recordLength) {
		return false;
	}

}
