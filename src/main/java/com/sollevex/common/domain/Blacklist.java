/*
 * Plain mutable holder for one blacklist entry: an id, a phone number, an int type and two free
 * text fields, plus a selection flag; no setter checks or converts its value.
 */
package com.sollevex.common.domain;

/**
 * 黑名单实体类
 *
 */
public class Blacklist {

	private int mId;
	private String mPhoneNumber;
	private String mData1;
	private String mData2;
	private int mType;
	/**
	 * Starts false on each new instance and changes only through setIsChoose.
	 */
	private boolean mIsChoose = false;
	
	public boolean isChoose() {
		return mIsChoose;
	}

	public void setIsChoose(boolean isChoose) {
		this.mIsChoose = isChoose;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phonenumber) {
		this.mPhoneNumber = phonenumber;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public String getData1() {
		return mData1;
	}

	public void setData1(String data1) {
		this.mData1 = data1;
	}

	public String getData2() {
		return mData2;
	}

	public void setData2(String data2) {
		this.mData2 = data2;
	}

}
