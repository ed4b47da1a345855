package com.sollevex.common.domain;

import java.io.Serializable;

/**
 * A reply text of the call blocking (table messageContent); one is the chosen one.
 */
public class MessageContent implements Serializable {

	private int mId;
	private int mType;
	private String mContent;
	private boolean mSelect;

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

	public boolean isSelect() {
		return mSelect;
	}

	public void setSelect(boolean select) {
		this.mSelect = select;
	}
}
