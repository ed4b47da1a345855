/*
 * Plain holder for one email send note, with an id, fId, send and need-send flags kept as strings,
 * and a date string; toString prints every field.
 */
package com.sollevex.common.domain;

public class EmailSendNote {
	
	/**
	 * SENT and NEED_SEND both hold "1", and NO_SENT and NO_NEED_SEND both hold "2", so a stored
	 * flag reads the same whichever pair was used to set it.
	 */
	public static final String SENT = "1";
	
	public static final String NO_SENT = "2";
	
	public static final String NEED_SEND = "1";
	
	public static final String NO_NEED_SEND = "2";
	
	private int id;
	private int fId;
	private String isSend;
	private String isNeedSend;
	private String date;
	
	
	
	
	@Override
	public String toString() {
		return "EmailSendNote [id=" + id + ", fId=" + fId + ", isSend="
				+ isSend + ", isNeedSend=" + isNeedSend + ", date=" + date
				+ "]";
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getfId() {
		return fId;
	}
	public void setfId(int fId) {
		this.fId = fId;
	}
	public String getIsSend() {
		return isSend;
	}
	public void setIsSend(String isSend) {
		this.isSend = isSend;
	}
	public String getIsNeedSend() {
		return isNeedSend;
	}
	public void setIsNeedSend(String isNeedSend) {
		this.isNeedSend = isNeedSend;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	

}
