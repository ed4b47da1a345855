/*
 * Lists the stored reply messages and lets the user mark one as the selected reply, edit or delete
 * an entry, or add a new one. refresh reloads mMessageContents from selectAll and notifies the
 * adapter, which reads that field directly, so each change to storage is followed by refresh.
 * Tapping an unselected row clears the selection in storage, then marks and saves the tapped row,
 * so at most one row is selected after a tap. A long press opens a two-item dialog: item 0 opens
 * RefuserAutoActivity with the row, and item 1 deletes it by id. The add button opens the same
 * editor with no extras.
 */
package com.sollevex.activitys.refuser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.common.dao.imp.MessageContentDao;
import com.sollevex.common.dao.interf.IMessageContentDao;
import com.sollevex.common.domain.MessageContent;
import com.sollevex.main.R;

import java.util.List;

public class RefuseListDropActivity extends BaseActivity {
	private ListView mLvRefuser;
	private ImageButton mBtnBack;
	private ImageButton mBtnAdd;
	private RefuseListAdapter mRefuseListAdapter;
	/**
	 * Backing list that the adapter reads. It stays null until the first refresh, and getCount
	 * treats null as an empty list.
	 */
	private List<MessageContent> mMessageContents;
	private IMessageContentDao mIMessageContentDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The DAO and adapter are created before super.onCreate, so any hook the base onCreate
		// runs already finds them set.
		mIMessageContentDao = new MessageContentDao(this);
		mRefuseListAdapter = new RefuseListAdapter();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.refuse_reply_list);
		mLvRefuser = (ListView) findViewById(R.id.lvRefuser);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnAdd = (ImageButton) findViewById(R.id.btnAdd);

		// The adapter is attached before any data is loaded. It shows zero rows until refresh
		// fills mMessageContents.
		mLvRefuser.setAdapter(mRefuseListAdapter);
	}

	@Override
	protected void refresh() {
		// Reloads the whole table rather than patching the list, so order and selection flags
		// always match storage after any write.
		mMessageContents = mIMessageContentDao.selectAll();
		mRefuseListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void addListeners() {
		mLvRefuser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageContent messageContent = (MessageContent) parent.getItemAtPosition(position);
				// Tapping the row that is already selected returns early and skips both writes and
				// the reload.
				if (messageContent.isSelect() == true) {
					return;
				}
				// 先取消数据库中所有项的选中状态
				mIMessageContentDao.updata(false);
				// 把点击获得的值设为true
				messageContent.setSelect(true);
				// 修改当前值
				mIMessageContentDao.updata(messageContent);
				// 刷新listView
				refresh();
			}

		});

		mLvRefuser.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final MessageContent message = (MessageContent) parent.getItemAtPosition(position);
				new AlertDialog.Builder(RefuseListDropActivity.this)
					.setItems(R.array.item_select_action, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent editIntent = new Intent(RefuseListDropActivity.this, RefuserAutoActivity.class);
								Bundle bundle = new Bundle();
								// RefuserAutoActivity reads the key "messageContent" in onCreate.
								// When an entry is passed under it, saving updates that entry
								// instead of adding a new one.
								bundle.putSerializable("messageContent", message);
								editIntent.putExtras(bundle);
								startActivity(editIntent);
								dialog.dismiss();
								break;
							case 1:
								// The entry is deleted by id and the list is reloaded so the row
								// disappears. The dialog is dismissed afterwards.
								mIMessageContentDao.delete(message.getId());
								refresh();
								dialog.dismiss();
								break;
							default:
								break;
							}
						}
					}).create().show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire for the same touch.
				return true;
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent refuserAuto = new Intent(RefuseListDropActivity.this, RefuserAutoActivity.class);
				startActivity(refuserAuto);
			}
		});
	}

	@Override
	protected void initViews() {

	}

	/**
	 * Inner adapter over the outer mMessageContents field, so it always shows whatever the last
	 * refresh loaded.
	 */
	class RefuseListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mMessageContents == null) {
				return 0;
			} else {
				return mMessageContents.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return mMessageContents.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id. The click handlers fetch the entry through
			// getItemAtPosition, not through this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh on every call, and ViewHold only groups that row's two
			// lookups.
			ViewHold mViewHold = new ViewHold();
			View itemView = getLayoutInflater().inflate(
					R.layout.refuser_reply_item, null);
			mViewHold.ivSelect = (ImageView) itemView.findViewById(R.id.ivSelect);
			mViewHold.tvRefuserContent = (TextView) itemView
					.findViewById(R.id.tvRefuserContent);

			mViewHold.tvRefuserContent.setText(mMessageContents.get(position).getContent());
			// The selected entry gets the selected drawable and every other entry the plain one.
			// This is the only place the selection becomes visible.
			if (mMessageContents.get(position).isSelect()) {
				mViewHold.ivSelect.setBackgroundResource(R.drawable.refuser_selected_btn);
			} else {
				mViewHold.ivSelect.setBackgroundResource(R.drawable.refuser_btn);
			}
			return itemView;
		}

		class ViewHold {
			private ImageView ivSelect;
			private TextView tvRefuserContent;

		}

	}

}
