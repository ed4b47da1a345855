package com.obsato.ky.cs.ui.entity;

/**
 * One message row. ItemAdapter reads type as 3 for notice, 2 for service and anything else for the
 * user's own message.
 */
public class Conversation {
	private long id;
	private String note;
	private short type;
	/**
	 * Seconds since the epoch, as an int; ItemAdapter multiplies by 1000 before formatting.
	 */
	private int recordTime;
	private String msg;
	private String serviceName;
	private short state;
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public long getId() {
		return id;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public String getNote() {
		return note;
	}
	
	public int getRecordTime() {
		return recordTime;
	}
	
	public String getServiceName() {
		return serviceName;
	}
	
	public short getState() {
		return state;
	}
	
	public short getType() {
		return type;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public void setRecordTime(int recordTime) {
		this.recordTime = recordTime;
	}
	
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	public void setState(short state) {
		this.state = state;
	}
	
	public void setType(short type) {
		this.type = type;
	}
}
