/*
 * Holds an order id and an order name as mutable fields behind final accessors, and implements
 * Parcelable with a contents-description value of zero.
 */
package com.sollevex.buy.info;

import android.os.Parcel;
import android.os.Parcelable;

public class BuyRecordInfo implements Parcelable {
	private String orderId;
	private String orderName;
	
	public final String getOrderId() {
		return orderId;
	}
	public final void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public final String getOrderName() {
		return orderName;
	}
	public final void setOrderName(String orderName) {
		this.orderName = orderName;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
}
