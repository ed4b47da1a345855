/*
 * Lists time fields from TimeFieldNoteDao with their weekday flags and on/off state. refresh
 * creates a new DAO and a new adapter each time. Tapping a row flips its open state, resets every
 * note's open state in storage and then writes the tapped note, so at most one note is left open.
 * Add and edit start an editor for a result with REQUEST_CODE, and onActivityResult reads the note
 * back under "TIME_FIELD" and adds or updates it. A long press offers edit or delete.
 */
package com.sollevex.activitys.refuser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.common.dao.imp.TimeFieldNoteDao;
import com.sollevex.common.dao.interf.ITimeFieldNoteDao;
import com.sollevex.common.domain.TimeFieldNote;
import com.sollevex.common.util.TimeUtil;
import com.sollevex.main.R;

import java.util.List;

public class RefuserTimeFieldListActivity extends BaseActivity {
	/**
	 * Request code sent with every editor launch. onActivityResult ignores results with any other
	 * code.
	 */
	public static final int REQUEST_CODE = 65534;
	private ImageButton llAddField;
	private ListView lvTimeField;
	/**
	 * Reassigned on every refresh. The listeners read this field, so they need a refresh to have
	 * run first.
	 */
	private ITimeFieldNoteDao timeFiledDao;
	private ImageButton mBtnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.refuser_addtime);
		llAddField = (ImageButton)findViewById(R.id.llAddField);
		lvTimeField = (ListView)findViewById(R.id.lvTiemField);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		}

	@Override
	protected void refresh() {
		//得到并且显示数据库内容
		timeFiledDao = new TimeFieldNoteDao(this);
		TimeFieldListAdapter adapter = new TimeFieldListAdapter(timeFiledDao.selectAll(), this);
		lvTimeField.setAdapter(adapter);
	}

	@Override
	protected void addListeners() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		llAddField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startEditActivity(REQUEST_CODE, null);
			}
		});
		
		lvTimeField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//获的当前TimeFieldNote
				TimeFieldNote timeFieldNote = (TimeFieldNote) parent.getItemAtPosition(position);
				// Any stored value other than 1 counts as closed, so the XOR below always yields 0
				// or 1. A stored 1 becomes 0, and a stored 2 becomes 0 and then 1.
				int isOpen = 0;
				if(timeFieldNote.getIsOpen() == 1 && timeFieldNote.getIsOpen() == 1){
					isOpen = 1 ;
				}else{
					isOpen = 0 ;
				}
				//取反
				isOpen = isOpen^1;
				timeFieldNote.setIsOpen(isOpen);
				
				CheckBox cbSwitch = (CheckBox)view.findViewById(R.id.cbSwitch);
				// Updates the tapped row's checkbox right away. The refresh below then rebuilds
				// every row from storage anyway.
				cbSwitch.setEnabled(isOpen != 0);
				 
				//先重置，再启动刚点击刚的
				timeFiledDao.updateISOpen(0);
				timeFiledDao.update(timeFieldNote);
				refresh();
			}
			
		});
		
		lvTimeField.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final TimeFieldNote timeFieldNote = (TimeFieldNote) parent.getItemAtPosition(position);
				
				new AlertDialog.Builder(RefuserTimeFieldListActivity.this)
						.setItems(R.array.item_select_action, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// The chosen note is passed as an extra, and the edited copy
									// comes back through onActivityResult.
									startEditActivity(REQUEST_CODE, timeFieldNote);
									dialog.dismiss();
									break;
								case 1:
									timeFiledDao.delete(timeFieldNote.getId());
									refresh();
									dialog.dismiss();
									break;
								default:
									break;
								}
							}
						}).create().show();
				// The list reloads as soon as the dialog appears, before any choice. The delete
				// branch reloads again after removing the note.
				refresh();
				return true;
			}
		});
	}

	private void startEditActivity(int requestCode, TimeFieldNote timeFieldNote) {
		
		// A new note is started without extras. An existing one is sent under "TIME_FIELD", the
		// same key that onActivityResult reads back.
		Intent intent = new Intent(this, com.sollevex.callmessage.RefuserSelectTimeActivity.class);
		if (timeFieldNote != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("TIME_FIELD", timeFieldNote);
			intent.putExtras(bundle);
			startActivityForResult(intent, requestCode);
		} else {
			startActivityForResult(intent, requestCode);
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data, no bundle or no note leaves storage untouched. resultCode is not
		// checked.
		if(data == null){
			return ;
		}else if(requestCode == REQUEST_CODE){
			Bundle bundle = data.getExtras();
			if(bundle == null){
				return ;
			}
			TimeFieldNote timeFieldNote = (TimeFieldNote)bundle.get("TIME_FIELD");
			if(timeFieldNote == null){
				return ;
			}else if(timeFieldNote.getId() == 0){
				timeFiledDao.add(timeFieldNote);
			}else{
				timeFiledDao.update(timeFieldNote);
			}
			refresh();
		}
		
	}

	@Override
	protected void initViews() {

	}
	
	/**
	 * 显示列表适配器
	 * 
	 */
	public class TimeFieldListAdapter extends BaseAdapter {
		private List<TimeFieldNote> notes;
		private Context mContext;
		/**
		 * A single field that is reassigned on each getView call. It holds the holder of the row
		 * currently being bound.
		 */
		private ViewHolder viewHolder = null;

		public TimeFieldListAdapter(List<TimeFieldNote> notes, Context mContext) {
			// 构造方法，参数是我们的数据源
			this.notes = notes;
			this.mContext = mContext;
		}
		
		@Override
		public int getCount() {
			// 这个方法返回列表项的数目
			return notes.size();
		}

		@Override
		public Object getItem(int position) {
			// 这个方法返回指定位置的列表项
			return notes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// 直接返回列表项位置索引值（position）
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//开始加载我们自己的时间段列表项布局

			// 優化ViewHolder：
			if (convertView == null) {
				// A holder is built only when a row is freshly inflated and is then kept as the
				// view's tag. Recycled rows get theirs back through getTag.
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) this.mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.refuser_time_field_item, null);
				
				viewHolder.tvTimeField = (TextView) convertView.findViewById(R.id.tvField);
				viewHolder.tvSun = (TextView) convertView.findViewById(R.id.tvSun);
				viewHolder.tvMon = (TextView) convertView.findViewById(R.id.tvMon);
				viewHolder.tvTue = (TextView) convertView.findViewById(R.id.tvTue);
				viewHolder.tvWed = (TextView) convertView.findViewById(R.id.tvWed);
				viewHolder.tvThu = (TextView) convertView.findViewById(R.id.tvThu);
				viewHolder.tvFri = (TextView) convertView.findViewById(R.id.tvFri);
				viewHolder.tvSat = (TextView) convertView.findViewById(R.id.tvSat);
				viewHolder.cbSwitch = (CheckBox) convertView.findViewById(R.id.cbSwitch);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			initView(viewHolder, notes.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView tvTimeField ;	// 时间段
			TextView tvSun ;			// 周日
			TextView tvMon ;			// 周一
			TextView tvTue ;			// 周二
			TextView tvWed ;			// 周三
			TextView tvThu ;			// 周四
			TextView tvFri ;			// 周五
			TextView tvSat ;			// 周六
			CheckBox cbSwitch ;		//开关
		}
		
		public void initView(ViewHolder viewHolder, TimeFieldNote timeFieldNote){
			String starTimeStr = timeFieldNote.getBeginTime() ;
			String endTimeStr = timeFieldNote.getEndTime() ;
			// Begin and end times are stored as numeric strings. A value that does not parse
			// throws NumberFormatException while the row is drawn.
			int starTime = Integer.parseInt(starTimeStr) ;
			int endTime = Integer.parseInt(endTimeStr) ;
			viewHolder.tvTimeField.setText(TimeUtil.getFormatedTime(starTime) + "-" + TimeUtil.getFormatedTime(endTime));
			// A weekday flag of 1 turns its label red, and any other value white. Both branches
			// always set a colour because recycled rows keep the last colour they were given.
			if(timeFieldNote.getSunOn() == 1){
				viewHolder.tvSun.setTextColor(Color.RED);
			}else{
				viewHolder.tvSun.setTextColor(Color.WHITE);
			}
			if(timeFieldNote.getMonOn() == 1){
				viewHolder.tvMon.setTextColor(Color.RED);
			}else{
				viewHolder.tvMon.setTextColor(Color.WHITE);
			}
			if(timeFieldNote.getTueOn() == 1){
				viewHolder.tvTue.setTextColor(Color.RED);
			}else{
				viewHolder.tvTue.setTextColor(Color.WHITE);
			}
			if(timeFieldNote.getWedOn() == 1){
				viewHolder.tvWed.setTextColor(Color.RED);
			}else{
				viewHolder.tvWed.setTextColor(Color.WHITE);
			}
			if(timeFieldNote.getThuOn() == 1){
				viewHolder.tvThu.setTextColor(Color.RED);
			}else{
				viewHolder.tvThu.setTextColor(Color.WHITE);
			}
			if(timeFieldNote.getFriOn() == 1){
				viewHolder.tvFri.setTextColor(Color.RED);
			}else{
				viewHolder.tvFri.setTextColor(Color.WHITE);
			}
			if(timeFieldNote.getSatOn() == 1){
				viewHolder.tvSat.setTextColor(Color.RED);
			}else{
				viewHolder.tvSat.setTextColor(Color.WHITE);
			}
			// The switch mirrors isOpen with the same rule: only 1 counts as on.
			if(timeFieldNote.getIsOpen() == 1){
				viewHolder.cbSwitch.setChecked(true);
			}else{
				viewHolder.cbSwitch.setChecked(false);
			}
		}

	}
	
}
