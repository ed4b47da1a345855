/*
 * Shows the app's home screen. It links to recording, call history, settings and payment screens,
 * checks the server for a newer app build, and reflects the user's membership status. onCreate
 * reads the cached open_id and day count from the "cfg" preferences and starts a version-check
 * thread. Each onResume restarts three background services and, when an open_id is known, queries
 * the server for remaining membership days. Both worker threads only post message codes 0 and 1 to
 * mHandler. The handler then either launches the update dialog or updates the account label, the
 * stored membership flags and the expiry banner.
 */
package com.sollevex.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.activitys.RecordActivity;
import com.sollevex.activitys.TalkRecordActivity;
import com.sollevex.common.util.BlacklistNotification;
import com.sollevex.common.util.MoveReminderData;
import com.sollevex.common.util.SystemUtil;
import com.sollevex.contacts.DataObserverService;
import com.sollevex.services.BootStartupServices;
import com.sollevex.services.MainService;
import com.sollevex.set.NewSetStatic;
import com.sollevex.will.activitys.PayChooseActivity;
import com.sollevex.will.util.AppVersion;
import com.sollevex.will.util.CompareVersion;
import com.sollevex.will.util.GetPrepayId;
import com.sollevex.will.util.NewKeyList;
import com.sollevex.will.util.SaveJson;

import model.UpdateConfig;

import org.json.JSONObject;

import update.UpdateAppUtils;

public class Voice360 extends BaseActivity {

    private LinearLayout mLLVoiceRecord;
    private LinearLayout mLLSetting;
    private LinearLayout mLLTalkRecord;
    private LinearLayout mLLAccount;
    private TextView mAccountText;
    private TextView mTvAppVersion;
    private Context context;
    private Intent mMainService;
    /**
     * An empty value means no account is linked, and updateVipDay then sends no request at all.
     */
    private String open_id = "";
    /**
     * Kept as the server's string and parsed with Integer.valueOf only in the handler; the default
     * "0" falls into the non-member branch.
     */
    private String vipDay = "0";
    private String isPurcharased = "0";

    private LinearLayout mLlTimeoutTitle;
    private TextView mTvScrollingTimeOut;
    private ImageView mIbScrollingClose;
    /**
     * Written by the version-check thread just before it posts message 0, so the handler can read
     * the server's title, content, URL and force flag from it.
     */
    private AppVersion appVersion;

    /**
     * When true, the next tap on the banner opens Wi-Fi settings and clears the flag; otherwise
     * the tap opens the payment screen.
     */
    private boolean mIsSetting;


    @Override
    protected void initViews() {

    }

