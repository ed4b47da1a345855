/*
 * A dialog preference for editing one reply message. Its dialog shows a list of messages, an edit
 * box prefilled with the persisted string, and buttons to add the typed text to the list or to
 * clear it; tapping a row copies its text into the box. The list starts from the
 * replay_message_default array and can be replaced by setEntries. mType, read from the type
 * attribute, picks the fallback summary, the built-in array used for duplicate checks and the type
 * stored with added messages. OK with empty text keeps the dialog open through reflection; OK with
 * text persists it, shows it as the summary and calls the change listener.
 */
package com.sollevex.set;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.sollevex.common.dao.imp.MessageDao;
import com.sollevex.common.dao.interf.IMessageDao;
import com.sollevex.common.domain.Message;
import com.sollevex.common.util.LogManager;
import com.sollevex.main.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyCustomPreference extends DialogPreference {
	public MyCustomPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initAttribute(attrs, context, mEntries, "entries");
		initAttribute(attrs, context, mEntryValues, "entryValues");
		// 设置类型
		String typeStr = attrs.getAttributeValue(null, "type");
		if (typeStr != null) {
			mType = Integer.parseInt(typeStr);
		}
		// defaultValue is read as a resource id; when absent, type 0 falls back to
		// callmessage_context_busy and any other type to callmessage_context_be_not_in.
		int summaryId = 0;
		if (mType == 0) {
			summaryId = attrs.getAttributeResourceValue(null, "defaultValue",
					R.string.callmessage_context_busy);
		} else {
			summaryId = attrs.getAttributeResourceValue(null, "defaultValue",
					R.string.callmessage_context_be_not_in);
		}
		if (summaryId != 0) {

			setSummary(context.getString(summaryId));
		}
		// Creates the adapter that setEntries and the dialog list rely on.
		initData();

	}

	private void addMsgListItem(String content) {
		if (mMessageList != null) {
			if (content == null || content.trim().equals("")) {
				return;
			}
			// Both checks return true when the text is new: it must match no stored message and no
			// entry of the built-in array for mType.
			if (contentIsInDataBase(content) && contentIsArray(content)) {

				Message message = new Message();
				
				message.setType(mType);
				message.setContent(content);
				// Only the text goes into the shown list, at the top; the stored Message also
				// carries mType.
				mMessageList.add(0, content);
				
				IMessageDao messageDao=new MessageDao(getContext());
				messageDao.add(message);
				
				mDataAdapter.notifyDataSetChanged();
			
			}else{
				Toast.makeText(getContext(), getContext().getString(R.string.data_already_exists), Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	/**
	 * True when no stored message has this exact content, so true means the text may be added.
	 */
	private boolean contentIsInDataBase(String content){
		IMessageDao messageDao=new MessageDao(getContext());
		List<Message> list=messageDao.selectByContent(content);
		if(list.size()<=0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Type 0 checks replay_message_closetelmessage and any other type
	 * replay_message_opentelmessage; true when no entry equals the text.
	 */
	private boolean contentIsArray(String content){
		String[] array;
		if(mType==0){
			array =getContext().getResources().getStringArray(R.array.replay_message_closetelmessage);
		}else{
			array =getContext().getResources().getStringArray(R.array.replay_message_opentelmessage);
		}
		for (int i = 0; i < array.length; i++) {
			if(array[i].equals(content)){
				return false;
			}
		}
		return true;
	}
	public void setEntries(CharSequence[] entries) {
		this.mEntries = entries;
		// A null or empty array leaves the shown list unchanged, though mEntries is still
		// replaced.
		if (entries != null) {
			if (entries.length > 0) {
				mMessageList.clear();
				for (int i = 0; i < entries.length; i++) {
					mMessageList.add(entries[i].toString());
				}
				mDataAdapter.notifyDataSetChanged();

			}
		}
	}

	public void setEntryValues(CharSequence[] entryValues) {
		this.mEntryValues = entryValues;
	}

	private CharSequence[] mEntries;
	private CharSequence[] mEntryValues;
	private InputMethodManager mInputMethodManager;
	private EditText mEdMessage;
	private List<String> mMessageList = new ArrayList<String>();
	private SetAutoMessageAdapter mDataAdapter;
	private int mType = 0;
	private AdapterView.OnItemClickListener mItemClickListenerMessage = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {

			if (mEdMessage != null) {
				// Copies the tapped message into the edit box without closing the dialog.
				mEdMessage.setText(mMessageList.get(position));
			}

		}
	};
	private void initData() {
		// The list is empty at construction, so the default array is always loaded here.
		if (mMessageList.size() <= 0) {
			String[] array = getContext().getResources().getStringArray(
					R.array.replay_message_default);
			for (int i = 0; i < array.length; i++) {
				mMessageList.add(array[i]);
			}
		}
		mDataAdapter = new SetAutoMessageAdapter(getContext(), mMessageList);
	}

	private View.OnClickListener mOnClickListenerAdd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hiding the keyboard follows the add whether or not it was accepted.
			addMsgListItem(mEdMessage.getText().toString());
			mInputMethodManager.hideSoftInputFromWindow(
					mEdMessage.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};
	private View.OnClickListener mOnClickListenerClear = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mEdMessage.setText("");
		}
	};

	private View createDialogView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.auto_message_alert, null);
		ListView lvMessageList = (ListView) view
				.findViewById(R.id.lvMessageList);
		Button btnAddToTemplate = (Button) view
				.findViewById(R.id.btnAddToTemplate);
		Button btnClear = (Button) view.findViewById(R.id.btnClear);
	
		btnAddToTemplate.setOnClickListener(mOnClickListenerAdd);
		btnClear.setOnClickListener(mOnClickListenerClear);
		lvMessageList.setAdapter(mDataAdapter);
		lvMessageList.setOnItemClickListener(mItemClickListenerMessage);

		mEdMessage = (EditText) view.findViewById(R.id.edMessage);

			// Prefills the box with the stored message, or leaves it empty if none was saved.
			CharSequence string = this.getPersistedString("");
			mEdMessage.setText(string);
		return view;
	}

	/**
	 * 解析配置文件参数
	 * 
	 * @param attrs
	 *            （配置文件属性集）
	 * @param context
	 *            （上下文）
	 * @param values
	 *            （设置值集）
	 * @param keyName
	 *            （属性名称）
	 */
	private void initAttribute(AttributeSet attrs, Context context,
			CharSequence[] values, String keyName) {
		// The attribute holds an array resource name; its id is looked up as a static field of
		// R.array by reflection and the text array is loaded from that id.
		String entryValueStr = attrs.getAttributeValue(null, keyName);
		if (entryValueStr != null) {
			Field mfield = null;
			try {
				mfield = R.array.class.getDeclaredField(entryValueStr);
			} catch (SecurityException e) {

			} catch (NoSuchFieldException e) {

			}
			int index = 0;
			try {
				index = mfield.getInt(null);
			} catch (IllegalArgumentException e) {

			} catch (IllegalAccessException e) {
				LogManager.printStackTrace(e);
			}
			values = context.getResources().getTextArray(index);
		}
	}

	@Override
	protected View onCreateDialogView() {
		return createDialogView();
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
	}

	@Override
	public void setDialogLayoutResource(int dialogLayoutResId) {
		super.setDialogLayoutResource(dialogLayoutResId);

	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

	
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Field field = null;
		try {
			// Reaches the mShowing field declared on the dialog's superclass; its value decides
			// whether the dialog closes after the button click.
			field = dialog.getClass().getSuperclass().getDeclaredField(
					"mShowing");
		} catch (Exception e) {
			LogManager.printStackTrace(e);
		}

		field.setAccessible(true);

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE: {
			// Empty text on OK marks the dialog as not showing, so the dismissal after this click
			// is skipped and the dialog stays open with a toast; every other case sets it back to
			// true so the dialog closes normally.
			if (mEdMessage.getText().toString().equals("")) {
				try {
					field.set(dialog, false);
				} catch (Exception e) {
					LogManager.printStackTrace(e);
				}

				Toast.makeText(getContext(),
						getContext().getString(R.string.automatic_reply_message_content_not_empty), Toast.LENGTH_SHORT).show();
			} else {
				try {
					field.set(dialog, true);
				} catch (Exception e) {
					LogManager.printStackTrace(e);
				}

			}

			break;
		}
		default:
			try {
				field.set(dialog, true);
			} catch (Exception e) {
				LogManager.printStackTrace(e);
			}
		}

		super.onClick(dialog, which);

	}

	

	/**
	 * Returns the locally-persisted value of CharSequence that has been set by
	 * this DialogPreference.
	 * 
	 * @return The locally-persisted value of CharSequence that has been set by
	 *         this DialogPreference.
	 */
	public CharSequence getValue() {
		// Returns an empty string when nothing has been persisted.
		return getPersistedString("");
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		// Whitespace-only text passes this check, is persisted, and gets the input_msg_hint
		// summary instead of itself.
		if (positiveResult && !mEdMessage.getText().toString().equals("")) {
			String strValue = mEdMessage.getText().toString();
			if (strValue != null && !strValue.trim().equals(""))
				setSummary(strValue);
			else {
				setSummary(getContext().getString(R.string.input_msg_hint));
			}
			persistString(strValue);
			if(getOnPreferenceChangeListener()!=null){
				// The listener is told only after the value has already been persisted.
				getOnPreferenceChangeListener().onPreferenceChange(this,strValue);
			}
		
		}
		super.onDialogClosed(positiveResult);
	}

}
