package com.obsato.ky.cs.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.obsato.ky.cs.net.Requester;
import com.obsato.ky.cs.ui.entity.Conversation;
import com.obsato.ky.cs.util.ResourceUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class KyConversation$ReuestTask extends AsyncTask {

	final KyConversation activity;

	private Context context;

	public KyConversation$ReuestTask(KyConversation activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return doInBackground((String[]) params);
	}

	protected JSONObject doInBackground(String... params) {
		JSONObject result = null;
		try {
			if (activity.request == null) {
				activity.request = new HashMap();
			}
			activity.request.clear();
			for (int i = 0; i < params.length; i += 2) {
				if (params[i] == null) {
					break;
				}
				activity.request.put(params[i], params[i + 1]);
			}
			result = Requester.getInstance(context).post(activity.request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((JSONObject) result);
	}

	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			Toast.makeText(activity, ResourceUtil.getString(activity, "KYCSSend_Error"), Toast.LENGTH_LONG).show();
		} else {
			try {
				String cmd = result.getString("cmd");
				if (cmd.equals("connectService")) {
					int code = result.getInt("code");
					if (code == 100) {
						activity.setStateDescription(5);
						activity.sessionId = result.getString("sessionId");
						activity.serviceName = URLDecoder.decode(result.getString("serviceName"), "UTF-8");
						activity.diffTime = System.currentTimeMillis() - result.getLong("time");
						activity.setUnReads(result);
						activity.hasHistory();
						activity.online = true;
					} else if (code == 112) {
						Toast.makeText(activity, ResourceUtil.getString(activity, "KYCSService_App_Service_Error"), Toast.LENGTH_LONG).show();
						activity.finish();
					} else if (code == 110) {
						activity.sessionId = result.getString("sessionId");
						activity.setStateDescription(6);
						activity.setUnReads(result);
						activity.hasHistory();
					} else {
						activity.setStateDescription(4);
					}

				} else if (cmd.equals("hasHistory")) {
					int code = result.getInt("code");
					if (code == 100) {
						if (result.getInt("count") > 0) {
							activity.checkMore.setVisibility(View.VISIBLE);
						} else {
							activity.conversitionList.removeHeaderView(activity.checkMore);
						}

						activity.adapter.notifyDataSetChanged();

					}
				} else if (cmd.equals("history")) {
					int code = result.getInt("code");
					if (code == 100) {
						JSONArray logsJson = result.getJSONArray("logs");
						if (logsJson.length() > 0) {
							if (logsJson.length() < activity.size) {
								activity.conversitionList.removeHeaderView(activity.checkMore);
							}
							List dataTmpList = new ArrayList();
							for (int i = logsJson.length() - 1; i >= 0; i--) {
								JSONObject log = (JSONObject) logsJson.opt(i);
								Conversation d = new Conversation();
								d.setId(log.getLong("id"));
								d.setType((short) log.getInt("type"));
								d.setServiceName(URLDecoder.decode(log.getString("serviceName"), "UTF-8"));
								d.setState((short) log.getInt("state"));
								d.setMsg(URLDecoder.decode(log.getString("message"), "UTF-8"));
								d.setRecordTime(log.getInt("recordTime"));
								dataTmpList.add(d);
								if (i == logsJson.length() - 1) {
									activity.lastRecordTime = d.getRecordTime();
								}
							}

							List dataTmpList1 = new ArrayList();
							dataTmpList1.addAll(dataTmpList);
							dataTmpList.clear();
							dataTmpList1.addAll(activity.dataList);
							activity.dataList.clear();
							activity.dataList = null;
							activity.dataList = dataTmpList1;
							activity.showContentList(true);
						}
					}
				} else if (cmd.equals("conversation")) {
					int code = result.getInt("code");
					if (code != 100) {
						Toast.makeText(activity, ResourceUtil.getString(activity, "KYCSSend_Msg_Error"), Toast.LENGTH_LONG).show();
					}
				} else if (cmd.equals("error")) {
					Toast.makeText(activity, ResourceUtil.getString(activity, "KYCSSend_Error"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
