/*
 * Displays the stored list of filtered phone numbers, each a ContactsFiltration loaded through the
 * DAO. The user can add numbers chosen in ChooseNumberActivity or enter a selection mode to pick
 * entries. The activity and its inner PhoneAdapter share three pieces of state: the entry list,
 * the mode flag mIsChoose and the count mChosenCount. Handlers change flags and the count, then
 * call refresh, which switches the title bar between the two modes and builds a new adapter so
 * every row is bound again from the flags. A long press on a row is the only way into selection
 * mode; the back and delete buttons leave it.
 */
package com.sollevex.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevex.common.dao.imp.ContactsFiltrationDao;
import com.sollevex.common.dao.interf.IContactsFiltrationDao;
import com.sollevex.common.domain.ContactsFiltration;
import com.sollevex.contacts.GetNameList;
import com.sollevex.main.R;
import com.sollevex.view.ListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * mChosenCount counts entries whose isChoose() is true. Every handler changes it only when a flag
 * actually flips, so it stays in step with the list. mChosenCount >= size() is read as "all selected".
 */
public class TalkrecSpecifiedNumberActivity extends BaseActivity {
	private ListView mLvPhone;
	private Button mBtnTitle;
	private TextView mTvTitle;
	private ImageButton mBtnBack;
	private Button mBtnAdd;
	private Button mBtnDelete;
	/**
	 * Source of the entries; numbers returned from the picker are written through it rather than
	 * into mContactsFiltrations.
	 */
	private IContactsFiltrationDao mIContactsFiltrationDao;
	/**
	 * Loaded once in onCreate and shared with every PhoneAdapter that refresh builds, so a flag
	 * changed through either side is seen by both.
	 */
	private ArrayList<ContactsFiltration> mContactsFiltrations;
	/**
	 * True while selection mode is on; set only by a long press on a row and cleared by the back
	 * or delete button.
	 */
	private boolean mIsChoose;
	private int mChosenCount = 0;
	private Button mBtnChoose;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// refresh, isExist and the adapter all read mContactsFiltrations, so it has to be loaded
		// before any of them runs.
		mIContactsFiltrationDao = new ContactsFiltrationDao(this);
		mContactsFiltrations = mIContactsFiltrationDao.selectAll();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//获取选择的联系人列表
		if (requestCode == 0 && resultCode == 2) {
			ArrayList<String> phones = data.getStringArrayListExtra("mContactsFiltrations");
			for (String phone : phones) {
				// Numbers already held in mContactsFiltrations are skipped; each new one gets its
				// name looked up from the number and is stored through the DAO.
				if (!isExist(phone)) {
					ContactsFiltration contactsFiltration = new ContactsFiltration();
					String name = GetNameList.getNameByNumber(phone);
					contactsFiltration.setName(name);
					contactsFiltration.setPhoneNumber(phone);
					mIContactsFiltrationDao.add(contactsFiltration);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 判断是否已经存在
	 */
	private boolean isExist(String phone) {
		// Linear scan with exact string equality, so the same number written in a different form
		// counts as new.
		for (ContactsFiltration contactsFiltration : mContactsFiltrations) {
			if (contactsFiltration.getPhoneNumber().equals(phone)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.talk_specifided_number);
		mLvPhone = (ListView)findViewById(R.id.lvPhone);
		mTvTitle = (TextView)findViewById(R.id.tvTitle);
		mBtnTitle = (Button)findViewById(R.id.btnTitle);
		mBtnBack = (ImageButton)findViewById(R.id.btnBack);
		mBtnAdd = (Button)findViewById(R.id.btnAdd);
		mBtnDelete = (Button)findViewById(R.id.btnDelete);
		mBtnBack = (ImageButton)findViewById(R.id.btnBack);
		mBtnChoose = (Button)findViewById(R.id.btnDeleteChoose);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void refresh() {
		// Normal mode shows the add button and plain title; selection mode swaps in the delete
		// button, a tappable title showing the chosen count, and the select-all toggle.
		if (!mIsChoose) {
			mBtnAdd.setVisibility(View.VISIBLE);
			mBtnDelete.setVisibility(View.GONE);
			mTvTitle.setVisibility(View.VISIBLE);
			mBtnTitle.setVisibility(View.GONE);
			mBtnChoose.setVisibility(View.GONE);
		} else {
			mBtnAdd.setVisibility(View.GONE);
			mBtnDelete.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.GONE);
			mBtnTitle.setVisibility(View.VISIBLE);
			mBtnTitle.setText(String.format(getString(R.string.voice360_phone_number_choose), mChosenCount));
			mBtnChoose.setVisibility(View.VISIBLE);
			// The toggle label follows the count. With 3 entries and 3 chosen it offers to
			// unselect all, and with 2 chosen it offers select all. An empty list gives 0 >= 0 and
			// so shows the unselect label.
			if (mChosenCount >= mContactsFiltrations.size()) {
				mBtnChoose.setText(getString(R.string.voice360_select_not_all));
			} else {
				mBtnChoose.setText(getString(R.string.selectAll));
			}
		}
		// A fresh adapter each time drops the cached row views, so checkbox visibility and ticks
		// are read again from the entries' flags.
		PhoneAdapter phoneAdapter = new PhoneAdapter(mContactsFiltrations, this);
		mLvPhone.setAdapter(phoneAdapter);
	}

	@Override
	protected void addListeners() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In selection mode, back leaves the mode and clears every flag instead of closing
				// the screen. Each cleared flag lowers mChosenCount, so it ends at 0.
				if (mIsChoose) {
					mIsChoose = false;
					for (ContactsFiltration contactsFiltration : mContactsFiltrations) {
						if (contactsFiltration.isChoose()) {
							contactsFiltration.setChoose(false);
							mChosenCount--;
						}
					}
					refresh();
				} else {
					finish();
				}
			}
		});
		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TalkrecSpecifiedNumberActivity.this, ChooseNumberActivity.class);
				// Request code 0 ties the picker's result to the branch in onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
		mBtnTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup holds a single item whose label comes from the same all-selected test
				// as the toggle button.
				String text1 = getString(R.string.selectAll);
				if (mChosenCount >= mContactsFiltrations.size()) {
					text1 = getString(R.string.voice360_select_not_all);
				}
				
