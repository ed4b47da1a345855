/*
 * Presents a four-digit PIN pad whose behaviour depends on the "operation" extra. In "openKey" and
 * "talkRecorder" modes the digits are checked against the PIN stored under PKEY_VOICE_KEY_SET. In
 * "setKey" mode they are taken twice, as an entry and then a confirmation, and stored if both
 * match. Four buttons, key0 to key3, show "*" for each filled slot, and the first empty one
 * decides where the next digit goes. When the fourth slot fills, a short-lived thread waits 100 ms
 * and then posts the matching check to mHandler on the UI thread. The screen closes by sliding
 * away, or with result code 1 or 2 when cancelled.
 */
package com.sollevex.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;
import com.sollevex.set.SetCommonActivity;

public class KeyActivity extends Activity {
	
	private Button key0, key1, key2, key3;
	private TextView keyText;
	private Button pad0, pad1, pad2, pad3, pad4, pad5, pad6, pad7, pad8, pad9, pad_confirm;
	private ImageButton pad_cancel;
	private PreferenceUtil settings;
	private LinearLayout mKeyLinear , mKeyLinearHead;
	private RelativeLayout mKeyHead;
	private ImageView mKeyLock, mKeyUnLock;
	
	/**
	 * Phase of "setKey" entry: 1 while the first PIN is typed, 2 while it is being confirmed.
	 */
	private int number = 1;
	/**
	 * Digit strings per slot, for checking (openkeys), for a new PIN (keys) and for its
	 * confirmation (keysConfirm); a slot's entry is overwritten when that slot is refilled.
	 */
	String[] openkeys = {"", "", "", ""}, keys = {"", "", "", ""}, keysConfirm = {"", "", "", ""};
	/**
	 * The stored PIN; an empty string means none has been set yet.
	 */
	private String key;
	private PreferenceUtil mPreferenceUtil;
	private Bundle bundle;
	private int mWindowWidth, mWindowHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen size is read first because findViews uses it to place the header and
		// initViews and translate use it for animation distances.
		Display display = getWindowManager().getDefaultDisplay();
	    mWindowWidth = display.getWidth();
	    mWindowHeight= display.getHeight();
		super.onCreate(savedInstanceState);
		mPreferenceUtil = new PreferenceUtil(this); 
		settings = new PreferenceUtil(this);
		bundle = getIntent().getExtras();
		key = settings.getString("PKEY_VOICE_KEY_SET", "");
		findViews();
		initViews();
		addListeners();
		
	}
	protected void findViews() {
		setContentView(R.layout.dialpad_key);
		key0 = (Button) findViewById(R.id.key0);
		key1 = (Button) findViewById(R.id.key1);
		key2 = (Button) findViewById(R.id.key2);
		key3 = (Button) findViewById(R.id.key3);
		pad0 = (Button) findViewById(R.id.pad0);
		keyText = (TextView) findViewById(R.id.keyText);
		pad1 = (Button) findViewById(R.id.pad1);
		pad2 = (Button) findViewById(R.id.pad2);
		pad3 = (Button) findViewById(R.id.pad3);
		pad4 = (Button) findViewById(R.id.pad4);
		pad5 = (Button) findViewById(R.id.pad5);
		pad6 = (Button) findViewById(R.id.pad6);
		pad7 = (Button) findViewById(R.id.pad7);
		pad8 = (Button) findViewById(R.id.pad8);
		pad9 = (Button) findViewById(R.id.pad9);
		pad_confirm = (Button) findViewById(R.id.return_confirm);
		pad_cancel = (ImageButton) findViewById(R.id.pad_cancel);
		mKeyLinear = (LinearLayout) findViewById(R.id.keylinear);
		mKeyHead = (RelativeLayout) findViewById(R.id.keylinearhead);
		mKeyLinearHead = (LinearLayout) findViewById(R.id.key_linear_id);
		mKeyLock = (ImageView) findViewById(R.id.key_lock);
		mKeyUnLock = (ImageView) findViewById(R.id.key_unlock);
		// Center the lock header horizontally, a third of the way down the screen
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Example: a 720x1280 screen and a 200x200 lock image give margins of 360-100=260 on the
		// left and 1280/3-100=326 on top.
		layoutParams.setMargins(mWindowWidth/2 - getResources().getDrawable(R.drawable.bg_lock).getIntrinsicWidth() / 2, mWindowHeight/3 - getResources().getDrawable(R.drawable.bg_lock).getIntrinsicHeight() / 2, 0, 0);
		mKeyHead.setLayoutParams(layoutParams);
	}
	protected void initViews() {
		// The pad rises from a full screen height below its place while the header drops from
		// above; mStart runs when the 500 ms slides end.
		TranslateAnimation anim = new TranslateAnimation(0, 0, mWindowHeight, 0);
		anim.setDuration(500);
		TranslateAnimation animHead = new TranslateAnimation(0, 0, 45-mWindowHeight, 0);
		animHead.setDuration(500);
		mKeyLinear.startAnimation(anim);
		mKeyHead.startAnimation(animHead);
		mHandler.postDelayed(mStart, 500);
	}
	final Handler mHandler = new Handler();
    private Runnable mStart = new Runnable() {
  	public void run() {
  		// The prompt asks for a new PIN when one is already stored; "openKey" mode then replaces
  		// it with the plain prompt and labels the confirm button as exit.
  		if(key.equals("")){
  		keyText.setText(getString(R.string.please_input_password));
  		}else{
  			keyText.setText(getString(R.string.please_input_password_new));
  		}
  		if(bundle!=null && bundle.getString("operation").equals("openKey") ){
  			keyText.setText(getString(R.string.please_input_password));
  			pad_confirm.setText(getString(R.string.app_exit));
  		}else{
  			pad_confirm.setText(getString(R.string.app_back));
  		}
      		}
      		
      	};
      	Runnable askConfirmation = new Runnable() {
            public void run() {
        	// Clearing the stars lets the same four slots collect the confirmation, while keys
        	// keeps the first entry.
        	cancelText();
       		keyText.setText(getString(R.string.please_confirmation_password_new));
       		number = 2;
       		
       	}
       };
       Runnable checkConfirmation = new Runnable() {
           public void run() {
        	// Example: digits 1, 2, 3, 4 give "1234", which must equal the confirmation joined the
        	// same way.
        	String k = keys[0]+keys[1]+keys[2]+keys[3];
       		if(k.equals(keysConfirm[0]+keysConfirm[1]+keysConfirm[2]+keysConfirm[3])){
       			// The stored PIN is reread before it is overwritten so the toast can tell a
       			// first-time set from a change.
       			key = settings.getString("PKEY_VOICE_KEY_SET", "");
       			String successString;
       			if(key.equals("")){
       				successString = getString(R.string.key_password_set_success);
       			}else{
       				successString = getString(R.string.key_password_modify_success);
       			}
       			settings.setPrefrence("PKEY_VOICE_KEY_SET", k);
       			Toast.makeText(KeyActivity.this, successString, Toast.LENGTH_SHORT).show();
       			translate();
       		}else{
       			// On mismatch both entries are discarded and the phase returns to 1, so the user
       			// starts over from the first entry.
       			keys[0]=keys[1]=keys[2]=keys[3]="";
       			keysConfirm[0]=keysConfirm[1]=keysConfirm[2]=keysConfirm[3]="";
       			number = 1;
       			cancelText();
       			shake();
       			keyText.setText(getString(R.string.key_passwords_different_enter_again));
       		}
       	}
       };
       Runnable checkOpenKey = new Runnable() {
           public void run() {
        	String k = openkeys[0]+openkeys[1]+openkeys[2]+openkeys[3];
       		// On a match "openKey" mode only slides the screen away; other modes first open
       		// Voice360.
       		if(key.equals(k)){
       			if(bundle.getString("operation").equals("openKey")){

       			}else{
       				Intent intent = new Intent(KeyActivity.this,com.sollevex.main.Voice360.class);  
             		startActivity(intent);
       			}
       			translate();
       		}else{
       			cancelText();
       			shake();
       			keyText.setText(getString(R.string.key_password_not_correct_enter_again));
       			// Only the check digits are cleared; the stored PIN is left unchanged.
       			openkeys[0]=openkeys[1]=openkeys[2]=openkeys[3]="";
       		}
       	}
       };
      	
       View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// "openKey" and "talkRecorder" are handled identically; in "setKey" the phase in
			// number decides whether digits fill keys or keysConfirm. Clicks on key0 to key3 match
			// no branch and only refresh the lock icon.
			String operation = bundle.getString("operation");
			int id = v.getId();
			if(operation.equals("openKey")){
				if(id == R.id.pad1){
					inputContext(1);
				}else if(id == R.id.pad2){
					inputContext(2);
				}else if(id == R.id.pad3){
					inputContext(3);
				}else if(id == R.id.pad4){
					inputContext(4);
				}else if(id == R.id.pad5){
					inputContext(5);
				}else if(id == R.id.pad6){
					inputContext(6);
				}else if(id == R.id.pad7){
					inputContext(7);
				}else if(id == R.id.pad8){
					inputContext(8);
				}
				else if(id == R.id.pad9){
					inputContext(9);
				}else if(id == R.id.pad0){
					inputContext(0);
				}else if(id == R.id.return_confirm){
					returnKey_Open();
				}else if(id == R.id.pad_cancel){
					cancel();
				}
			}else if(operation.equals("setKey")){
				if(number == 1){
					if(id == R.id.pad1){
						inputContext_Set(1);
					}else if(id == R.id.pad2){
						inputContext_Set(2);
					}else if(id == R.id.pad3){
						inputContext_Set(3);
					}else if(id == R.id.pad4){
						inputContext_Set(4);
					}else if(id == R.id.pad5){
						inputContext_Set(5);
					}else if(id == R.id.pad6){
						inputContext_Set(6);
					}else if(id == R.id.pad7){
						inputContext_Set(7);
					}else if(id == R.id.pad8){
						inputContext_Set(8);
					}
					else if(id == R.id.pad9){
						inputContext_Set(9);
					}else if(id == R.id.pad0){
						inputContext_Set(0);
					}else if(id == R.id.return_confirm){
						returnKey();
					}else if(id == R.id.pad_cancel){
						cancel();
					}
				}else{
					if(id == R.id.pad1){
						inputContext_Confirm(1);
					}else if(id == R.id.pad2){
						inputContext_Confirm(2);
					}else if(id == R.id.pad3){
						inputContext_Confirm(3);
					}else if(id == R.id.pad4){
						inputContext_Confirm(4);
					}else if(id == R.id.pad5){
						inputContext_Confirm(5);
					}else if(id == R.id.pad6){
						inputContext_Confirm(6);
					}else if(id == R.id.pad7){
						inputContext_Confirm(7);
					}else if(id == R.id.pad8){
						inputContext_Confirm(8);
					}
					else if(id == R.id.pad9){
						inputContext_Confirm(9);
					}else if(id == R.id.pad0){
						inputContext_Confirm(0);
					}else if(id == R.id.return_confirm){
						returnKey();
					}else if(id == R.id.pad_cancel){
						cancel();
					}
				}
			}else if(operation.equals("talkRecorder")){
				if(id == R.id.pad1){
					inputContext(1);
				}else if(id == R.id.pad2){
					inputContext(2);
				}else if(id == R.id.pad3){
					inputContext(3);
				}else if(id == R.id.pad4){
					inputContext(4);
				}else if(id == R.id.pad5){
					inputContext(5);
				}else if(id == R.id.pad6){
					inputContext(6);
				}else if(id == R.id.pad7){
					inputContext(7);
				}else if(id == R.id.pad8){
					inputContext(8);
				}
				else if(id == R.id.pad9){
					inputContext(9);
				}else if(id == R.id.pad0){
					inputContext(0);
				}else if(id == R.id.return_confirm){
					returnKey_Open();
				}else if(id == R.id.pad_cancel){
					cancel();
				}
			}
			// The lock icon shows while the first slot is empty and the unlock icon once any digit
			// is entered.
			if("".equals(key0.getText().toString())){
				mKeyLock.setVisibility(View.VISIBLE);
				mKeyUnLock.setVisibility(View.GONE);
			}else{
				mKeyLock.setVisibility(View.GONE);
				mKeyUnLock.setVisibility(View.VISIBLE);
			}
		}
		   private void inputContext_Set(int i){
		    	// Digits fill the first empty slot; once all four are filled, further digits are
		    	// ignored until a check clears them.
		    	if("".equals(key0.getText().toString())){
		    		key0.setText("*");
		    		keys[0]=i+"";
		    	}else if("".equals(key1.getText().toString())){
		    		key1.setText("*");
		    		keys[1]=i+"";
		    	}else if("".equals(key2.getText().toString())){
		    		key2.setText("*");
		    		keys[2]=i+"";
		    	}else if("".equals(key3.getText().toString())){
		    		key3.setText("*");
		    		keys[3]=i+"";
		    		// The 100 ms pause lets the fourth star appear before the check runs; posting
		    		// to mHandler runs the check on the UI thread, which the views require.
		    		new Thread(){
		            public void run() {
		            try {
		            	sleep(100);
		            	mHandler.post(askConfirmation);
		            } catch (InterruptedException e) {
		            	LogManager.printStackTrace(e);
		            }
		            }
		    	}.start();
		    	}
		    }
		 private void inputContext_Confirm(int i){
		    	if("".equals(key0.getText().toString())){
		    		key0.setText("*");
		    		keysConfirm[0]=i+"";
		    	}else if("".equals(key1.getText().toString())){
		    		key1.setText("*");
		    		keysConfirm[1]=i+"";
		    	}else if("".equals(key2.getText().toString())){
		    		key2.setText("*");
		    		keysConfirm[2]=i+"";
		    	}else if("".equals(key3.getText().toString())){
		    		key3.setText("*");
		    		keysConfirm[3]=i+"";
		    		new Thread(){
		            public void run() {
		            try {
		            	sleep(100);
		            	mHandler.post(checkConfirmation);
		            } catch (InterruptedException e) {
		            	LogManager.printStackTrace(e);
		            }
		            }
		    	}.start();
		    	}
		    }
		   private void inputContext(int i){
		    	if("".equals(key0.getText().toString())){
		    		key0.setText("*");
		    		openkeys[0]=i+"";
		    	}else if("".equals(key1.getText().toString())){
		    		key1.setText("*");
		    		openkeys[1]=i+"";
		    	}else if("".equals(key2.getText().toString())){
		    		key2.setText("*");
		    		openkeys[2]=i+"";
		    	}else if("".equals(key3.getText().toString())){
		    		key3.setText("*");
		    		openkeys[3]=i+"";
		    		new Thread(){
		            public void run() {
		            try {
		            	sleep(100);
		            	mHandler.post(checkOpenKey);
		            } catch (InterruptedException e) {
		            	LogManager.printStackTrace(e);
		            }
		            }
		    	}.start();
		    	}
		    }
		 private void returnKey(){
    		 // Result code 2 marks a return from the "setKey" flow; returnKey_Open below uses 1
    		 // for the other flows.
    		 Intent i = new Intent(KeyActivity.this, SetCommonActivity.class);
             setResult(2, i);
             finish();
    	 }
		 private void returnKey_Open(){
    		 Intent i = new Intent(KeyActivity.this, com.sollevex.main.Voice360.class);
             setResult(1, i);
             finish();
    	 }
		 private void cancel(){
	    	    // Acts as backspace: it empties the last filled slot, and the digit stored for
	    	    // that slot is overwritten when the slot is refilled.
	    	    if(!"".equals(key3.getText().toString())){
	    	    	key3.setText("");
	    	    }else if(!"".equals(key2.getText().toString())){
	    	    	key2.setText("");
	    	    }else if(!"".equals(key1.getText().toString())){
	    	    	key1.setText("");
	    	    }else if(!"".equals(key0.getText().toString())){
	    	    	key0.setText("");
	    	}
		    }
	};
		    
    protected void addListeners() {	    	
    	key0.setOnClickListener(listener);
    	key1.setOnClickListener(listener);
    	key2.setOnClickListener(listener);
    	key3.setOnClickListener(listener);
    	pad0.setOnClickListener(listener);
    	pad1.setOnClickListener(listener);
    	pad2.setOnClickListener(listener);
    	pad3.setOnClickListener(listener);
    	pad4.setOnClickListener(listener);
    	pad5.setOnClickListener(listener);
    	pad6.setOnClickListener(listener);
    	pad7.setOnClickListener(listener);
    	pad8.setOnClickListener(listener);
    	pad9.setOnClickListener(listener);
    	pad_confirm.setOnClickListener(listener);
    	pad_cancel.setOnClickListener(listener);
    	
  }
    private void cancelText(){
    	key0.setText("");
    	key1.setText("");
    	key2.setText("");
    	key3.setText("");
    	// All slots were just cleared, so this always ends with the lock icon shown.
    	if("".equals(key0.getText().toString())){
			mKeyLock.setVisibility(View.VISIBLE);
			mKeyUnLock.setVisibility(View.GONE);
		}else{
			mKeyLock.setVisibility(View.GONE);
			mKeyUnLock.setVisibility(View.VISIBLE);
		}
    }
    private void shake(){
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A 300 ms vibration signals a wrong or mismatched PIN.
        v.vibrate(300);
    }
    private void translate(){
    	// Reverses the opening slides: the pad drops away below the screen and the header moves up
    	// off the top.
    	TranslateAnimation anim = new TranslateAnimation(0, 0, 0, mWindowHeight);
		anim.setDuration(500);
		TranslateAnimation animHead = new TranslateAnimation(0, 0, 0, 45-mWindowHeight);
		animHead.setDuration(500);
		mKeyLinear.startAnimation(anim);
		mKeyHead.startAnimation(animHead);
		// The views are hidden and the activity finished after 400 ms, before the 500 ms slide
		// completes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mKeyLinear.setVisibility(View.INVISIBLE);
				mKeyHead.setVisibility(View.INVISIBLE);
				finish();
			}
		}, 400);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back sets the same result codes as the confirm button in "openKey" and "setKey" modes. In
      // "talkRecorder" mode it does nothing.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
    	  String operation = bundle.getString("operation");
  		if(operation.equals("openKey")){
  			Intent i = new Intent(KeyActivity.this, com.sollevex.main.Voice360.class);
            setResult(1, i);
            finish();
  		}else if(operation.equals("setKey")){
  			Intent i = new Intent(KeyActivity.this, SetCommonActivity.class);
            setResult(2, i);
            finish();
  		}
      }
       // Returning true consumes every key press, so the key events never reach the default
       // Activity handling.
       return true;
    }
}
