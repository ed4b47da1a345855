package com.sollevex.record.interceptor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 拦截器栈：按添加的顺序依次调用各个拦截器
 */
public class InterceptorStack extends AbstractInterceptor {

	private List<IInterceptor> mInterceptors = new ArrayList<IInterceptor>();

	public InterceptorStack(Context context) {
		super(context);
	}

	public void addIntercepter(IInterceptor interceptor) {
		mInterceptors.add(interceptor);
	}

	/**
	 * Stops at the first interceptor that blocks and returns true.
	 */
	@Override
	public boolean interceptBeforeRecord(int recordEnviroment, String phoneNum) {
		for (IInterceptor interceptor : mInterceptors) {
			if (interceptor.interceptBeforeRecord(recordEnviroment, phoneNum)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every interceptor runs; true when any of them handled the file.
	 */
	@Override
	public boolean interceptAfterRecord(String fileName, int recordLength) {
		boolean handled = false;
		for (IInterceptor interceptor : mInterceptors) {
			handled |= interceptor.interceptAfterRecord(fileName, recordLength);
		}
		return handled;
	}
}
