/*
 * Shows the stored blacklist of phone numbers and lets the user add numbers picked in another
 * screen or delete chosen rows in a selection mode. Rows are loaded from the blacklist DAO once in
 * onCreate, and they change only through mHandler. Background threads do the DAO writes and post a
 * message: 0 after deletes, 1 with the newly stored rows after adds. The activity, its header
 * buttons and the adapter's row listeners share mIsChoose, mChosenCount and mBlacklist. refresh()
 * rebuilds the header and the adapter from that shared state.
 */
package com.sollevex.activitys.blacklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.common.dao.imp.BlacklistDao;
import com.sollevex.common.dao.interf.IBlacklistDao;
import com.sollevex.common.domain.Blacklist;
import com.sollevex.contacts.GetNameList;
import com.sollevex.main.R;
import com.sollevex.view.DeletePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlacklistActivity extends BaseActivity {

	/**
	 * Progress popup for a background add or delete job; a new one is created per job and
	 * dismissed by mHandler when the job's message arrives.
	 */
	private DeletePopupWindow mDeletePopupWindow;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so these
	 * cases run on the main thread and may touch views and mBlacklist.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After a delete, the rows are reloaded from the DAO and selection mode is cleared
			// only if still in selection mode; otherwise only the popup is closed.
			case 0:
				if (mIsChoose) {
					mIsChoose = false;
					mChosenCount = 0;
					mBlacklist = mIBlacklistDao.selectAll();
					refresh();
				}
				mDeletePopupWindow.dismiss();
				break;
			case 1:
				// The worker thread hands over the new rows; they join mBlacklist here, on the
				// main thread, before the views are rebuilt.
				mBlacklist.addAll((List<Blacklist>) msg.obj);
				refresh();
				mDeletePopupWindow.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private Button mBtnTitle;
	private ImageButton mBtnBack;
	private Button mBtnAdd;
	private Button mBtnDelete;
	private ImageButton mBtnDeleteMore;
	/**
	 * Selection-mode flag read by refresh(), initView() and every row and header listener.
	 */
	private boolean mIsChoose;
	/**
	 * The same list object is handed to each PhoneAdapter, so flag changes made through mBlacklist
	 * show up in the adapter.
	 */
	private List<Blacklist> mBlacklist;
	private IBlacklistDao mIBlacklistDao;
	/**
	 * Number of rows whose chosen flag is set; compared with mBlacklist.size() to choose between
	 * the select-all and select-none labels.
	 */
	private int mChosenCount = 0;
	private Button mIbHeadChoose;
	private TextView mTvTitle;
	private ListView mLvPhone;
	/**
	 * Holds the activity itself; listeners cast it back to BlacklistActivity to call refresh().
	 */
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		mIBlacklistDao = new BlacklistDao(this);
		// This is the only direct load; later reloads happen in mHandler case 0.
		mBlacklist = mIBlacklistDao.selectAll();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Request code 0 matches the startActivityForResult call on the add button; only result
		// code 2 is read as carrying picked numbers.
		if (requestCode == 0 && resultCode == 2) {
			mDeletePopupWindow = new DeletePopupWindow(mContext);
			mDeletePopupWindow.show(findViewById(R.id.llBlacklistIndex),getString(R.string.waiting));
			new Thread(new Runnable() {
				public void run() {
					List<String> mContactsFiltrations = data.getStringArrayListExtra("mContactsFiltrations");
					List<Blacklist> added = new ArrayList<Blacklist>();
					// Each number is checked against the DAO before insertion, which also drops
					// repeats within the picked list: for ["123","123","456"] with 456 already
					// stored, only one row for 123 is added.
					for (String filtration : mContactsFiltrations) {
						if (!isExist(filtration)) {
							Blacklist blacklist = new Blacklist();
							blacklist.setPhoneNumber(filtration);
							blacklist.setType(0);
							mIBlacklistDao.add(blacklist);
							// Re-reads the stored row instead of keeping the local object, so the
							// list holds what the DAO returns for that number.
							added.add(mIBlacklistDao.selectByPhoneNumber(filtration));
						}
					}
					mHandler.obtainMessage(1, added).sendToTarget();
				};
			}).start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True when the DAO has a row for this exact phone number string.
	 */
	private boolean isExist(String filtration) {
		if (mIBlacklistDao.selectByPhoneNumber(filtration) == null) {
			return false;
		}
		return true;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void findViews() {
		// Must run before refresh(), which touches each of these views.
		setContentView(R.layout.blacklist_phone_number);
		mLvPhone = (ListView) findViewById(R.id.lvPhone);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mBtnTitle = (Button) findViewById(R.id.btnTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnAdd = (Button) findViewById(R.id.btnAdd);
		mBtnDelete = (Button) findViewById(R.id.btnDelete);
		mBtnDeleteMore = (ImageButton) findViewById(R.id.btnDeleteMore);
		mIbHeadChoose = (Button) findViewById(R.id.btnDeleteChoose);
	}

	@Override
	protected void refresh() {
		// Normal mode shows the add button and plain title; selection mode swaps in the delete
		// button, a count title and the select-all toggle.
		if (!mIsChoose) {
			mBtnAdd.setVisibility(View.VISIBLE);
			mBtnDelete.setVisibility(View.GONE);
			mTvTitle.setVisibility(View.VISIBLE);
			mBtnTitle.setVisibility(View.GONE);
			mIbHeadChoose.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the button's space in the header when the list is
			// empty.
			if (mBlacklist.size() < 1) {
				mBtnDeleteMore.setVisibility(View.INVISIBLE);
			} else {
				mBtnDeleteMore.setVisibility(View.VISIBLE);
			}
		} else {
			mBtnAdd.setVisibility(View.GONE);
			mBtnDelete.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.GONE);
			mBtnTitle.setVisibility(View.VISIBLE);
			// The count is formatted into the string resource, so with 3 rows chosen the title
			// shows 3.
			mBtnTitle.setText(String.format(
					getString(R.string.voice360_phone_number_choose), mChosenCount));
			mBtnDeleteMore.setVisibility(View.INVISIBLE);
			mIbHeadChoose.setVisibility(View.VISIBLE);
			// With 4 rows and 4 chosen the toggle offers to deselect all; tapping it then clears
			// every row.
			if (mChosenCount >= mBlacklist.size()) {
				mIbHeadChoose.setText(getString(R.string.voice360_select_not_all));
			} else {
				mIbHeadChoose.setText(getString(R.string.selectAll));
			}
		}
		// A new adapter is built on each refresh, which also drops the old adapter's cached row
		// views.
		PhoneAdapter adapter = new PhoneAdapter(mBlacklist, this);
		mLvPhone.setAdapter(adapter);
	}

	@Override
	protected void addListeners() {
		// In selection mode, back leaves the mode instead of closing the screen.
		mBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsChoose) {
					mIsChoose = false;
					// Clears each chosen row and counts mChosenCount down, leaving it at 0 when
					// selection mode ends.
					for (Blacklist blacklist : mBlacklist) {
						if (blacklist.isChoose()) {
							blacklist.setIsChoose(false);
							mChosenCount--;
						}
					}
					refresh();
				} else {
					finish();
				}
			}
		});
		// Enters selection mode with no row chosen, unlike a long press on a row.
		mBtnDeleteMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsChoose) {
					mIsChoose = true;
					((BlacklistActivity) mContext).refresh();
				}

			}
		});
		mBtnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BlacklistActivity.this,
						BlacklistChooseNumberActivity.class);
				// The result comes back through onActivityResult with request code 0.
				startActivityForResult(intent, 0);
			}
		});
		mBtnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes run off the main thread by row id; message 0 then reloads the list so
				// removed rows disappear.
				mDeletePopupWindow = new DeletePopupWindow(BlacklistActivity.this);
				mDeletePopupWindow.show(findViewById(R.id.llBlacklistIndex), getString(R.string.delete));
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (Blacklist data : mBlacklist) {
							if (data.isChoose()) {
								mIBlacklistDao.delete(data.getId());
							}
						}
						mHandler.sendEmptyMessage(0);
					}
				}).start();
			}
		});
		mIbHeadChoose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only rows whose flag actually changes move mChosenCount, so the count stays in step
				// with the flags.
				if (mChosenCount >= mBlacklist.size()) {
					for (Blacklist blacklist : mBlacklist) {
						if (blacklist.isChoose()) {
							blacklist.setIsChoose(false);
							mChosenCount--;
						}
					}
				} else {
					for (Blacklist blacklist : mBlacklist) {
						if (!blacklist.isChoose()) {
							blacklist.setIsChoose(true);
							mChosenCount++;
						}
					}
				}
				refresh();
			}
		});
	}

	/**
	 * Binds each blacklist row to a view showing the contact name or number and, in selection
	 * mode, a chosen marker.
	 */
	public class PhoneAdapter extends BaseAdapter {

		private List<Blacklist> mPhones;
		private Context mContext;
		private LayoutInflater mLayoutInflater;

		/**
		 * Caches one inflated view per position and ignores convertView, so each position keeps
		 * its own view for this adapter's lifetime.
		 */
		private HashMap<Integer, View> lmap = new HashMap<Integer, View>();

		public PhoneAdapter(List<Blacklist> mPhones, Context mContext) {
			super();
			this.mPhones = mPhones;
			this.mContext = mContext;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder mHolder = null;
			if (lmap.get(position) == null) {
				mLayoutInflater = ((Activity) mContext).getLayoutInflater();
				view = mLayoutInflater.inflate(R.layout.refuse_item_view, null);
				mHolder = new ViewHolder();
				mHolder.mRlPhone = (RelativeLayout) view
						.findViewById(R.id.rlPhone);
				mHolder.mLlPhone = (LinearLayout) view
						.findViewById(R.id.llPhone);
				mHolder.mTvName = (TextView) view.findViewById(R.id.tvName);
				mHolder.mTvPhoneNumber = (TextView) view
						.findViewById(R.id.tvPhoneNumber);
				mHolder.mIbChoose = (ImageButton) view.findViewById(R.id.cbChoose);
				lmap.put(position, view);
				view.setTag(mHolder);
			} else {
				view = lmap.get(position);
				mHolder = (ViewHolder) view.getTag();
			}
			// Binding and listeners are applied on every getView call, so cached views pick up the
			// current flags and fresh listeners.
			initView(mHolder, position);
			addListener(mHolder,position);

			return view;
		}
		
		private void addListener(final ViewHolder mHolder,final int position) {
			// Highlights the row while pressed; returning false leaves the event unconsumed so
			// click and long-click handling still run.
			mHolder.mLlPhone.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mHolder.mRlPhone.setBackgroundColor(0xffe1e9f0);
						break;
					case MotionEvent.ACTION_UP:
						mHolder.mRlPhone.setBackgroundColor(0x00000000);
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture falls through to default and clears the highlight; a
					// move keeps it.
					default:
						mHolder.mRlPhone.setBackgroundColor(0x00000000);
						break;
					}
					return false;
				}
			});
			mHolder.mLlPhone.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Entering selection mode by long press also chooses the pressed row, so the
					// count starts at 1. Returning true marks the long press as handled, so no
					// click follows on release.
					if (!mIsChoose) {
						mIsChoose = true;
						mBlacklist.get(position).setIsChoose(true);
						mChosenCount++;
						((BlacklistActivity)mContext).refresh();
						return true;
					}
					return true;
				}
			});
			// In selection mode a tap toggles one row and updates its marker, the title and the
			// header label in place without a full refresh; outside selection mode a tap does
			// nothing.
			mHolder.mLlPhone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIsChoose) {
						if (mBlacklist.get(position).isChoose()) {
							mHolder.mIbChoose.setBackgroundResource(R.drawable.blacklist_select);
							mBlacklist.get(position).setIsChoose(false);
							mChosenCount--;
							mBtnTitle.setText(String.format(
									mContext.getString(R.string.voice360_phone_number_choose),
									mChosenCount));
						} else {
							mHolder.mIbChoose.setBackgroundResource(R.drawable.blacklist_selected);
							mBlacklist.get(position).setIsChoose(true);
							mChosenCount++;
							mBtnTitle.setText(String.format(
									mContext.getString(R.string.voice360_phone_number_choose),
									mChosenCount));
						}
						// Same label rule as refresh(), re-applied because this path skips
						// refresh().
						if (mChosenCount >= mBlacklist.size()) {
							mIbHeadChoose.setText(getString(R.string.voice360_select_not_all));
						} else {
							mIbHeadChoose.setText(getString(R.string.selectAll));
						}
					}
					
				}
			});
		}

		private void initView(ViewHolder mHolder, int position) {
			Blacklist blacklist = mPhones.get(position);
			String name = GetNameList.getNameByNumber(blacklist.getPhoneNumber());
			// When no contact name is found, or it is empty, the number is shown in both text
			// fields.
			if (name == null || name.equals("")) {
				mHolder.mTvName.setText(blacklist.getPhoneNumber());
			} else {
				mHolder.mTvName.setText(name);
			}
			mHolder.mTvPhoneNumber.setText(blacklist.getPhoneNumber());
			// The marker is shown only in selection mode; INVISIBLE keeps the row layout unchanged
			// between modes.
			if(mIsChoose) {
				mHolder.mIbChoose.setVisibility(View.VISIBLE);
				if (blacklist.isChoose()) {
					mHolder.mIbChoose
							.setBackgroundResource(R.drawable.blacklist_selected);
				} else {
					mHolder.mIbChoose
							.setBackgroundResource(R.drawable.blacklist_select);
				}
			} else {
				mHolder.mIbChoose.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Holds a row's child views; stored as the row view's tag so a cached view can be rebound
		 * without further lookups.
		 */
		public class ViewHolder {
			private LinearLayout mLlPhone;
			private RelativeLayout mRlPhone;
			private TextView mTvName;
			private TextView mTvPhoneNumber;
			private ImageButton mIbChoose;
		}
	}
}
