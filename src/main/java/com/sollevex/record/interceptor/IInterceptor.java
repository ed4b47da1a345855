package com.sollevex.record.interceptor;

/**
 * 录音拦截器：录音开始前和录音结束后各调用一次
 */
public interface IInterceptor {

	/**
	 * 录音开始前调用
	 * @return true 表示拦截，不再录音
	 */
	public boolean interceptBeforeRecord(int recordEnviroment, String phoneNum);

	/**
	 * 录音结束后调用
	 * @return true 表示已处理
	 */
	public boolean interceptAfterRecord(String fileName, int recordLength);
}
