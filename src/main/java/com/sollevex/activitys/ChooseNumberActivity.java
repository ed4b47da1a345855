package com.sollevex.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevex.common.domain.ContactsFiltration;
import com.sollevex.contacts.GetNameList;
import com.sollevex.main.R;
import com.sollevex.view.ListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets the user tick numbers from GetNameList.mapName and returns the chosen numbers. mChosenCount
 * must always equal the number of items whose isChoose is true, so every flag change moves it by
 * one.
 */
public class ChooseNumberActivity extends BaseActivity {

	private ListView mLvPhone;
	private ArrayList<ContactsFiltration> mContactsFiltrations;
	private ImageButton mBtnBack;
	private Button mBtnTitle;
	private TextView mTvTitle;
	private Button mBtnCanle;
	private Button mBtnOK;
	private LinearLayout mLlFiltration;
	private LinearLayout mLlChoose;
	private int mChosenCount = 0; //选择个数


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built after super.onCreate, because findViews runs there and refresh needs both the
		// views and this list.
		mContactsFiltrations = new ArrayList<>();
		try {
			// The map key is the phone number and the value is the name. List order follows the
			// map's iteration order.
			for(Map.Entry<String, String> item : GetNameList.mapName.entrySet()){
				ContactsFiltration filtration = new ContactsFiltration();
				filtration.setName(item.getValue());
				filtration.setPhoneNumber(item.getKey());
				mContactsFiltrations.add(filtration);
			}

			// Any exception is caught and dropped, and the list keeps the entries added before it.
			// onResume calls refresh again anyway.
			refresh();
		}catch (Exception e){}

	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// BaseActivity handles result codes 0 and 1 first. RESULT_OK is -1, so a picked contact
		// triggers neither.
		super.onActivityResult(reqCode, resultCode, data);
		
		String name = null;
		ContactsFiltration filtration = new ContactsFiltration();

		switch (reqCode) {
		case (0):
			if (resultCode == Activity.RESULT_OK) {
				Cursor c = managedQuery(data.getData(), null, null, null,null);
				if (c.moveToFirst()) {
					name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
					// Only the exact text "1" (any case) counts as having a number.
					boolean booleanHasPhone = Boolean.parseBoolean(hasPhone
							.equalsIgnoreCase("1") ? "true" : "false");
					if (booleanHasPhone) {
						Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
						// Each row overwrites the previous one, so filtration ends up with only
						// the contact's last number.
						while (pCur.moveToNext()) {
							String number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
							filtration.setName(name);
							filtration.setPhoneNumber(number);
						}
						pCur.close();
					}
				}

			}
			break;
		}

