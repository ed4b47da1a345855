package com.sollevex.common.domain;

/**
 * A number offered for the recording filter, with its contact name and whether it is chosen.
 */
public class ContactsFiltration {

	private int mId;
	private String mName;
	private String mPhoneNumber;
	private boolean mChoose;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	public boolean isChoose() {
		return mChoose;
	}

	public void setChoose(boolean choose) {
		this.mChoose = choose;
	}
}
