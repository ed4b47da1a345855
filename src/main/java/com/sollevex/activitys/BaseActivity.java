package com.sollevex.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.sollevex.common.util.ActivityIsRunning;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. onCreate runs getConfigParams, findViews, initViews and addListeners in
 * that order, and onResume calls refresh. Subclasses must create their views in findViews and may
 * rely on them in refresh.
 */
public abstract class BaseActivity extends Activity {

	private ActivityIsRunning mActivityIsRunning;
	private  Toast  mToast;
	private PreferenceUtil mPreferenceUtil;
	private boolean mIsCurrentRun;
	private boolean mIsHomeCurrentRun;
	private int audioManagerMode;
	
	/**
	 * Static, so every screen shares it. It is created on the first onCreate and never cleared
	 * here.
	 */
	protected static List<BaseActivity> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferenceUtil = new PreferenceUtil(this);
		
	    // Marks a fresh start, so the next onResume may ask for the startup password.
	    mIsCurrentRun = true;
		getConfigParams();
		findViews();
		initViews();
		addListeners();
		if (mList == null) {
			mList = new ArrayList<>();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must exist before passwordDetection, which calls into it.
		mActivityIsRunning = new ActivityIsRunning(this);
		LogManager.e("BaseActivity", "activity ----" + getClass().getName());	
        passwordDetection();
		// Runs on every resume, after the password screen may already have been started, so it
		// must be safe to repeat.
		refresh();
	}

	/**
	 * 获取配置文件里，即SharedPreferences里，对应key的int值
	 * 
	 * @param key
	 *            键值
	 * @param defalut
	 *            默认值
	 * @return 返回从配置文件里，即SharedPreferences里 对应key的int值
	 */
	protected int getInt(String key, int defalut) {
		return mPreferenceUtil.getInt(key, defalut);
	}

	/**
	 * 获取配置文件里，即SharedPreferences里，对应key的float值
	 * 
	 * @param key
	 *            键值
	 * @param defalut
	 *            默认值
	 * @return 返回从配置文件里，即SharedPreferences里 对应key的float值
	 */
	protected float getFloat(String key, float defalut) {
		return mPreferenceUtil.getFloat(key, defalut);
	}

	/**
	 * 获取配置文件里，即SharedPreferences里，对应key的boolean值
	 * 
	 * @param key
	 *            键值
	 * @param defalut
	 *            默认值
	 * @return 返回从配置文件里，即SharedPreferences里 对应key的boolean值
	 */
	protected boolean getBoolean(String key, boolean defalut) {
		return mPreferenceUtil.getBoolean(key, defalut);
	}

	/**
	 * 获取配置文件里，即SharedPreferences里，对应key的String值
	 * 
	 * @param key
	 *            键值
	 * @param defalut
	 *            默认值
	 * @return 返回从配置文件里，即SharedPreferences里 对应key的String值
	 */
	protected String getString(String key, String defalut) {
		return mPreferenceUtil.getString(key, defalut);
	}

	/**
	 * 获取配置文件里，即SharedPreferences里，对应key的long值
	 * 
	 * @param key
	 *            键值
	 * @param defalut
	 *            默认值
	 * @return 返回从配置文件里，即SharedPreferences里 对应key的long值
	 */
	protected long getLong(String key, long defalut) {
		return mPreferenceUtil.getLong(key, defalut);
	}

	/**
	 * 把key，int 的键值对存到配置文件里，即SharedPreferences里
	 * 
	 * @param key
	 * @param value
	 */

	protected void setPrefrence(String key, int value) {
		mPreferenceUtil.setPrefrence(key, value);
	}

	/**
	 * 把key，float 的键值对存到配置文件里，即SharedPreferences里
	 * 
	 * @param key
	 * @param value
	 */
	protected void setPrefrence(String key, float value) {
		mPreferenceUtil.setPrefrence(key, value);
	}

	/**
	 * 把key，boolean 的键值对存到配置文件里，即SharedPreferences里
	 * 
	 * @param key
	 * @param value
	 */
	protected void setPrefrence(String key, boolean value) {
		mPreferenceUtil.setPrefrence(key, value);
	}

	/**
	 * 把key，String 的键值对存到配置文件里，即SharedPreferences里
	 * 
	 * @param key
	 * @param value
	 */
	protected void setPrefrence(String key, String value) {
		mPreferenceUtil.setPrefrence(key, value);
	}

	/**
	 * 把key，long 的键值对存到配置文件里，即SharedPreferences里
	 * 
	 * @param key
	 * @param value
	 */
	protected void setPrefrence(String key, long value) {
		mPreferenceUtil.setPrefrence(key, value);
	}

	/**
	 * One Toast is reused, so rapid calls replace the text shown instead of queueing several long
	 * toasts.
	 */
	protected void showToast(String text){
		if (mToast == null) {
		    mToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		}else{
			mToast.setText(text);
		}
		mToast.show();
	}
	
	/**
     * 沉浸式标题栏
     */