				// 关于listView中的所有选项，依次填写
				final String[] Content = new String[] { text1 };
				// The popup is 120 wide and as tall as its content, and is shown below the title
				// button.
				final ListPopupWindow popupManager = new ListPopupWindow(TalkrecSpecifiedNumberActivity.this, 120, ViewGroup.LayoutParams.WRAP_CONTENT, Content);
				
				
				// 为listView中的某个选项添加点击事件监听
				popupManager.addListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// If all are selected, clear every flag. Otherwise set the flags still
						// unset, so mChosenCount reaches size() without counting any entry twice.
						if (mChosenCount >= mContactsFiltrations.size()) {
							for (ContactsFiltration contactsFiltration : mContactsFiltrations) {
								if (contactsFiltration.isChoose()) {
									contactsFiltration.setChoose(false);
									mChosenCount--;
								}
							}
						} else {
							for (ContactsFiltration contactsFiltration : mContactsFiltrations) {
								if (!contactsFiltration.isChoose()) {
									contactsFiltration.setChoose(true);
									mChosenCount++;
								}
							}
						}
						popupManager.dismiss();
						refresh();
					}
				});
				
				// 执行该方法使PopupWindow区域显示
				popupManager.showAsDropDown(v);
			}
		});
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion goes through the DAO; then, only in selection mode, the mode is left,
				// the count is set straight to 0 and the screen is redrawn.
				mIContactsFiltrationDao.delete();
				if (mIsChoose) {
					mIsChoose = false;
					mChosenCount = 0;
					refresh();
				}
			}
		});
		mBtnChoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same toggle as the popup item, run directly from the button: with every entry
				// chosen it clears them all, otherwise it sets the rest.
				if (mChosenCount >= mContactsFiltrations.size()) {
					for (ContactsFiltration contactsFiltration : mContactsFiltrations) {
						if (contactsFiltration.isChoose()) {
							contactsFiltration.setChoose(false);
							mChosenCount--;
						}
					}
				} else {
					for (ContactsFiltration contactsFiltration : mContactsFiltrations) {
						if (!contactsFiltration.isChoose()) {
							contactsFiltration.setChoose(true);
							mChosenCount++;
						}
					}
				}
				refresh();
			}
		});
	}
	
	
	/**
	 * Binds one row per entry, showing name and number and, in selection mode, a checkbox; its
	 * handlers update the activity's fields and buttons directly.
	 */
	public class PhoneAdapter extends BaseAdapter {
		/**
		 * Keeps one inflated row view per position, so the ListView's convertView is not reused; a
		 * position's view is built on its first request and handed back on every later one for
		 * this adapter.
		 */
		private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
		private LayoutInflater mLayoutInflater;
		private ArrayList<ContactsFiltration> mPhones;
		private Context mContext;

		public PhoneAdapter(ArrayList<ContactsFiltration> mPhones, Context mContext) {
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
			ViewHolder holder;
			if (lmap.get(position) == null) {
				mLayoutInflater = ((Activity) mContext).getLayoutInflater();
				convertView = mLayoutInflater.inflate(
						R.layout.talk_specified_item_view, null);
				holder = new ViewHolder();
				holder.mRlPhone = (RelativeLayout) convertView.findViewById(R.id.rlPhone);
				holder.mLlPhone = (LinearLayout) convertView.findViewById(R.id.llPhone);
				holder.mTvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.mTvPhoneNumber = (TextView) convertView.findViewById(R.id.tvPhoneNumber);
				holder.mCbChoose = (CheckBox) convertView.findViewById(R.id.cbChoose);
				lmap.put(position, convertView);
				convertView.setTag(holder);
			} else {
				convertView = lmap.get(position);
				holder = (ViewHolder) convertView.getTag();
			}
			// Binding and listeners are applied again on every call, so each row's handlers use
			// the position it is shown for.
			initView(holder, position);
			addListener(holder, position);
			return convertView;
		}

		/**
		 * 设置点击时背景颜色变化
		 */
		private void addListener(final ViewHolder holder, final int position) {
			// Tints the row background while a finger is down and resets it on release or any
			// other action except move. Returning false lets the long-click and click listeners
			// still receive the touch.
			holder.mLlPhone.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							holder.mRlPhone.setBackgroundColor(Color.rgb(225, 233, 240));
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
							holder.mRlPhone.setBackgroundColor(Color.TRANSPARENT);
						default:
							holder.mRlPhone.setBackgroundColor(Color.TRANSPARENT);
							break;
					}
					return false;
				}
			});
			// A long press outside selection mode enters it with this row already selected. Inside
			// selection mode nothing changes. Either way returning true consumes the press, so no
			// click follows on release.
			holder.mLlPhone.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (!mIsChoose) {
						mIsChoose = true;
						// The entry at this position is flagged and counted before refresh, so the
						// redrawn row shows a ticked checkbox and the title counts it.
						mContactsFiltrations.get(position).setChoose(true);
						mChosenCount++;
						((TalkrecSpecifiedNumberActivity)mContext).refresh();
						return true;
					}
					return true;
				}
			});
			holder.mLlPhone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mIsChoose) {
						// The checkbox, the entry's flag and mChosenCount are changed together. The
						// title and select-all label are updated here directly, without rebuilding
						// the adapter.
						if (holder.mCbChoose.isChecked()) {
							holder.mCbChoose.setChecked(false);
							mContactsFiltrations.get(position).setChoose(false);
							// Pre-decrement here and pre-increment below update the field before
							// formatting, so the title shows the new count; for example, unticking
							// one of 3 chosen shows 2.
							mBtnTitle.setText(String.format(mContext.getString(R.string.voice360_phone_number_choose), --mChosenCount));
						} else {
							holder.mCbChoose.setChecked(true);
							mContactsFiltrations.get(position).setChoose(true);
							mBtnTitle.setText(String.format(mContext.getString(R.string.voice360_phone_number_choose), ++mChosenCount));
						}
						// The label test from refresh is repeated here because a plain tap does
						// not call refresh.
						if (mChosenCount >= mContactsFiltrations.size()) {
							mBtnChoose.setText(mContext.getString(R.string.voice360_select_not_all));
						} else {
							mBtnChoose.setText(mContext.getString(R.string.selectAll));
						}
					}
					
				}
			});
		}

		/**
		 * Sets name and number, then shows the checkbox, ticked from the entry's flag, only in
		 * selection mode; INVISIBLE rather than GONE keeps the row layout the same in both modes.
		 */
		private void initView(ViewHolder holder, int position) {
			ContactsFiltration contactsFiltration = mPhones.get(position);
			holder.mTvName.setText(contactsFiltration.getName());
			holder.mTvPhoneNumber.setText(contactsFiltration.getPhoneNumber());
			if (mIsChoose) {
				holder.mCbChoose.setVisibility(View.VISIBLE);
				if (contactsFiltration.isChoose()) {
					holder.mCbChoose.setChecked(true);
				} else {
					holder.mCbChoose.setChecked(false);
				}
			} else {
				holder.mCbChoose.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * Holds a row's views, found once at inflation and kept in the view's tag.
		 */
		public class ViewHolder {
			
			private RelativeLayout mRlPhone;
			private LinearLayout mLlPhone;
			private TextView mTvPhoneNumber;
			private TextView mTvName;
			private CheckBox mCbChoose;
			
		}
	}
}
