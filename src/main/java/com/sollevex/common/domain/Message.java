/*
 * Holds one row of the callmsg table: the autoincrement id, an integer type and the content text.
 * MessageDao fills it from a cursor and reads it back for writes.
 */
package com.sollevex.common.domain;

/**
 * A reply template of the auto-answer messages (table callmsg).
 */
public class Message {

	private int mId;
	private int mType;
	private String mContent;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}
}