    protected void setWindowStatus() {
        // 4.4及以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both flags let content draw under the status and navigation bars. The main color
            // background fills the area behind them.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setBackgroundDrawableResource(R.color.main_color);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request 864 only clear both password flags. They return before the
		// resultCode checks and before super.onActivityResult.
		if (requestCode == 864) {
            mIsCurrentRun = false;
            mIsHomeCurrentRun = false;
			return;
		}
		
		// Activity.RESULT_CANCELED is 0, so a plain back press from a started screen also clears
		// both flags. RESULT_OK (-1) matches neither branch.
		if (resultCode == 0) {
			mIsCurrentRun = false;
			mIsHomeCurrentRun = false;
			
		}else if(resultCode == 1){
			if (mActivityIsRunning != null && mActivityIsRunning.voice360IsBaseRun()) { //跳转到系统桌面，否则关闭当前页面
				 Intent intent = new Intent();  
				 intent.setAction(Intent.ACTION_MAIN);  
				 intent.addCategory(Intent.CATEGORY_HOME);  
				 startActivity(intent);
			}else {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActivityIsRunning = new ActivityIsRunning(this);
		// If the app is no longer in front, this flag makes the next onResume ask for the password
		// whatever screen is on top.
		if (!mActivityIsRunning.activityIsRun()) {  //返回桌面
			mIsHomeCurrentRun = true;
			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected abstract void findViews();

	protected abstract void initViews();

	protected abstract void addListeners();

	protected void getConfigParams() {

	}

	protected abstract void refresh();



	/**
     * 检测是否需要进入开屏密码页面
     */
 
    private void passwordDetection() {
        // The key screen (request 865) opens only when the feature is on, a start or return is
        // pending, a key is stored, and either this screen is on top without voice360IsBaseRun or
        // the app came back from the background. The flags are cleared only in onActivityResult,
        // so every resume until then may start it again.
        if (getBoolean("PKEY_VOICE_OPEN_PASSWORD", false)) { //若是打开了锁屏密码
        	if (mIsCurrentRun || mIsHomeCurrentRun) {
				if ((mActivityIsRunning.topIsBaseActivity() && (!mActivityIsRunning.voice360IsBaseRun())) || mIsHomeCurrentRun) {
					if (!"".equals(getString("PKEY_VOICE_KEY_SET", ""))) { //密码不为空，才跳转
						Intent intent = new Intent(this, KeyActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("operation", "openKey");  //进入开屏密码
						intent.putExtras(bundle);
						startActivityForResult(intent, 865);
					}
				}
			}
        }
    }
    
    


  /**
   * Volume keys are always consumed, on down and up alike, so the system never applies its own
   * stream choice. Only STREAM_MUSIC changes, on down and repeat events.
   */
  @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
  	 //判断按下的键码. KEYCODE_VOLUME_UP 加大音量 KEYCODE_VOLUME_DOWN 减小声音
  	 if (event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP) {
  		 if (event.getAction()==KeyEvent.ACTION_DOWN||event.getAction()==KeyEvent.ACTION_MULTIPLE) {
  			 AudioManager adu = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
           adu.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
               AudioManager.FLAG_SHOW_UI);
  		 }
  		 return true;
  	 }
  	 if (event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN) {
  		 if (event.getAction()==KeyEvent.ACTION_DOWN||event.getAction()==KeyEvent.ACTION_MULTIPLE) {
  			 AudioManager adu = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
           adu.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
               AudioManager.FLAG_SHOW_UI);
  		 }
  		 return true;
  	 }
      return super.dispatchKeyEvent(event);
    }

  
  /*******
   * 切换到电话中模式，并记住原来的模式
   */
  protected void switchingModesInCall() {
	  AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	  // The previous mode is saved for restorationModes. A second call in a row overwrites it with
	  // MODE_IN_CALL, which is already set.
	  audioManagerMode = audioManager.getMode();
	  audioManager.setMode(AudioManager.MODE_IN_CALL);
  }
  /***
   * 切换到正常模式，并记住原来的模式
   */
  protected void switchingModesNormal() {
	  AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	  // Same rule as above: a second call in a row saves MODE_NORMAL.
	  audioManagerMode = audioManager.getMode();
	  audioManager.setMode(AudioManager.MODE_NORMAL);
  }
  /***
   * 切换在电话中模式与正常模式切换
   * 
   */
  protected void switchingModes() {
	  // Saves nothing, so restorationModes still returns to the mode saved by the last
	  // switchingModesInCall or switchingModesNormal.
	  AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	  if(audioManager.getMode() == AudioManager.MODE_NORMAL){
		  audioManager.setMode(AudioManager.MODE_IN_CALL);
	  }else{
		  audioManager.setMode(AudioManager.MODE_NORMAL);
	  }
	 
  }
  
  /**
   * 还原模式
   */
  protected void restorationModes(){
	  AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	  // If neither saving method ran, audioManagerMode is 0, which is MODE_NORMAL.
	  if(audioManager.getMode() != audioManagerMode){
		  audioManager.setMode(audioManagerMode);
	  }
	 
  }
}
