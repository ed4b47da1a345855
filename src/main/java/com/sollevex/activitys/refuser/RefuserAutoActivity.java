/*
 * Editor for a single reply message, used both to add and to edit. onCreate reads an optional
 * MessageContent passed under "messageContent" before the base class runs, and initViews copies
 * its text into the field. On save, empty text shows a toast. If any stored message already has
 * the same text, the screen closes without writing. Otherwise it adds a new entry or updates the
 * passed one. A text watcher caps the input at 1000 characters, and findViews schedules the soft
 * keyboard to toggle after 500 ms.
 */
package com.sollevex.activitys.refuser;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.common.dao.imp.MessageContentDao;
import com.sollevex.common.dao.interf.IMessageContentDao;
import com.sollevex.common.domain.MessageContent;
import com.sollevex.main.R;

import java.util.List;

public class RefuserAutoActivity extends BaseActivity {
	private EditText mEtContent;
	private ImageButton mBtnBack;
	private ImageButton mBtnAdd;
	private MessageContent mMessageContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			// A non-null mMessageContent switches the save button from add to update.
			mMessageContent=(MessageContent)bundle.getSerializable("messageContent");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		if (mMessageContent != null) {
			// This uses mEtContent, which findViews assigns, so it needs findViews to have run
			// first.
			mEtContent.setText(mMessageContent.getContent());
		}
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.refuse_auto_reply);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnAdd = (ImageButton) findViewById(R.id.btnAdd);
		mEtContent = (EditText) findViewById(R.id.etContent);
		// Called with true, so the delayed task toggles the soft keyboard instead of hiding it.
		onFocusChange(true);
	}

	private void onFocusChange(final boolean hasFocus) {
		// The Handler posts to the looper of the thread that creates it. The runnable runs there
		// 500 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mEtContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					// toggleSoftInput shows the keyboard if it is hidden and hides it if it is
					// shown. The flag only affects how a later hide request is handled.
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.hideSoftInputFromWindow(
							mEtContent.getWindowToken(), 0);
				}
			}
		}, 500);
	}

	@Override
	protected void addListeners() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check is for an exactly empty string, so text made only of spaces is still
				// saved.
				if (!mEtContent.getText().toString().equals("")) {
					IMessageContentDao messageContentDao = new MessageContentDao(
							RefuserAutoActivity.this);
					List<MessageContent> list = messageContentDao
							.selectByContent(mEtContent.getText().toString());
					// Any stored entry with identical text makes the screen close with no write.
					// This includes editing "busy" and leaving it as "busy", because the lookup
					// finds the entry itself.
					if (list != null && !list.isEmpty()) {
						finish();
						return;
					}
					if (mMessageContent == null) {
						mMessageContent = new MessageContent();
						// New entries start with type 0 and unselected, so the list shows them
						// unmarked until tapped.
						mMessageContent.setType(0);
						mMessageContent.setSelect(false);
						mMessageContent.setContent(mEtContent.getText()
								.toString());
						messageContentDao.add(mMessageContent);
					} else {
						mMessageContent.setContent(mEtContent.getText()
								.toString());
						messageContentDao.updata(mMessageContent);
					}
					finish();
				} else {
					Toast.makeText(RefuserAutoActivity.this,
							getString(R.string.refuse_reply_sms_content),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		mEtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = mEtContent.getText();
				int len = editable.length();
				// Example: pasting text that brings the length to 1005 with the cursor at 1005
				// cuts the text to 1000 and clamps the cursor to 1000. The setText call fires this
				// listener again, but the length is then 1000, so it does not loop.
				if (len > 1000) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, 1000);
					mEtContent.setText(newStr);
					editable = mEtContent.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// The cursor is clamped because the old cursor position can lie past the end
					// of the shortened text.
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void refresh() {
	}

}
