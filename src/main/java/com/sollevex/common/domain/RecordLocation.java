/*
 * Holds one row of the recordLocation table: an id, the record time and the location as strings,
 * and two spare string fields, data1 and data2. No method here checks or converts any value.
 */
package com.sollevex.common.domain;

/**
 * Where a recording was made (table recordLocation).
 */
public class RecordLocation {

	private int mId;
	private String mRecordTime;
	private String mLocation;
	private String mData1;
	private String mData2;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getRecordTime() {
		return mRecordTime;
	}

	public void setRecordTime(String recordTime) {
		this.mRecordTime = recordTime;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		this.mLocation = location;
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
