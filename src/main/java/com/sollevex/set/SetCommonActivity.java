/*
 * Runs the common settings screen: it loads the preference layout and wires up a password-lock
 * switch, a change-password entry, an email-sending switch, the mail-content list and an
 * email-account dialog. The password entries start KeyActivity for a result, and onActivityResult
 * either chains the next step or reverts the lock switch. The account dialog flow goes setEmail,
 * then text watchers that gate the confirm button with regex and fill in domain suggestions, then
 * confirm, which saves the account, sends a verification mail through EmailSender and registers a
 * CloseDialogReceiver. Send results come back as mHandler messages 0x7001 and 0x7002, which set
 * the email switch and the account summary. init must run before initEmail, because it creates the
 * mPreferenceUtil that every later step reads and writes.
 */
package com.sollevex.set;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sollevex.activitys.KeyActivity;
import com.sollevex.common.util.DefaultPreferenceUtil;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.common.util.SystemUtil;
import com.sollevex.dialog.BuyLimitDialog;
import com.sollevex.dialog.CustomMailDialog;
import com.sollevex.mail.EmailSender;
import com.sollevex.main.R;
import com.sollevex.receiver.CloseDialogReceiver;

import java.lang.reflect.Field;

public class SetCommonActivity extends CommonSetActivity {
	private Intent mIntent;
	private PreferenceUtil mPreferenceUtil;
	private CheckBoxPreference mCheckPassKey; //密码启动开关
 	/**
 	 * True when the account dialog was opened by turning the email switch on with no saved
 	 * account; Cancel then turns the switch back off. It is false when the dialog was opened from
 	 * the account entry.
 	 */
 	private boolean mIsEmailOpen;//是否打开邮箱的开关
	
	private Preference mEmailPreference;//邮箱属性
 	
	private AlertDialog mDialog;// 提示框
	private EditText mEtMailPassword;
	private CustomMailDialog mCustomMailDialog;
	private AutoCompleteTextView mActMail;

	private CheckBoxPreference mEMailOpen;//Email开关
 	private CheckBoxPreference mMobileStr;//手机触屏
	private ListPreference mListSendEmail;//发送项
 
	private Button mBtnDetermine;
	private Button mBtnCancel;
	private static final String[] AUTO_EMAILS = new String[] { "@163.com" };// 自动添加邮箱地址
	private AutoCompleteTextView mAutoEmail;// 输入邮箱名称
	private AutoTextViewAdapter mAutoAdapter;//自动添加邮箱的适配器
	private EditText mTextName;// 显示邮箱名称
	private EditText mTextPassword;// 显示位密码
	private CloseDialogReceiver mCloseDialogReceiver;// 等待邮箱验证结果的接收器, 一次一个
	private String regex = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";// 验证邮箱格式的正则表达式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be loaded before init and initEmail call findPreference.
		addPreferencesFromResource(R.layout.settings_common);
		mTvTitle.setText(getString(R.string.com_Set));
	  
