package com.sollevex.view;

import android.os.Handler;
import android.os.Message;

import com.sollevex.common.dao.interf.IRecordDao;
import com.sollevex.common.domain.Record;

import java.util.List;

/**
 * 在后台线程加载自动接听录音的下一页，按打开方式(1 按号码搜索，2 按天，3 按月)查询，
 * 加载完把这一页作为obj、what为WHAT_PAGE_LOADED发给handler。stop之后结果丢弃。
 */
public class CallRecordLoader implements Runnable {
	public static final int WHAT_PAGE_LOADED = 1;

	private IRecordDao recordDao;
	private int openMode;
	private String param;
	private int offset;
	private int maxResult;
	private Handler handler;
	private volatile boolean stopped;

	public CallRecordLoader(IRecordDao recordDao, int openMode, String param, int offset, int maxResult,
			Handler handler) {
		this.recordDao = recordDao;
		this.openMode = openMode;
		this.param = param;
		this.offset = offset;
		this.maxResult = maxResult;
		this.handler = handler;
	}

	@Override
	public void run() {
		List<Record> page;
		if (openMode == 2) {
			page = recordDao.selectCallMsgByDay(param, offset, maxResult);
		} else if (openMode == 3) {
			page = recordDao.selectCallMsgByMonth(param, offset, maxResult);
		} else {
			page = recordDao.selectCallMsgByPhone(param, offset, maxResult);
		}
		if (!stopped) {
			Message message = handler.obtainMessage(WHAT_PAGE_LOADED, page);
			handler.sendMessage(message);
		}
	}

	public void start() {
		new Thread(this).start();
	}

	public void stop() {
		stopped = true;
	}
}
