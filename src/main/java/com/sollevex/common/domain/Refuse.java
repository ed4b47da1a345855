package com.sollevex.common.domain;

import java.io.Serializable;

/**
 * A refused call (table refuse); isReflex is 1 when an SMS reply went out.
 */
public class Refuse implements Serializable {

	private int mId;
	private String mPhoneNumber;
	private String mCallTime;
	private int mIsReflex;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	public String getCallTime() {
		return mCallTime;
	}

	public void setCallTime(String callTime) {
		this.mCallTime = callTime;
	}

	public int getIsReflex() {
		return mIsReflex;
	}

	public void setIsReflex(int isReflex) {
		this.mIsReflex = isReflex;
	}

	/**
	 * Equal by id, so a copy that came back through a broadcast finds its row in a list.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Refuse && ((Refuse) o).mId == mId;
	}

	@Override
	public int hashCode() {
		return mId;
	}
}