    @Override
    protected void getConfigParams() {
        super.getConfigParams();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setWindowStatus();
        MoveReminderData move = new MoveReminderData(this);
        move.moveRemiderData();

        // Seeds the fields from values saved by an earlier run; open_id decides whether
        // updateVipDay queries the server.
        SharedPreferences shared = getSharedPreferences("cfg", MODE_PRIVATE);
        vipDay = shared.getString(NewKeyList.PREFERENCE_IS_VIP_DAY, "0");
        open_id = shared.getString(NewKeyList.PREFERENCE_OPEN_ID, "");


        // The request runs off the main thread, and any result goes back through mHandler so that
        // no view is touched here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String questr = NewKeyList.SERVER_URL + "/selectAppVersion?packagename=com.sollevex.main";
                JSONObject obj = GetPrepayId.getPrepayId(questr);
                if (obj != null) {
                    appVersion = SaveJson.saveAppversion(obj);
                    if (appVersion != null) {
                        // Only a result of 1, meaning the server's code is ahead of the installed
                        // version name, triggers the update prompt; an equal or older remote
                        // version posts nothing.
                        int comparison = CompareVersion.compareVersion(appVersion.getCode(), CompareVersion.getVersionName(Voice360.this));
                        if (comparison == 1) {//远程
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected void findViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.index);
        mLLVoiceRecord = (LinearLayout) findViewById(R.id.voiceRecorder_only);
        mLLTalkRecord = (LinearLayout) findViewById(R.id.talkRecorder);
        mLLSetting = (LinearLayout) findViewById(R.id.btnSetting);
        mLLAccount = (LinearLayout) findViewById(R.id.btn_Acount);
        mAccountText = (TextView) findViewById(R.id.accountText);
        mTvAppVersion = (TextView) findViewById(R.id.app_version);
        mLlTimeoutTitle = (LinearLayout) findViewById(R.id.llTimeoutTitle);
        mTvScrollingTimeOut = (TextView) findViewById(R.id.tvScrollingTimeOut);
        mIbScrollingClose = (ImageView) findViewById(R.id.ibScrollingClose);
    }

    @Override
    protected void refresh() {
        // Re-applied on every refresh so the notification matches the stored switch: it is shown
        // when the switch is on and cancelled when it is off.
        boolean isRefuseReply = getBoolean("PKEY_STRING_REFUSER_REPLY_SMS_OPEN", false);
        if (isRefuseReply) {
            BlacklistNotification.getInstance(context).showNotification(true);
        } else {
            BlacklistNotification.getInstance(context).cancelNotification();
        }
        String versionName = SystemUtil.getAppVersionName(this);
        // If the version name cannot be read, the label keeps its layout text.
        if (versionName != null) {
            mTvAppVersion.setText(getString(R.string.version_code) + versionName);
        }
    }

    @Override
    protected void addListeners() {
        mIbScrollingClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlTimeoutTitle.setVisibility(View.GONE);
            }
        });
        mTvScrollingTimeOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mIsSetting) {
                    mIsSetting = false;
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Voice360.this, PayChooseActivity.class);
                    startActivity(intent);
                }
            }
        });


        mLLVoiceRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Voice360.this, RecordActivity.class);
                startActivity(intent);
            }
        });
        mLLTalkRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Voice360.this, TalkRecordActivity.class);
                startActivity(intent);
            }
        });
        mLLSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Voice360.this, NewSetStatic.class);
                startActivity(intent);
            }
        });

        mLLAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Voice360.this, PayChooseActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Starting an already running service only delivers another start command to it, so calling
     * this on every resume keeps the three services running without duplicating them.
     */
    private void startService() {
        mMainService = new Intent(Voice360.this, MainService.class);
        startService(mMainService);
        Intent intent = new Intent(this, DataObserverService.class);
        startService(intent);
        Intent intent2 = new Intent(this, BootStartupServices.class);
        startService(intent2);
    }

    /**
     * Running the membership query here, not only in onCreate, refreshes the label and banner
     * after returning from the payment screen.
     */
    protected void onResume() {
        super.onResume();
        startService();
        updateVipDay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 from a child screen closes this screen as well; any other code is
        // just passed to the superclass.
        if (resultCode == 1) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onPause() {
        super.onPause();
        // The banner is hidden when the screen is left, and only the next membership reply
        // (message 1) can show it again.
        mLlTimeoutTitle.setVisibility(View.GONE);
    }


    /**
     * Created with the default constructor while the activity is built on the main thread, so it
     * binds to the main looper and handleMessage runs on the UI thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                UpdateConfig config = new UpdateConfig();
                // Only a force flag of exactly "1" makes the update mandatory; any other value
                // offers it as optional.
                if (appVersion.getForce_flag().equals("1")) {
                    config.setForce(true);
                } else {
                    config.setForce(false);
                }
                UpdateAppUtils.getInstance().updateConfig(config).apkUrl(appVersion.getFile_url()).updateTitle(appVersion.getTitle()).updateContent(appVersion.getContent()).update();
            } else if (msg.what == 1) {
                // VIP status: show the expiry banner when fewer than 5 days remain or when not a VIP
                if (Integer.valueOf(vipDay) > 0) {
                    setPrefrence("activition", true);
                    mAccountText.setText(getString(R.string.user_vip));
                    setPrefrence(NewKeyList.PREFERENCE_IS_VIP, true);
                    if(Integer.valueOf(vipDay) < 5) {
                        mLlTimeoutTitle.setVisibility(View.VISIBLE);
                        mTvScrollingTimeOut.setText(R.string.buy_package_toast_time_out_scrolling);
                    } else {
                        mLlTimeoutTitle.setVisibility(View.GONE);
                    }
                } else {
                    setPrefrence("activition", false);
                    mAccountText.setText(getString(R.string.user_common));
                    mLlTimeoutTitle.setVisibility(View.VISIBLE);
                    mTvScrollingTimeOut.setText(R.string.buy_package_toast_time_out_default);
                    setPrefrence(NewKeyList.PREFERENCE_IS_VIP, false);
                }
                // The latest day count is saved so that the next onCreate starts from it.
                setPrefrence(NewKeyList.PREFERENCE_IS_VIP_DAY, vipDay);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 会员有效期
     */
    private void updateVipDay() {
        if (!open_id.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String questr = NewKeyList.SERVER_URL + "/orderlist?open_id=" + open_id;
                    JSONObject obj = GetPrepayId.getPrepayId(questr);
                    if (obj != null) {
                        // optString returns an empty string when the key is absent, so a reply
                        // without vipDay posts no message and the screen stays unchanged.
                        if (!obj.optString("vipDay").equals("")) {
                            vipDay = obj.optString("vipDay");
                            isPurcharased = obj.optString("purchased");
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                }
            }).start();
        }
    }
}
