/*
 * Dispatches server commands by name: the constructor caches CmdService's declared methods,
 * skipping names that start with get or set, and response() looks up the JSON "cmd" field and
 * invokes the matching method with the JSON and the stored Context.
 */
package com.obsato.ky.cs.cmd;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于接收并执行服务器返回的命令，依据反射
 */
public class CmdResolver {

	private CmdService service;
	private Map methodCache = new HashMap();
	private Context context;

	public CmdResolver(Context context) {
		this.context = context;
		service = new CmdService();
		init();
	}

	public void init() {
		Method[] methods = service.getClass().getDeclaredMethods();
		for (Method method : methods) {
			if (method.getName().startsWith("get")
					|| method.getName().startsWith("set")) {
				continue;
			}
			methodCache.put(method.getName(), method);
		}
	}

	public void response(JSONObject json) {
		try {
			String cmd = json.getString("cmd");
			Method method = (Method) methodCache.get(cmd);
			// Unknown command names are ignored. A null JSON, a missing "cmd" field or a failing
			// invocation is caught and only printed.
			if (method != null) {
				method.invoke(service, json, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