		if (name != null) {
			for (ContactsFiltration filtration2 : mContactsFiltrations) {
				if (filtration2.getPhoneNumber().equals(filtration.getPhoneNumber())) {
					break;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	public class PhoneAdapter extends BaseAdapter{
		private ArrayList<ContactsFiltration> mPhones;
		/**
		 * One view is kept per position and convertView is ignored. Each row is inflated once and
		 * reused for that same position until the adapter is replaced.
		 */
		private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public PhoneAdapter(final ArrayList<ContactsFiltration> mCollectPhones, Context mContext){
			mPhones = mCollectPhones;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return mPhones.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; row data is read from mPhones by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v;
			ViewHolder holder;
			if (lmap.get(position) == null) {
				mLayoutInflater = ((Activity)mContext).getLayoutInflater();
				v = mLayoutInflater.inflate(R.layout.talk_specified_item_view, null);
				holder = new ViewHolder();

				holder.mRlPhone = (RelativeLayout) v.findViewById(R.id.rlPhone);
				holder.mLlPhone = (LinearLayout) v.findViewById(R.id.llPhone);
				holder.mTvName = (TextView) v.findViewById(R.id.tvName);
				holder.mTvPhoneNumber = (TextView) v.findViewById(R.id.tvPhoneNumber);
				holder.mCbChoose = (CheckBox) v.findViewById(R.id.cbChoose);

				lmap.put(position, v);
				v.setTag(holder);

			}else{
				v = lmap.get(position);
				holder = (ViewHolder) v.getTag();
			}

			// Rebinds on every call, because a cached view still shows its old checkbox state.
			initView(holder, position);
			addListener(holder, position);

			return v;
		}

		private void addListener(final ViewHolder holder, final int position) {
			holder.mLlPhone.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						holder.mRlPhone.setBackgroundColor(0xffe1e9f0);
						break;

					case MotionEvent.ACTION_UP:
						holder.mRlPhone.setBackgroundColor(0x00000000);
						break;
					case MotionEvent.ACTION_MOVE:
						break;

					default:
						holder.mRlPhone.setBackgroundColor(0x00000000);
						break;
					}

					// Returning false lets the click listener still fire. The highlight is set on
					// down, kept while moving and cleared on every other action.
					return false;
				}
			});
			
			holder.mLlPhone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (holder.mCbChoose.isChecked()) {
						holder.mCbChoose.setChecked(false);
						// The model is updated along with the checkbox, so a rebuilt adapter shows
						// the same state. mPhones is this same list, because refresh passes it in.
						mContactsFiltrations.get(position).setChoose(false);
						mBtnTitle.setText(String.format(mContext.getString(R.string.voice360_phone_number_choose), --mChosenCount));
					}else{
						holder.mCbChoose.setChecked(true);
						mContactsFiltrations.get(position).setChoose(true);
						mBtnTitle.setText(String.format(mContext.getString(R.string.voice360_phone_number_choose), ++mChosenCount));
					}
					
					// Once every item is ticked the button offers deselect-all. An empty list
					// counts as all ticked, since 0 >= 0.
					if (mChosenCount >= mContactsFiltrations.size()) {
						mBtnCanle.setText(getString(R.string.voice360_select_not_all));
					}else{
						mBtnCanle.setText(getString(R.string.selectAll));
					}
				}
			});

		}

		private void initView(final ViewHolder holder, final int position) {
			ContactsFiltration collectPhone = mPhones.get(position);
			holder.mTvName.setText(collectPhone.getName());
			holder.mTvPhoneNumber.setText(collectPhone.getPhoneNumber());
			holder.mCbChoose.setVisibility(View.VISIBLE);
			
			if (collectPhone.isChoose()) {
				holder.mCbChoose.setChecked(true);
			}else {
				holder.mCbChoose.setChecked(false);
			}
		}

		public class ViewHolder{
			private RelativeLayout mRlPhone;
			private LinearLayout mLlPhone;
			private TextView mTvName;
			private TextView mTvPhoneNumber;
			private CheckBox mCbChoose;


		}

	}

	@Override
	protected void findViews() {
		setContentView(R.layout.talk_specifided_number);
		mLvPhone = (ListView) findViewById(R.id.lvPhone);

		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mBtnTitle = (Button) findViewById(R.id.btnTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnCanle = (Button) findViewById(R.id.btnCanle);
		mBtnOK = (Button) findViewById(R.id.btnOK);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		
		mLlFiltration = (LinearLayout) findViewById(R.id.llFiltration);
		mLlChoose = (LinearLayout) findViewById(R.id.llChoose);
		mLlChoose.setVisibility(View.VISIBLE);
		mLlFiltration.setVisibility(View.GONE);

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void refresh() {
		
		mTvTitle.setVisibility(View.GONE);
		mBtnTitle.setVisibility(View.VISIBLE);
		// mChosenCount is not reset here, so the count survives each resume.
		mBtnTitle.setText(String.format(getString(R.string.voice360_phone_number_choose), mChosenCount));
		if (mChosenCount >= mContactsFiltrations.size()) {
			mBtnCanle.setText(getString(R.string.voice360_select_not_all));
		}else {
			mBtnCanle.setText(getString(R.string.selectAll));
		}
		
		// A new adapter drops the cached row views, so every row rebinds to the current flags.
		PhoneAdapter adapter = new PhoneAdapter(mContactsFiltrations, this);
		mLvPhone.setAdapter(adapter);
		

	}

	@Override
	protected void addListeners() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		
		mBtnCanle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only items whose flag actually changes adjust mChosenCount. Example: 5 items with 2
				// ticked; select-all ticks 3 more and mChosenCount goes from 2 to 5.
				if (mChosenCount >= mContactsFiltrations.size()) {
					for (ContactsFiltration item : mContactsFiltrations) {
						if (item.isChoose()) {
							item.setChoose(false);
							mChosenCount--;
						}
					}
				}else {
					for (ContactsFiltration item : mContactsFiltrations) {
						if (!item.isChoose()) {
							item.setChoose(true);
							mChosenCount++;
						}
					}
				}
				
				refresh(); }
		});
		
		mBtnTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mContactsFiltrations == null) {

					return;
				}
				// The single popup entry mirrors mBtnCanle's label and runs the same toggle.
				String textName = getString(R.string.selectAll);

				if (mChosenCount >= mContactsFiltrations.size()) {
					textName = getString(R.string.voice360_select_not_all);
				}

				final ListPopupWindow popupManager = new ListPopupWindow(ChooseNumberActivity.this, 120, WindowManager.LayoutParams.WRAP_CONTENT, new String[] { textName });
				popupManager.addListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (mChosenCount >= mContactsFiltrations.size()) {
							for (ContactsFiltration item : mContactsFiltrations) {
								if (item.isChoose()) {
									item.setChoose(false);
									mChosenCount--;
								}
							}
						}else {
							for (ContactsFiltration item : mContactsFiltrations) {
								if (!item.isChoose()) {
									item.setChoose(true);
									mChosenCount++;
								}
							}
						}
						
						popupManager.dismiss();
						refresh();
					}
				});


				popupManager.showAsDropDown(v);
			}
		});
		
		mBtnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> numbers = new ArrayList<>();
				for(ContactsFiltration item : mContactsFiltrations){
					if (item.isChoose()) {
						numbers.add(item.getPhoneNumber());
					}
				}
				
				Intent intent = new Intent(ChooseNumberActivity.this, TalkrecSpecifiedNumberActivity.class);
				// Only phone numbers are returned, in list order; names are dropped.
				intent.putStringArrayListExtra("mContactsFiltrations", numbers);
				// The class set on the intent does not route the result. Whoever called
				// startActivityForResult receives it as data with result code 2.
				setResult(2, intent);
				finish();
			}
		});

	}

}
