/*
 * Turns each dispatched server command into a broadcast. Every method puts the full JSON text in a
 * "response" extra, sends it under its own action to receivers holding the host package name plus
 * KyConversation.PERMISSION, and logs it. Method names must match the "cmd" values coming from the
 * server or from Requester, and must keep the (JSONObject, Context) parameter order, because
 * CmdResolver finds and calls them by name.
 */
package com.obsato.ky.cs.cmd;

import android.content.Context;
import android.content.Intent;

import com.obsato.ky.cs.ui.KyConversation;
import com.obsato.ky.cs.util.LogUtil;

import org.json.JSONObject;

public class CmdService {

	public void answer(JSONObject json, Context context) {
		Intent intent = new Intent();
		intent.setAction("com.obsato.ky.cs.answer");
		intent.putExtra("response", json.toString());
		// The permission name is built on each call from the host app's package name, so only
		// receivers holding that permission get the broadcast.
		context.sendBroadcast(intent, context.getPackageName() + KyConversation.PERMISSION);
		LogUtil.client('d',"answer:" + json);
	}

	/**
	 * Requester.bind dispatches this itself after each long-poll request that does not throw, with
	 * a JSON holding only "cmd".
	 */
	public void bindReturn(JSONObject json, Context context) {
		Intent intent = new Intent();
		intent.setAction("com.obsato.ky.cs.bind.timeout");
		intent.putExtra("response", json.toString());
		context.sendBroadcast(intent, context.getPackageName() + KyConversation.PERMISSION);
		LogUtil.client('d',"bindReturn:" + json);
	}

	public void bindTimeOut(JSONObject json, Context context) {
		Intent intent = new Intent();
		intent.setAction("com.obsato.ky.cs.bind.timeout");
		intent.putExtra("response", json.toString());
		context.sendBroadcast(intent, context.getPackageName() + KyConversation.PERMISSION);
		LogUtil.client('d',"bindTimeOut:" + json);
	}

	public void customerExit(JSONObject json, Context context) {
		Intent intent = new Intent();
		intent.setAction("com.obsato.ky.cs.customer.exit");
		intent.putExtra("response", json.toString());
		context.sendBroadcast(intent, context.getPackageName() + KyConversation.PERMISSION);
		LogUtil.client('d',"customerExit:" + json);
	}

	public void serviceExit(JSONObject json, Context context) {
		Intent intent = new Intent();
		intent.setAction("com.obsato.ky.cs.service.exit");
		intent.putExtra("response", json.toString());
		context.sendBroadcast(intent, context.getPackageName() + KyConversation.PERMISSION);
		LogUtil.client('d',"serviceExit:" + json);
	}

	public void serviceLogin(JSONObject json, Context context) {
		Intent intent = new Intent();
		intent.setAction("com.obsato.ky.cs.service.login");
		intent.putExtra("response", json.toString());
		context.sendBroadcast(intent, context.getPackageName() + KyConversation.PERMISSION);
		LogUtil.client('d',"serviceLogin:" + json);
	}
}
