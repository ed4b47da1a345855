package com.obsato.ky.cs.ui;

import android.text.style.ClickableSpan;
import android.view.View;

class KyConversation$MyUrlSpan extends ClickableSpan {

	final KyConversation activity;
	private String url;

	public KyConversation$MyUrlSpan(KyConversation activity, String url) {
		super();
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		if (url.equals("connect_server")) {
			activity.bind();
		} else if (url.equals("connect_service")) {
			activity.login();
		} else if (url.equals("connect_time_out")) {
			activity.bind();
			activity.login();
		}
	}
}
