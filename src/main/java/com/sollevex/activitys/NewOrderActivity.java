/*
 * Shows the user's orders in a list fetched from the server. onCreate reads the open id from the
 * "cfg" preferences, then queries the order-detail endpoint on a background thread and parses the
 * reply into orderList. The result goes to mHandler as a message code, so binding the list, the
 * toasts and finish() all run on the thread that created the handler. The hook methods below are
 * empty, and all setup happens in onCreate.
 */
package com.sollevex.activitys;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevex.main.R;
import com.sollevex.will.util.GetPrepayId;
import com.sollevex.will.util.NewKeyList;
import com.sollevex.will.util.Order;
import com.sollevex.will.util.OrderAdapter;
import com.sollevex.will.util.SaveJson;

import java.util.List;

import org.json.JSONObject;

public class NewOrderActivity extends BaseActivity {
	private String IMEI = "";
	private List<Order> orderList;
	private ListView listview;
	private OrderAdapter orderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_order);
		setWindowStatus();

		TextView title = (TextView) findViewById(R.id.tvTitle);
		ImageView back = (ImageView) findViewById(R.id.btnBack);
		listview = (ListView) findViewById(R.id.listView1);
		orderAdapter = new OrderAdapter(this);
		TextPaint tp = title.getPaint();
		tp.setFakeBoldText(true);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// An empty open id skips the request and goes straight to code 2, which closes the screen.
		SharedPreferences sp = getSharedPreferences("cfg", Activity.MODE_PRIVATE);
		final String open_id = sp.getString(NewKeyList.PREFERENCE_OPEN_ID, "");

		if (!open_id.equals("")) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// This runs off the UI thread. A null reply maps to code 2, and a parsed reply
					// with a null or empty list maps to code 1.
					JSONObject json = GetPrepayId.getPrepayId(NewKeyList.SERVER_URL + "/orderDetail?open_id=" + open_id);
					if (json != null) {
						orderList = SaveJson.saveOrder(json);
						if (orderList != null && orderList.size() > 0) {
							mHandler.sendEmptyMessage(0);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					} else {
						mHandler.sendEmptyMessage(2);
					}
				}
			}).start();
		} else {
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Code 0 binds orderList to the adapter; codes 1 and 2 close the activity, each with its own
	 * toast. The worker sets orderList before it sends code 0.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				orderAdapter.setData(orderList);
				listview.setAdapter(orderAdapter);
			} else if (msg.what == 1) {
				finish();
				Toast.makeText(NewOrderActivity.this, getString(R.string.order_query_0), Toast.LENGTH_LONG).show();
			} else if (msg.what == 2) {
				finish();
				Toast.makeText(NewOrderActivity.this, getString(R.string.order_query_1), Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void findViews() {
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void addListeners() {

	}

	@Override
	protected void refresh() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
