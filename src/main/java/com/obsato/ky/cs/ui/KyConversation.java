/*
 * Runs a customer chat screen against a remote service. onStart reads keys from the launching
 * intent, registers a receiver for six broadcast actions, starts a BindThread and sends a connect
 * request. Each request goes through ReuestTask, which fills the shared request map from key/value
 * pairs, posts it with Requester off the UI thread, and then dispatches on the reply's cmd field
 * to update state, session fields and dataList. Answers arriving by broadcast are appended to
 * dataList, while history and unread batches are put in front of it. setStateDescription switches
 * the status views and the online flag, which gates sending, history reading and the back-button
 * dialog.
 */
package com.obsato.ky.cs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsato.ky.cs.net.BindThread;
import com.obsato.ky.cs.net.Requester;
import com.obsato.ky.cs.ui.adapter.ItemAdapter;
import com.obsato.ky.cs.ui.entity.Conversation;
import com.obsato.ky.cs.util.DES;
import com.obsato.ky.cs.util.LogUtil;
import com.obsato.ky.cs.util.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KyConversation extends Activity {

	/**
	 * Broadcast actions handled by resultReceiver. onStart registers all six with the permission
	 * below, so only a sender holding that permission can deliver them.
	 */
	public static final String CUSTOMER_EXIT = "com.obsato.ky.cs.customer.exit";

	public static final String SERVICE_EXIT = "com.obsato.ky.cs.service.exit";

	public static final String SERVICE_LOGIN = "com.obsato.ky.cs.service.login";

	/**
	 * Carries a DES-encrypted reply in the response extra, which is shown as a received message.
	 */
	public static final String ANSWER = "com.obsato.ky.cs.answer";

	/**
	 * Both this action and the one below only clear the bind flag on the current BindThread.
	 */
	public static final String BIND_TIMEOUT = "com.obsato.ky.cs.bind.timeout";

	public static final String BIND_RETURN = "com.obsato.ky.cs.bind.return";

	// Added to the package name: the signature permission that senders and receivers of these hold.
	public static final String PERMISSION = ".permission.KY_CS";

	/**
	 * Set by states 5 and 6 and by a connect reply with code 100, and cleared by every other
	 * state. It gates send(), the history button and the confirmation dialog on back.
	 */
	boolean online = false;

	private LinearLayout topImgBack;

	private TextView topTitle;

	private TextView serviceStateDescription;

	private TextView serviceStateContent;

	private TextView serviceStateNote;

	private ImageView serviceStateImg;

	ListView conversitionList;

	EditText editText;

	Button btnSend;

	LinearLayout checkMore;

	private ImageButton btnCheckMore;

	/**
	 * Backs the adapter. Merging history or unreads replaces this list object, so showContentList
	 * must hand the current one to the adapter.
	 */
	List dataList;

	/**
	 * Record time of the oldest known message, sent as the cursor for hasHistory and history. 0
	 * means no message yet, so setContent sets it only for the first message.
	 */
	int lastRecordTime;
	/**
	 * Page size for history requests. A reply with fewer logs than this removes the check-more
	 * header.
	 */
	int size = 5;

	ItemAdapter adapter;

	BindThread bindThread;

	/**
	 * Reused for every post: ReuestTask clears and refills it before each request.
	 */
	Map request;

	private AlertDialog.Builder builder;

	private AlertDialog alert;

	private String appkey;

	private String servicekey;

	String sessionId;

	/**
	 * Local clock minus server time in milliseconds, taken from the connect reply. For example,
	 * local 1,000,500 and server 1,000,000 give 500, so a send at local 1,002,500 ms is stamped
	 * 1002 seconds.
	 */
	long diffTime;

	private String customerName;
	private String clientInfo;
	String serviceName;

	/**
	 * Edit-text height captured on the first text change. After each send the button is set back
	 * to it, undoing the growth the text watcher applied.
	 */
	int btnHeight = 0;

	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The extra is parsed before the action is checked, so a broadcast whose response
				// does not parse is dropped by the catch, whatever its action.
				JSONObject json = new JSONObject(intent.getStringExtra("response"));
				if (intent.getAction().equals(ANSWER)) {
					Conversation d = new Conversation();
					// Type 2 with state 1 marks a received answer, while send() uses type 1 with
					// state 2 for local messages.
					d.setType((short) 2);
					d.setState((short) 1);
					d.setRecordTime(json.getInt("recordTime"));
					d.setServiceName(serviceName);
					// Decrypted with the customer key held by the Requester instance, the same key
					// send() encrypts with.
					d.setMsg(DES.decrypt(json.getString("msg"), Requester.getInstance(KyConversation.this).getCustomerKey()));
					setContent(d);
				} else if (intent.getAction().equals(SERVICE_EXIT)) {
					setStateDescription(6);
				} else if (intent.getAction().equals(SERVICE_LOGIN)) {
					login();
				} else if (intent.getAction().equals(BIND_TIMEOUT)) {
					bindThread.setBind(false);
				} else if (intent.getAction().equals(BIND_RETURN)) {
					bindThread.setBind(false);
				} else if (intent.getAction().equals(CUSTOMER_EXIT)) {
					setStateDescription(7);
					exit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Cases 1 to 4 and 7 clear online and show only the description text. Cases 5 and 6 set online
	 * and show content, note and image, with the online or offline icon and title. Cases 2, 4 and
	 * 7 load HTML text and then call reloadStateDescription so its links act. Any other value
	 * changes nothing.
	 */
	final void setStateDescription(int condition) {
		switch (condition) {
		case 1:
			online = false;
			serviceStateDescription.setVisibility(View.VISIBLE);
			serviceStateContent.setVisibility(View.GONE);
			serviceStateNote.setVisibility(View.GONE);
			serviceStateImg.setVisibility(View.GONE);
			serviceStateDescription.setText(ResourceUtil.getString(KyConversation.this, "KYCSService_State_Desc_Process"));
			break;
		case 2:
			online = false;
			serviceStateDescription.setVisibility(View.VISIBLE);
			serviceStateContent.setVisibility(View.GONE);
			serviceStateNote.setVisibility(View.GONE);
			serviceStateImg.setVisibility(View.GONE);
			serviceStateDescription.setText(Html.fromHtml(getString(ResourceUtil.getString(KyConversation.this, "KYCSService_State_Desc_Server_Error"))));
			reloadStateDescription();
			break;
		case 3:
			online = false;
			serviceStateDescription.setVisibility(View.VISIBLE);
			serviceStateContent.setVisibility(View.GONE);
			serviceStateNote.setVisibility(View.GONE);
			serviceStateImg.setVisibility(View.GONE);
			serviceStateDescription.setText(ResourceUtil.getString(KyConversation.this, "KYCSService_State_Desc_Process_Service"));
			break;
		case 4:
			online = false;
			serviceStateDescription.setVisibility(View.VISIBLE);
			serviceStateContent.setVisibility(View.GONE);
			serviceStateNote.setVisibility(View.GONE);
			serviceStateImg.setVisibility(View.GONE);
			serviceStateDescription
					.setText(Html.fromHtml(getString(ResourceUtil.getString(KyConversation.this, "KYCSService_State_Desc_Service_Error"))));
			reloadStateDescription();
			break;
		case 5:
			online = true;
			serviceStateDescription.setVisibility(View.GONE);
			serviceStateContent.setVisibility(View.VISIBLE);
			serviceStateNote.setVisibility(View.VISIBLE);
			serviceStateImg.setVisibility(View.VISIBLE);
			serviceStateImg.setImageResource(ResourceUtil.getDrawable(KyConversation.this, "ky_cs_ioc_online"));
			topTitle.setText(ResourceUtil.getString(KyConversation.this, "KYCSTitle_Online_Service"));
			break;
		case 6:
			online = true;
			serviceStateDescription.setVisibility(View.GONE);
			serviceStateContent.setVisibility(View.VISIBLE);
			serviceStateNote.setVisibility(View.VISIBLE);
			serviceStateImg.setVisibility(View.VISIBLE);
			serviceStateImg.setImageResource(ResourceUtil.getDrawable(KyConversation.this, "ky_cs_ioc_offline"));
			topTitle.setText(ResourceUtil.getString(KyConversation.this, "KYCSTitle_Leave_Message"));
			break;

		case 7:
			online = false;
			serviceStateDescription.setVisibility(View.VISIBLE);
			serviceStateContent.setVisibility(View.GONE);
			serviceStateNote.setVisibility(View.GONE);
			serviceStateImg.setVisibility(View.GONE);
			serviceStateDescription.setText(Html.fromHtml(getString(ResourceUtil.getString(KyConversation.this, "KYCSService_State_Desc_Time_Out"))));
			reloadStateDescription();
			break;
		default:
			break;
		}

	}

	/**
	 * Replaces each URLSpan of the HTML text with a MyUrlSpan over the same range, so a tapped
	 * link calls back into this activity instead of opening a URL. LinkMovementMethod is what
	 * routes taps to the spans. clearSpans also drops any non-link styling. Text that is not
	 * Spannable is left as it is.
	 */
	private void reloadStateDescription() {
		serviceStateDescription.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence current = serviceStateDescription.getText();
		if (current instanceof Spannable) {
			int end = current.length();
			Spannable sp = (Spannable) serviceStateDescription.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(current);
			style.clearSpans();
			for (URLSpan span : urls) {
				MyUrlSpan myURLSpan = new MyUrlSpan(KyConversation.this, span.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(span), sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			serviceStateDescription.setText(style);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Bundle b = this.getIntent().getExtras();
		// Without extras there are no keys to connect with, so the screen closes before
		// registering anything.
		if (b == null) {
			LogUtil.client('e', "bundle is null");
			this.finish();
			return;
		}
		appkey = b.getString("appkey");
		// An empty or null key is only logged; the connect request is still sent with it.
		if (appkey == null || appkey.equals("")) {
			LogUtil.client('e', "appkey is null");
		}
		servicekey = b.getString("servicekey");
		if (servicekey == null || servicekey.equals("")) {
			LogUtil.client('e', "servicekey is null");
		}
		customerName = b.getString("customerName");
		clientInfo = b.getString("clientInfo");
		IntentFilter filter = new IntentFilter();
		filter.addAction(ANSWER);
		filter.addAction(SERVICE_EXIT);
		filter.addAction(SERVICE_LOGIN);
		filter.addAction(BIND_TIMEOUT);
		filter.addAction(BIND_RETURN);
		filter.addAction(CUSTOMER_EXIT);
		// Registered here and unregistered in onStop, so the pair repeats on every start and stop
		// cycle.
		registerReceiver(resultReceiver, filter, getPackageName() + PERMISSION, null);
		// Each start begins with an empty list, which showContentList gives to the adapter.
		dataList = new ArrayList();
		showContentList(false);

		// bind() shows state 1, and login() at once replaces it with state 3.
		bind();

		login();
	}

	@Override
	protected void onStop() {
		try {
			unregisterReceiver(resultReceiver);
			// exit() stops the bind thread and posts customerExit, so leaving the screen ends the
			// session. A later onStart binds and logs in again.
			exit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayout(KyConversation.this, "ky_cs_conversation"));

		topImgBack = (LinearLayout) findViewById(ResourceUtil.getId(KyConversation.this, "ky_cs_top_img_back"));
		topImgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirmation is asked only while online; otherwise the screen closes at once.
				if (online) {
					exitAlert();
				} else {
					finish();
				}
			}
		});
		topTitle = (TextView) findViewById(ResourceUtil.getId(KyConversation.this, "ky_cs_top_title"));
		serviceStateDescription = (TextView) findViewById(ResourceUtil.getId(KyConversation.this, "ky_cs_service_state_description"));
		serviceStateContent = (TextView) findViewById(ResourceUtil.getId(KyConversation.this, "ky_cs_service_state_content"));
		serviceStateImg = (ImageView) findViewById(ResourceUtil.getId(KyConversation.this, "ky_cs_service_state_img"));
		serviceStateNote = (TextView) findViewById(ResourceUtil.getId(KyConversation.this, "ky_cs_service_state_note"));

		LayoutInflater mInflater = LayoutInflater.from(KyConversation.this);
		// Header for loading older messages. Replies to hasHistory and history show it or remove
		// it.
		checkMore = (LinearLayout) mInflater.inflate(ResourceUtil.getLayout(KyConversation.this, "ky_cs_check_more"), null);
		btnCheckMore = (ImageButton) checkMore.findViewById(ResourceUtil.getId(KyConversation.this, "ky_cs_btn_check_more"));
		btnCheckMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (online) {
					readHistory();
				} else {
					Toast.makeText(KyConversation.this, ResourceUtil.getString(KyConversation.this, "KYCSOpt_Connect_Error"), Toast.LENGTH_SHORT).show();
				}
			}
		});

		conversitionList = (ListView) findViewById(ResourceUtil.getId(KyConversation.this, "ky_cs_conversition_list"));
		conversitionList.addHeaderView(checkMore);
		editText = (EditText) findViewById(ResourceUtil.getId(KyConversation.this, "ky_cs_edit_text"));
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The first height seen is stored as the baseline the send button returns to.
				if (btnHeight == 0) {
					btnHeight = editText.getHeight();
				}
				// The send button grows to match the edit text as it wraps onto more lines. It
				// never shrinks here.
				if (btnSend.getHeight() < editText.getHeight()) {
					btnSend.setHeight(editText.getHeight());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		btnSend = (Button) findViewById(ResourceUtil.getId(KyConversation.this, "ky_cs_btn_send"));
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
				btnSend.setHeight(btnHeight);
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While online, super is skipped, so the default back handling does not finish the
		// activity; the dialog decides.
		if (KeyEvent.KEYCODE_BACK == keyCode && online) {
			exitAlert();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builder and dialog are made once and reused. Confirming finishes the activity, and its
	 * onStop then sends the exit command. Cancel only dismisses.
	 */
	final void exitAlert() {
		if (builder == null) {
			builder = new AlertDialog.Builder(this);
			builder.setMessage(ResourceUtil.getString(KyConversation.this, "KYCSExit_Alert_Message")).setCancelable(false)
					.setPositiveButton(ResourceUtil.getString(KyConversation.this, "KYCSSubmit_Txt"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					}).setNegativeButton(ResourceUtil.getString(KyConversation.this, "KYCSCancel_Txt"), null);
		}
		if (alert == null) {
			alert = builder.create();
		}
		alert.show();
	}

	/**
	 * The first call creates and attaches the adapter, and later calls pass the current dataList
	 * and notify. The scroll goes through ListViewTask to a later main-thread callback: true
	 * scrolls to the top, where older items were put, and false to the bottom.
	 */
	final void showContentList(boolean isRefresh) {
		if (adapter == null) {
			adapter = new ItemAdapter(KyConversation.this, dataList);
			conversitionList.setAdapter(adapter);
		} else {
			adapter.setList(dataList);
			adapter.notifyDataSetChanged();
		}
		try {
			ListViewTask task = new ListViewTask(KyConversation.this);
			task.execute(new Boolean[] { Boolean.valueOf(isRefresh) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends at the end and scrolls to the bottom.
	 */
	final void setContent(Conversation d) {
		if (lastRecordTime == 0) {
			lastRecordTime = d.getRecordTime();
		}
		dataList.add(d);
		showContentList(false);
	}

	final void exit() {
		// Stops the bind thread before posting customerExit. The post and the Requester shutdown
		// run even when no session was opened.
		if (bindThread != null) {
			bindThread.shutdown();
		}
		if (request == null) {
			request = new HashMap();
		}
		request.clear();
		request.put("cmd", "customerExit");
		// 网络请求不能在 UI 线程执行: 在后台线程发送(用副本, 请求表与其他任务共用), 发送后再关闭连接
		final Map exitRequest = new HashMap(request);
		new Thread() {
			public void run() {
				Requester.getInstance(KyConversation.this).post(exitRequest);
				Requester.getInstance(KyConversation.this).shutdown();
			}
		}.start();

	}

	final void login() {
		// Shows state 3, then sends connectService. A null customerName or clientInfo is sent as
		// an empty string.
		setStateDescription(3);
		try {
			new ReuestTask(KyConversation.this, KyConversation.this).execute(new String[] { "cmd", "connectService", "appkey", appkey, "servicekey", servicekey, "customerName",
					customerName == null ? "" : customerName, "clientInfo", clientInfo == null ? "" : clientInfo });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks whether messages older than lastRecordTime exist. With no message yet, the cursor sent
	 * is 0.
	 */
	final void hasHistory() {
		try {
			new ReuestTask(KyConversation.this, KyConversation.this).execute(new String[] { "cmd", "hasHistory", "servicekey", servicekey, "recordTime",
					String.valueOf(lastRecordTime) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void bind() {
		// Shows state 1. Any previous thread is shut down before it is replaced.
		setStateDescription(1);
		if (bindThread != null) {
			bindThread.shutdown();
		}
		bindThread = new BindThread(KyConversation.this);
		bindThread.start();
	}

	/**
	 * Requests up to size (5) messages recorded before lastRecordTime.
	 */
	final void readHistory() {
		try {
			new ReuestTask(KyConversation.this, KyConversation.this).execute(new String[] { "cmd", "history", "servicekey", servicekey, "size", String.valueOf(size),
					"recordTime", String.valueOf(lastRecordTime) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds items in array order and takes lastRecordTime from the first entry, so the server's
	 * first entry becomes the cursor. The batch goes in front of the existing items and the list
	 * scrolls to the top. An empty array changes nothing. Names and messages are URL-decoded as
	 * UTF-8, unlike broadcast answers, which are DES-decrypted.
	 */
	final void setUnReads(JSONObject json) throws UnsupportedEncodingException, JSONException {
		JSONArray logsJson = json.getJSONArray("unreads");
		if (logsJson.length() > 0) {
			List received = new ArrayList();
			for (int i = 0; i < logsJson.length(); i++) {
				JSONObject log = (JSONObject) logsJson.opt(i);
				Conversation d = new Conversation();
				d.setId(log.getLong("id"));
				d.setType((short) log.getInt("type"));
				d.setServiceName(URLDecoder.decode(log.getString("serviceName"), "UTF-8"));
				d.setState((short) log.getInt("state"));
				d.setMsg(URLDecoder.decode(log.getString("message"), "UTF-8"));
				d.setRecordTime(log.getInt("recordTime"));
				received.add(d);
				if (i == 0) {
					lastRecordTime = d.getRecordTime();
				}
			}

			List merged = new ArrayList();
			merged.addAll(received);
			received.clear();
			merged.addAll(dataList);
			dataList.clear();
			dataList = null;
			dataList = merged;
			showContentList(true);
		}
	}

	final void send() {
		try {
			// Offline sends are refused with a toast before the input is read.
			if (!online) {
				Toast.makeText(this, ResourceUtil.getString(KyConversation.this, "KYCSOpt_Connect_Error"), Toast.LENGTH_SHORT).show();
				return;
			}
			String msg = editText.getText().toString();
			// Blank or whitespace-only input is not sent, and focus returns to the field.
			if (msg == null || msg.trim().equals("")) {
				Toast.makeText(this, ResourceUtil.getString(KyConversation.this, "KYCSSay_Is_Null"), Toast.LENGTH_SHORT).show();
				editText.setFocusable(true);
				editText.requestFocus();
			} else {
				// The request carries the trimmed text encrypted with the customer key. The plain
				// text is shown locally at once, before any reply.
				new ReuestTask(KyConversation.this, KyConversation.this).execute(new String[] { "cmd", "conversation", "sessionId", sessionId, "msg",
						DES.encrypt(msg.trim(), Requester.getInstance(KyConversation.this).getCustomerKey()) });
				Conversation d = new Conversation();
				d.setType((short) 1);
				d.setState((short) 2);
				// Server-relative seconds: local milliseconds minus diffTime, divided by 1000.
				d.setRecordTime((int) ((System.currentTimeMillis() - diffTime) / 1000));
				d.setServiceName(serviceName);
				d.setMsg(msg.trim());
				setContent(d);
				editText.setText("");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does no background work. It only carries the flag to onPostExecute on the main thread; a
	 * null flag counts as a refresh.
	 */
	static class ListViewTask extends AsyncTask<Boolean, Void, Boolean> {

		final KyConversation activity;

		ListViewTask(KyConversation activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			return params[0];
		}

		@Override
		protected void onPostExecute(Boolean isRefresh) {
			if (isRefresh == null || isRefresh) {
				activity.conversitionList.setSelection(0);
			} else {
				// With the header at position 0, the adapter count equals the position of the last
				// message. For example, 3 messages sit at positions 1 to 3 and the count is 3.
				activity.conversitionList.setSelection(activity.adapter.getCount());
			}

		}

	}

	/**
	 * The link target is used as a command, not opened: connect_server rebinds, connect_service
	 * logs in again and connect_time_out does both. Other targets do nothing.
	 */
	static class MyUrlSpan extends ClickableSpan {

		final KyConversation activity;
		private String url;

		public MyUrlSpan(KyConversation activity, String url) {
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

	/**
	 * Takes alternating key and value strings, and a null key ends the list. The post runs on a
	 * background thread. onPostExecute then dispatches on the reply's cmd on the UI thread.
	 */
	static class ReuestTask extends AsyncTask<String, Void, JSONObject> {

		final KyConversation activity;

		private Context context;

		public ReuestTask(KyConversation activity, Context context) {
			super();
			this.activity = activity;
			this.context = context;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				if (activity.request == null) {
					activity.request = new HashMap();
				}
				activity.request.clear();
				// For example, {"cmd","hasHistory","servicekey",k,"recordTime","0"} gives three
				// entries. An odd-length array throws at its last key, and the catch leaves the
				// result null.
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
		protected void onPostExecute(JSONObject result) {
			// Null means the post returned nothing or threw, and it is shown as a send error.
			if (result == null) {
				Toast.makeText(activity, ResourceUtil.getString(activity, "KYCSSend_Error"), Toast.LENGTH_LONG).show();
			} else {
				try {
					String cmd = result.getString("cmd");
					if (cmd.equals("connectService")) {
						int code = result.getInt("code");
						// Code 100 goes online, stores session, service name and clock offset,
						// puts unreads in front, then asks about history.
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
							// Code 110 stores the session and shows state 6, which sets online,
							// but keeps serviceName and diffTime from before.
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
							// A positive count reveals the header. Zero removes it for the rest of
							// this activity, since only onCreate adds it.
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
								// A page shorter than size means no older messages remain, so the
								// header is removed.
								if (logsJson.length() < activity.size) {
									activity.conversitionList.removeHeaderView(activity.checkMore);
								}
								List received = new ArrayList();
								// Reads from the last index to the first, reversing the server
								// order. For logs [a,b,c], received is [c,b,a] and lastRecordTime
								// comes from c, which leads the merged list.
								for (int i = logsJson.length() - 1; i >= 0; i--) {
									JSONObject log = (JSONObject) logsJson.opt(i);
									Conversation d = new Conversation();
									d.setId(log.getLong("id"));
									d.setType((short) log.getInt("type"));
									d.setServiceName(URLDecoder.decode(log.getString("serviceName"), "UTF-8"));
									d.setState((short) log.getInt("state"));
									d.setMsg(URLDecoder.decode(log.getString("message"), "UTF-8"));
									d.setRecordTime(log.getInt("recordTime"));
									received.add(d);
									if (i == logsJson.length() - 1) {
										activity.lastRecordTime = d.getRecordTime();
									}
								}

								List merged = new ArrayList();
								merged.addAll(received);
								received.clear();
								merged.addAll(activity.dataList);
								activity.dataList.clear();
								activity.dataList = null;
								activity.dataList = merged;
								activity.showContentList(true);
							}
						}
					} else if (cmd.equals("conversation")) {
						int code = result.getInt("code");
						// A failure code only shows a toast. The message already shown by send()
						// stays in the list.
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
}