		// init creates mPreferenceUtil, which initEmail uses straight away.
		init();
		initEmail();
	}

	private void initEmail() {
		
		//开关EMAIL发送按键
		mEMailOpen = (CheckBoxPreference) findPreference("PKEY_BOOL_OPEN_EMAIL");
		// The click listener runs after the checkbox has toggled, so isChecked reports the new
		// state.
		mEMailOpen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {			
				
				//检测录音标记
				if (!SystemUtil.isRecordLimits(SetCommonActivity.this)) {
				    mEMailOpen.setChecked(false);
				    new BuyLimitDialog(SetCommonActivity.this, R.style.CustomDialog).show();
				    return true;
				}
				
				 //email发送是否被选中
			    if( ((CheckBoxPreference)preference).isChecked() ){
				    //存入状态    email	邮箱是否有效
					mPreferenceUtil.setPrefrence("PKEY_BOOL_OPEN_EMAIL", true);
					// The account dialog opens only when no account is saved, and mIsEmailOpen is
					// set so that Cancel undoes the switch.
					if (mPreferenceUtil.getString("PKEY_STR_EMAIL_ACCOUNT", "").equals("")){
						mIsEmailOpen = true;
					  setEmail();
					}
				}else{
					//存入状态
					mPreferenceUtil.setPrefrence("PKEY_BOOL_OPEN_EMAIL", false);
				}
				return true;
			}
		});
		
		//检测是否满足录音限制
		if (!SystemUtil.isRecordLimits(SetCommonActivity.this) || (!mPreferenceUtil.getBoolean("PKEY_BOOL_OPEN_EMAIL", false))) {
			mEMailOpen.setChecked(false);
			mPreferenceUtil.setPrefrence("PKEY_BOOL_OPEN_EMAIL", false);
		}
		
		mMobileStr = (CheckBoxPreference) findPreference("PKEY_EMAIL_MOBILE_WEB_STR");
		mMobileStr.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				//连接手机网页选项是否被选中
				if( ((CheckBoxPreference)preference).isChecked() )
				{
					//存入状态
					mPreferenceUtil.setPrefrence("PKEY_EMAIL_MOBILE_WEB_STR", true);
				}else{
					//存入状态
					mPreferenceUtil.setPrefrence("PKEY_EMAIL_MOBILE_WEB_STR", false);
				}
				return true;
			}
		});
		
		//邮件内容
		mListSendEmail = (ListPreference) findPreference("PKEY_RECORD_MUTI_SELECT_LIST");
		// getEntrys can also rewrite the stored list value while it builds this summary.
		mListSendEmail.setSummary(getEntrys(mListSendEmail.getValue(), mListSendEmail.getEntries()));
		mListSendEmail.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				//更新摘要
		 		String entry =getEntrys( ((CharSequence)newValue).toString(), mListSendEmail.getEntries());
		 		
		 		mListSendEmail.setSummary(entry);
		 		
		 		//get the selected
		 		mPreferenceUtil.setPrefrence( "PKEY_RECORD_MUTI_SELECT_LIST", ((CharSequence)newValue).toString() );
				return true;
			}
		});
		
		//设置邮箱帐号
		mEmailPreference = findPreference("email_preference");
		mEmailPreference.setSummary(mPreferenceUtil.getString("PKEY_STR_EMAIL_ACCOUNT", ""));
		mEmailPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// Opening from the account entry clears mIsEmailOpen, so Cancel leaves the
						// switch as it is; returning false lets default click handling go on.
						mIsEmailOpen = false;
 						setEmail();
						return false;
					}
				});
	}

	/**
	 * 设置邮箱帐号
	 */
	private void setEmail() {
		// 创建我们自定义的Dialog对象
		mCustomMailDialog = new CustomMailDialog(SetCommonActivity.this, R.style.CustomDialog);

		// The input views and buttons are read from the dialog after show(), and each call
		// replaces the references left by any earlier dialog.
		mCustomMailDialog.show();

		mActMail = mCustomMailDialog.getMailNameAutoCompleteTv();
		mEtMailPassword = mCustomMailDialog.getMailPassWordEditText();

		mBtnDetermine = mCustomMailDialog.getDetermineButton();
		mBtnCancel = mCustomMailDialog.getCancelButton();

		mActMail.setText(mPreferenceUtil.getString("PKEY_STR_EMAIL_ACCOUNT", ""));
		mEtMailPassword.setText(mPreferenceUtil.getString("PKEY_STR_EMAIL_PASSWORD", ""));
		mBtnDetermine.setOnClickListener(new EmilOnClickListener());
		mBtnCancel.setOnClickListener(new EmilOnClickListener());

		// Confirm starts grey and unclickable unless the saved account already matches regex.
		if (mActMail.getText().toString().equals("")
				|| !mActMail.getText().toString().matches(regex)) {
			mBtnDetermine.setClickable(false);
			mBtnDetermine.setTextColor(Color.GRAY);
		}

		// Two watchers share this field: ActMailWatcher gates the confirm button and
		// AutoEmaiWatcher rebuilds the suggestions.
		mActMail.addTextChangedListener(new ActMailWatcher());

		// 自动添加邮箱地址功能。
		mAutoAdapter = new AutoTextViewAdapter(SetCommonActivity.this);
		mActMail.setAdapter(mAutoAdapter);// 设置适配器
		// Suggestions start from the first typed character.
		mActMail.setThreshold(1);// 设置从几个字符开始匹配
		mActMail.addTextChangedListener(new AutoEmaiWatcher());
		mActMail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 焦点放输入密码框
				mEtMailPassword.requestFocus();
				// Picking a suggestion moves focus to the password field and enables confirm.
				setButtonClick();
			}
		});

	}
	
	
	/**
	 * 输入邮箱名称
	 */
	private void setEmailAddress() {
		// Builds a three-button AlertDialog for the same account data; all of its buttons go to
		// EmailClickListener.
		LayoutInflater li = getLayoutInflater();
		View view = li.inflate(R.layout.emaildialog, (ViewGroup) SetCommonActivity.this
				.findViewById(R.id.dialog));
		mTextName = (EditText) view.findViewById(R.id.textName);
		mTextPassword = (EditText) view.findViewById(R.id.textPassword);
		mTextName.setText(mPreferenceUtil.getString("PKEY_STR_EMAIL_ACCOUNT", ""));
		mTextPassword.setText(mPreferenceUtil.getString("PKEY_STR_EMAIL_PASSWORD", ""));

		// 添加文本输入框到视图
		mDialog = new AlertDialog.Builder(SetCommonActivity.this)
				.setTitle(getString(R.string.please_add_email_address))
				.setView(view)
				.setPositiveButton(getString(R.string.app_ok),
						new EmailClickListener())
				.setNeutralButton(getString(R.string.please_verify_send_email), new EmailClickListener())
				.setNegativeButton(getString(R.string.app_cancel),
						new EmailClickListener()).show();

		if (mTextName.getText().toString().equals("")
				|| !mTextName.getText().toString().matches(regex)) {
			
			// getButton is called after show(); OK and verify stay disabled until the name matches
			// regex.
			mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			mDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
			
		}
		
		mTextName.addTextChangedListener(new EmailTextWatcher());

		// 自动添加邮箱地址功能。
		mAutoEmail = (AutoCompleteTextView) view.findViewById(R.id.textName);
		mAutoAdapter = new AutoTextViewAdapter(SetCommonActivity.this);
		mAutoEmail.setAdapter(mAutoAdapter);// 设置适配器
		mAutoEmail.setThreshold(1);// 设置从几个字符开始匹配

		mAutoEmail.addTextChangedListener(new AutoEmaiWatcher());

		mAutoEmail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 焦点放输入密码框
				mTextPassword.requestFocus();
			}
		});
	}

	/**
	 * 不可发送邮箱帐号和发送状态
	 */
	private void setButtonNoClick() {
		mBtnDetermine.setClickable(false);
		mBtnDetermine.setTextColor(Color.GRAY);
	}

	/**
	 * 可发送邮箱帐号和发送
	 */
	private void setButtonClick() {
		mBtnDetermine.setClickable(true);
		mBtnDetermine.setTextColor(Color.BLACK);
	}

	/**
	 * 自动添加邮箱地址功能。
	 */
	private void autoAddEmails(String sign) {
		if (sign.length() > 0) {
			for (int i = 0; i < AUTO_EMAILS.length; i++) {
				// 输入邮箱地址中包况@符合，要去除@后的字符串，和自动添加后字符对比，相同则自动添加
				if (sign.contains("@")) {
					int index = sign.indexOf("@") + 1;
					String domain = sign.substring(index, sign.length());
					if (AUTO_EMAILS[i].contains(domain)) {
						String address = sign.substring(0, index - 1) + AUTO_EMAILS[i];

						// Entries go straight into the adapter's list; the caller clears the list
						// before and notifies the adapter after.
						mAutoAdapter.mList.add(address);
					}
				} else {

					String address = sign +AUTO_EMAILS[i];
					mAutoAdapter.mList.add(address);
				}
			}
		}
	}

	private class EmilOnClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == mBtnDetermine) {
				// The typed account is saved whether or not the network check passes.
				editorPreference();
			    // Verification mail is sent only when a mobile or Wi-Fi network is connected;
			    // otherwise a long toast is shown.
			    if (checkNetwork()){
			    	Toast.makeText(SetCommonActivity.this, getString(R.string.please_wait_verifying), Toast.LENGTH_SHORT).show();
					editorPreference();
					EmailSender email = new EmailSender();
					// 发送邮件
					email.sendMail(null, SetCommonActivity.this, 0, 2, false,
							new EmailSender.EmailStatusInterface() {

								@Override
								public void onSuccessSend() {
									// Results are posted to mHandler as 0x7001 for success or
									// 0x7002 for error, instead of touching the views inside the
									// callback.
									mHandler.sendEmptyMessage( 0x7001 );
								}
								
								@Override
								public void onError() {
									mHandler.sendEmptyMessage( 0x7002 );
								}
							});
			    }else{
					Toast.makeText(SetCommonActivity.this,getString( R.string.account_advanced_competence), Toast.LENGTH_LONG).show(); 
			    }
			    // The receiver is registered even when nothing was sent. An
			    // "EMAIL_VERIFICATION_RECEIVER" broadcast dismisses the custom dialog through
			    // refresh().
			    CloseDialogReceiver.CloseDialog closeDialog = new CloseDialogReceiver.CloseDialog() {
					
					@Override
					public void refresh() {
						mCustomMailDialog.dismiss();	
					}
				};
				// Unregistering the previous receiver keeps at most one registered; onDestroy
				// unregisters the last one.
				if (mCloseDialogReceiver != null) {
					unregisterReceiver(mCloseDialogReceiver);
				}
				mCloseDialogReceiver = new CloseDialogReceiver(closeDialog);	     
			    IntentFilter filter = new IntentFilter( "EMAIL_VERIFICATION_RECEIVER" );
			    registerReceiver(mCloseDialogReceiver,filter);	
			} else if (v == mBtnCancel) {
				// Cancel reverts the switch only when the dialog was opened by turning the switch
				// on.
				if(mIsEmailOpen){
					mPreferenceUtil.setPrefrence("PKEY_BOOL_OPEN_EMAIL", false);
					mEMailOpen.setChecked(false);
 					}

				mCustomMailDialog.dismiss();
			}
		}

	}

	/**
	 * 0x7001 turns the email switch on and stores true, 0x7002 turns it off and stores false; both
	 * refresh the account summary.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0x7001:
				mEMailOpen.setChecked(true);
				mPreferenceUtil.setPrefrence("PKEY_BOOL_OPEN_EMAIL", true);
				mEmailPreference.setSummary(mPreferenceUtil.getString("PKEY_STR_EMAIL_ACCOUNT", ""));
				break;
			case 0x7002:
				mEMailOpen.setChecked(false);
 				mPreferenceUtil.setPrefrence("PKEY_BOOL_OPEN_EMAIL", false);
				mEmailPreference.setSummary(mPreferenceUtil.getString("PKEY_STR_EMAIL_ACCOUNT", ""));
				break;
			default:break;
			}
		};
	};

	// 保存帐号
	private void editorPreference() {
		// Stores the typed account and password and shows the account as the entry's summary.
		mPreferenceUtil.setPrefrence("PKEY_STR_EMAIL_ACCOUNT", mActMail.getText().toString());
		mPreferenceUtil.setPrefrence("PKEY_STR_EMAIL_PASSWORD", mEtMailPassword.getText()	.toString());
		mEmailPreference.setSummary(mPreferenceUtil.getString("PKEY_STR_EMAIL_ACCOUNT", ""));
	}

	/**
	 * 检查网络是否打开
	 */
	private boolean checkNetwork() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo GPRS = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo WIFI = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Connected means either the mobile or the Wi-Fi info reports connected; null info counts
		// as not connected.
		return ((GPRS != null && GPRS.isConnected()) || (WIFI != null && WIFI.isConnected()));
	}

	/**
	 * 根据选中项拼接显示的摘要
	 * 
	 * @param str
	 *            所有选中项的list
	 * @param all
	 *            所有的List
	 */

	private String getEntrys(String str, CharSequence[] all) {
		// The value is codes joined by "#@". Any "2" is stripped, and the result is written back
		// to both preference stores. For example "0#@2" becomes "0" and the summary all[0] + " ",
		// while "0#@1" gives all[0] + " " + all[1] + " ".
		String result = "";
		if(str.contains( "2")) {
			str = str.replace("2#@","").replace("#@2","").replace("2",""); 
			mPreferenceUtil.setPrefrence( "PKEY_RECORD_MUTI_SELECT_LIST", str );
			new DefaultPreferenceUtil( this ).setPrefrence( "PKEY_RECORD_MUTI_SELECT_LIST", str );
		}
		String []codes=str.split("#@");
		// Stripping can leave an empty value (for example "2" alone), and split then yields one
		// empty code, so a fixed summary text is returned before charAt could fail.
		if("".equals(codes[0])) return "\ufffd\ufffd\u0461\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"; 
		for (int i = 0; i < codes.length; i++) {
			// Only the first character of each code is read, and unknown codes add nothing.
			switch (codes[i].charAt(0)) {
			case '0':
				result += (all[0] + " ");
				break;
			case '1':
				result += (all[1] + " ");
				break;
			case '2':
				result += all[2];
				break;

			default:
				break;
			}
		}
		return result;

	}
	
	/*****************************************------------打开/关闭密码--------密码设置----------------------*/
	
	private void init(){
		// Every later read and write of settings goes through this instance.
		mPreferenceUtil= new PreferenceUtil(SetCommonActivity.this);
		mCheckPassKey = (CheckBoxPreference) findPreference("PKEY_VOICE_OPEN_PASSWORD");
		mCheckPassKey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Turning the lock on starts KeyActivity with request 2, using "setKey" when no
				// password is stored and "openKey" otherwise. The flag is stored as true at once,
				// and onActivityResult reverts it on result 1 or 2.
				if( mCheckPassKey.isChecked())
				{
					//从偏好文件调出密码，判断是否设置
					if("".equals( mPreferenceUtil.getString( "PKEY_VOICE_KEY_SET", "") ))
					{
						//如果没有设置密码，则跳转设置密码
						mIntent = new Intent(SetCommonActivity.this,KeyActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("operation",  "setKey" );
						mIntent.putExtras(bundle);
						startActivityForResult(mIntent,2);
					}else
					{
						//如果已经设置密码，则跳转输入密码
						mIntent = new Intent(SetCommonActivity.this,KeyActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("operation",  "openKey" );
						mIntent.putExtras(bundle);
						startActivityForResult(mIntent,2);
					}
					//存入状态
					mPreferenceUtil.setPrefrence("PKEY_VOICE_OPEN_PASSWORD", true);
				}else
				{//存入状态
					mPreferenceUtil.setPrefrence("PKEY_VOICE_OPEN_PASSWORD", false);
				}
				return true;
			}
		} );
		
		Preference secretCode = findPreference("PKEY_VOICE_SET_PASSWORD");
		secretCode
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					// Changing the password first checks the old one with request 33; on result 0,
					// onActivityResult starts "setKey" with request 34.
					public boolean onPreferenceClick(Preference preference) {
							// 先验证旧密码
							mIntent = new Intent(SetCommonActivity.this,KeyActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("operation",  "openKey" );
							mIntent.putExtras(bundle);
							startActivityForResult(mIntent,33);
							
						return true;
					}
				});
        
	}
	
	
	@Override
	protected void onDestroy() {
		// Unregisters the last verification receiver, if one was registered.
		if (mCloseDialogReceiver != null) {
			unregisterReceiver(mCloseDialogReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 is the lock switch, 33 the old-password check and 34 the new-password entry.
		// For all three, results 1 and 2 go to the superclass as 0; request 2 also turns the lock
		// off. Result 0 on 33 chains to 34.
		switch (requestCode) {
		case 33:			
			switch (resultCode) {
			case 1:
			case 2:
				super.onActivityResult(requestCode, 0, data);
				
				break;
			case 0://验证成功
				mIntent = new Intent(SetCommonActivity.this, KeyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("operation", "setKey");
				mIntent.putExtras(bundle);
				startActivityForResult(mIntent, 34);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
			
			break;
		case 34:
			switch (resultCode) {
			case 0:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			case 1:
			case 2:				
				super.onActivityResult(requestCode, 0, data);				
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
			
			break;
		case 2:
			switch (resultCode) {
			case 1:
			case 2:			
				mCheckPassKey.setChecked(false);
				mPreferenceUtil.setPrefrence("PKEY_VOICE_OPEN_PASSWORD", false);
				super.onActivityResult(requestCode, 0, data);
				break;
			case 0:			
				super.onActivityResult(requestCode, resultCode, data);
				break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	    private class AutoEmaiWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
			// 监听改变框中的文字，实现自动填充EMIL地址

			String sign = editable.toString();
			// On every edit the list is cleared, rebuilt from the full text and re-shown as a
			// dropdown.
			mAutoAdapter.mList.clear();
			autoAddEmails(sign);
			mAutoAdapter.notifyDataSetChanged();
			mActMail.showDropDown();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	private class EmailTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Both OK and verify are enabled or disabled together on every text change.
			Button v = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			Button t = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

			if (mTextName.getText().toString().equals("")
					|| !mTextName.getText().toString().matches(regex)) {
				v.setEnabled(false);
				t.setEnabled(false);
			} else {
				v.setEnabled(true);
				t.setEnabled(true);
			}
		}

	}

	private class EmailClickListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(final DialogInterface dialog, int which) {
			// 得到自己定义的对象中，重写mShowing值，使对话框关闭。
			Field field = null;
 			try {
				field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
			} catch (Exception e1) {
				LogManager.printStackTrace(e1);
			}
			field.setAccessible(true);

			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				editorPreference();
				try {
					// OK saves the account and lets the dialog close.
					field.set(dialog, true);
				} catch (Exception e) {
					LogManager.printStackTrace(e);
				}
				break;
			case AlertDialog.BUTTON_NEUTRAL:
				if (checkNetwork()){
					Toast.makeText(SetCommonActivity.this, getString(R.string.please_wait_verifying), Toast.LENGTH_SHORT).show();
					editorPreference();
					EmailSender email = new EmailSender();
					// 发送邮件
					email.sendMail(null, SetCommonActivity.this, 0, 2, false, null);
				}else{
					Toast.makeText(SetCommonActivity.this,getString( R.string.account_advanced_competence), Toast.LENGTH_LONG).show(); 
				}
				
				try {
					field.set(dialog, false);// false使对话框保持不关闭
				} catch (Exception e) {
					LogManager.printStackTrace(e);
				}
				CloseDialogReceiver.CloseDialog closeDialog = new CloseDialogReceiver.CloseDialog() {
					
					@Override
					public void refresh() {
						// refresh() restores mShowing to true before dismiss, so the dialog really
						// closes when the verification broadcast arrives.
						Field field = null;
						try {
							field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							LogManager.printStackTrace(e);
						}
						dialog.dismiss();
					}
				};
				if (mCloseDialogReceiver != null) {
					unregisterReceiver(mCloseDialogReceiver);
				}
				mCloseDialogReceiver = new CloseDialogReceiver(closeDialog);	     
			    IntentFilter filter = new IntentFilter( "EMAIL_VERIFICATION_RECEIVER" );
			    registerReceiver(mCloseDialogReceiver,filter);	
				
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				try {
					field.set(dialog, true);
				} catch (Exception e) {
					LogManager.printStackTrace(e);
				}
				// As with the custom dialog, Cancel reverts the switch only when opening the
				// dialog turned it on.
				if(mIsEmailOpen){
					mPreferenceUtil.setPrefrence("PKEY_BOOL_OPEN_EMAIL", false);
					mEMailOpen.setChecked(false);
 					}
				break;
			}
		}
	}
	
	private class ActMailWatcher implements TextWatcher {
		
		@Override
		public void afterTextChanged(Editable s) {
 		}
 		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// Confirm is clickable only while the text matches regex; empty text is rejected
			// explicitly.
			if (mActMail.getText().toString().equals("")
					|| !mActMail.getText().toString().matches(regex)) {
				setButtonNoClick();
 			} else {
				setButtonClick();
 			}
 		}
	}
	
}
