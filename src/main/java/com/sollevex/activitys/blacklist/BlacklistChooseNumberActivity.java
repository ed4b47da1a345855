/*
 * Shows every entry of GetNameList.mapName, whose keys are phone numbers and values are names, as
 * a checkable list, and returns the checked numbers to the caller when OK is pressed. The
 * selection lives in two places kept in step: the choose flag on each ContactsFiltration and the
 * running total mChosenCount. Row clicks change one flag and the header text in place. The
 * select-all button and the title popup flip every flag and then call refresh, which rebuilds the
 * header and a fresh adapter. refresh needs the views located by findViews, so those must exist
 * before onCreate reaches it.
 */
package com.sollevex.activitys.blacklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.common.domain.ContactsFiltration;
import com.sollevex.contacts.GetNameList;
import com.sollevex.main.R;
import com.sollevex.view.ListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BlacklistChooseNumberActivity extends BaseActivity {
	private ImageButton mBtnDeleteMore, mBtnBack;
	private Button mIbHeadChoose, mBtnTitle, mBtnOK;
	private ListView mLvPhone;
	/**
	 * Number of entries whose choose flag is set; every toggle path adjusts it by exactly the
	 * number of flags it flips.
	 */
	private int mChosenCount = 0;
	private TextView mTvTitle;
	/**
	 * Backing list shared with PhoneAdapter, which receives this same reference, so flag changes
	 * made here show in the rows.
	 */
	private ArrayList<ContactsFiltration> mContactsFiltrations;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContactsFiltrations = new ArrayList<ContactsFiltration>();
		try {
			// Map keys are unique, so each phone number appears once; list order follows the map's
			// iteration order.
			for (Map.Entry<String, String> entry : GetNameList.mapName.entrySet()) {
				ContactsFiltration mContactsFiltration = new ContactsFiltration();
				mContactsFiltration.setName(entry.getValue());
				mContactsFiltration.setPhoneNumber(entry.getKey());
				mContactsFiltrations.add(mContactsFiltration);
			}
			refresh();
		} catch (Exception e) {

		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		ContactsFiltration mContactsFiltration = new ContactsFiltration();
		String contactName = null;
		switch (reqCode) {
		case (0):
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				// For request code 0 with RESULT_OK, the picked contact's URI is read; the first
				// row supplies name, id and the has-phone column.
				Cursor c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					contactName = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
					String hasPhone = c.getString(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
					String id = c.getString(c.getColumnIndex(Contacts._ID));
					// The column holds "1" when a number exists; "1" maps to true, and any other
					// value maps to false.
					boolean hasPhoneNumber = Boolean.parseBoolean(hasPhone.equalsIgnoreCase("1") ? "true" : "false");
					if (hasPhoneNumber) {
						Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null,
								Phone.CONTACT_ID + " = " + id, null, null);
						// Each phone row for the contact overwrites the same object, so with two
						// numbers only the second one is kept.
						while (phones.moveToNext()) {
							String contactNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
							mContactsFiltration.setName(contactName);
							mContactsFiltration.setPhoneNumber(contactNumber);
						}
						phones.close();
					}
				}
			}
			break;
		}
		if (contactName != null) {
			for (ContactsFiltration item : mContactsFiltrations) {
				if (item.getPhoneNumber().equals(mContactsFiltration.getPhoneNumber())) {
					break;
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.blacklist_phone_number);
		mLvPhone = (ListView) findViewById(R.id.lvPhone);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mBtnTitle = (Button) findViewById(R.id.btnTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		// The layout's delete button is reused as the OK button, relabelled below.
		mBtnOK = (Button) findViewById(R.id.btnDelete);
		mBtnDeleteMore = (ImageButton) findViewById(R.id.btnDeleteMore);
		mBtnDeleteMore.setVisibility(View.INVISIBLE);
		mIbHeadChoose = (Button) findViewById(R.id.btnDeleteChoose);
		mBtnOK.setText(getString(R.string.app_ok));
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void refresh() {
		mTvTitle.setVisibility(View.GONE);
		mBtnTitle.setVisibility(View.VISIBLE);
		// The title shows the current count, for example 3 with three rows checked.
		mBtnTitle.setText(String.format(getString(R.string.voice360_phone_number_choose), mChosenCount));
		// mChosenCount counts chosen entries. With an empty list, 0 >= 0 holds, so the header shows
		// the clear-selection label.
		if (mChosenCount >= mContactsFiltrations.size()) {
			mIbHeadChoose.setText(getString(R.string.voice360_select_not_all));
		} else {
			mIbHeadChoose.setText(getString(R.string.selectAll));
		}
		// A new adapter is built on each refresh, which drops the previous adapter's cached row
		// views so every row re-reads its flag.
		PhoneAdapter mPhoneAdapter = new PhoneAdapter(mContactsFiltrations, this);
		mLvPhone.setAdapter(mPhoneAdapter);
	}

	@Override
	protected void addListeners() {
		mBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mIbHeadChoose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only entries whose state actually changes are counted, so mChosenCount stays equal
				// to the number chosen: 5 entries with 2 chosen become 5 after select all, and 0
				// after clearing.
				if (mChosenCount >= mContactsFiltrations.size()) {
					for (ContactsFiltration mContactsFiltration : mContactsFiltrations) {
						if (mContactsFiltration.isChoose()) {
							mContactsFiltration.setChoose(false);
							mChosenCount--;
						}
					}
				} else {
					for (ContactsFiltration mContactsFiltration : mContactsFiltrations) {
						if (!mContactsFiltration.isChoose()) {
							mContactsFiltration.setChoose(true);
							mChosenCount++;
						}
					}
				}
				refresh();
			}
		});

		// The title button opens a one-item popup whose label matches the header toggle; choosing
		// it applies the same select-all or clear logic.
		mBtnTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				// Guards the popup against a list that was never built.
				if (null == mContactsFiltrations) {
					return;
				}
				String allStr = getString(R.string.selectAll);
				if (mChosenCount >= mContactsFiltrations.size()) {
					allStr = getString(R.string.voice360_select_not_all);
				}
				// The popup is 120 wide, and its height wraps its single entry.
				final ListPopupWindow popupManager = new ListPopupWindow(BlacklistChooseNumberActivity.this, 120,
						LayoutParams.WRAP_CONTENT, new String[] { allStr });
				popupManager.addListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						if (mChosenCount >= mContactsFiltrations.size()) {
							for (ContactsFiltration mContactsFiltration : mContactsFiltrations) {
								if (mContactsFiltration.isChoose()) {
									mContactsFiltration.setChoose(false);
									mChosenCount--;
								}
							}
						} else {
							for (ContactsFiltration mContactsFiltration : mContactsFiltrations) {
								if (!mContactsFiltration.isChoose()) {
									mContactsFiltration.setChoose(true);
									mChosenCount++;
								}
							}
						}
						popupManager.dismiss();
						refresh();
					}
				});
				popupManager.showAsDropDown(view);
			}
		});
		mBtnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chosen numbers are collected in list order; an empty list is still returned when
				// nothing is checked.
				ArrayList<String> numberList = new ArrayList<String>();
				for (ContactsFiltration mContactsFiltration : mContactsFiltrations) {
					if (mContactsFiltration.isChoose()) {
						numberList.add(mContactsFiltration.getPhoneNumber());
					}
				}
				Intent data = new Intent(BlacklistChooseNumberActivity.this, BlacklistActivity.class);
				data.putStringArrayListExtra("mContactsFiltrations", numberList);
				// The caller receives result code 2, not RESULT_OK, with the numbers under the
				// extra "mContactsFiltrations".
				setResult(2, data);
				finish();
			}
		});
	}

	/**
	 * Binds each ContactsFiltration to a row showing name, number and a choose icon, and toggles
	 * the entry when the row is tapped.
	 */
	public class PhoneAdapter extends BaseAdapter {
		private ArrayList<ContactsFiltration> mPhones;
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		/**
		 * Caches one inflated row per position for the life of this adapter, so each position is
		 * inflated at most once.
		 */
		private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

		public PhoneAdapter(ArrayList<ContactsFiltration> aPhones, Context aContext) {
			mPhones = aPhones;
			mContext = aContext;
		}

		@Override
		public int getCount() {
			return mPhones.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			private TextView mTvName, mTvPhoneNumber;
			private LinearLayout mLlPhone;
			private RelativeLayout mRlPhone;
			private ImageButton mIbChoose;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			View view;
			// convertView is not used; a cached row is found by position, or a new row is inflated
			// and stored.
			if (viewMap.get(position) == null) {
				mLayoutInflater = ((Activity) mContext).getLayoutInflater();
				View row = mLayoutInflater.inflate(R.layout.refuse_item_view, null);
				final ViewHolder holder = new ViewHolder();
				holder.mRlPhone = (RelativeLayout) row.findViewById(R.id.rlPhone);
				holder.mLlPhone = (LinearLayout) row.findViewById(R.id.llPhone);
				holder.mTvName = (TextView) row.findViewById(R.id.tvName);
				holder.mTvPhoneNumber = (TextView) row.findViewById(R.id.tvPhoneNumber);
				holder.mIbChoose = (ImageButton) row.findViewById(R.id.cbChoose);
				viewMap.put(position, row);
				row.setTag(holder);
				initView(holder, position);
				// Listeners are attached again on every bind. Setting a listener replaces the
				// previous one, so a row never holds two.
				addListener(holder, position);
				view = row;
			} else {
				view = viewMap.get(position);
				final ViewHolder holder = (ViewHolder) view.getTag();
				initView(holder, position);
				addListener(holder, position);
			}

			return view;
		}

		private void addListener(final ViewHolder holder, final int position) {
			holder.mLlPhone.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					// A press tints the row, and lifting or cancelling clears the tint. A move
					// keeps the current colour.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						holder.mRlPhone.setBackgroundColor(0xffe1e9f0);
						break;
					}
					case MotionEvent.ACTION_UP: {
						holder.mRlPhone.setBackgroundColor(Color.TRANSPARENT);
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						break;
					}
					default: {
						holder.mRlPhone.setBackgroundColor(Color.TRANSPARENT);
					}
					}
					// Returning false leaves the event unconsumed, so the click listener below
					// still fires.
					return false;
				}
			});

			holder.mLlPhone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the outer list, which is the same list as mPhones. The row is updated
					// directly instead of through refresh, so the list is not rebuilt.
					if (mContactsFiltrations.get(position).isChoose()) {
						holder.mIbChoose.setBackgroundResource(R.drawable.blacklist_select);
						mContactsFiltrations.get(position).setChoose(false);
						// Pre-decrement formats the new total: with 3 checked, unchecking a row
						// shows 2.
						mBtnTitle.setText(String.format(mContext.getString(R.string.voice360_phone_number_choose), --mChosenCount));
					} else {
						holder.mIbChoose.setBackgroundResource(R.drawable.blacklist_selected);
						mContactsFiltrations.get(position).setChoose(true);
						mBtnTitle.setText(String.format(mContext.getString(R.string.voice360_phone_number_choose), ++mChosenCount));
					}
					// The header toggle is re-evaluated after each tap; checking the last
					// unchecked row switches it to the clear label.
					if (mChosenCount >= mContactsFiltrations.size()) {
						mIbHeadChoose.setText(getString(R.string.voice360_select_not_all));
					} else {
						mIbHeadChoose.setText(getString(R.string.selectAll));
					}
				}
			});
		}

		/**
		 * Copies the entry's text into the row and sets the icon from the choose flag, so a
		 * re-bound row matches the current selection.
		 */
		private void initView(final ViewHolder holder, final int position) {
			ContactsFiltration mPhone = mPhones.get(position);
			holder.mTvName.setText(mPhone.getName());
			holder.mTvPhoneNumber.setText(mPhone.getPhoneNumber());
			holder.mIbChoose.setVisibility(View.VISIBLE);
			if (mPhone.isChoose()) {
				holder.mIbChoose.setBackgroundResource(R.drawable.blacklist_selected);
			} else {
				holder.mIbChoose.setBackgroundResource(R.drawable.blacklist_select);
			}
		}
	}
}
