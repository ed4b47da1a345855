/*
 * Routes app start-up and, on a first run, walks the user through a permission checklist. onCreate
 * reads two flags from the "cfg" preferences. A pending protocol sends the user to
 * ProtocolActivity, and a finished walkthrough goes straight to Voice360. Otherwise the splash
 * layout shows four buttons that are enabled one at a time. The storage, contacts and microphone
 * buttons each check or request their permission. The answer comes back either at once or through
 * onRequestPermissionsResult under codes 102, 103 and 104, and both paths call the matching step
 * method. stepFourOK stores the finished flag and opens Voice360, so the checklist runs only until
 * it has been completed once.
 */
package com.sollevex.will.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.main.R;
import com.sollevex.main.Voice360;
import com.sollevex.will.util.CheckRecord;
import com.sollevex.will.util.ContactManager;
import com.sollevex.will.util.FileUtil;
import com.sollevex.will.util.NewKeyList;

public class SplashActivity extends BaseActivity {

    private Button btnTwo;
    private Button btnThree;
    private Button btnFour;
    private Button btnOK;

    /**
     * A message with what 0 or 1 shows a different tip toast and then opens the system settings
     * page for this app's own package; any other value only reaches the base handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                Toast.makeText(SplashActivity.this, getString(R.string.check_permission_tips_one), Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }else if(msg.what == 1){
                Toast.makeText(SplashActivity.this, getString(R.string.check_permission_tips_two), Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences("cfg", MODE_PRIVATE);
        boolean protocolPending;
        boolean walkthroughDone;
        // The protocol flag defaults to true, so a fresh install with no stored value counts as
        // pending and goes to ProtocolActivity first.
        protocolPending = settings.getBoolean(NewKeyList.PREFERENCE_SWITCH_PROTOCOL_OK, true);
        // The walkthrough flag defaults to false; stepFourOK and the OK button set it to true.
        walkthroughDone = settings.getBoolean(NewKeyList.PREFERENCE_SWITCH_FIRST_LAUNCH, false);
        if (protocolPending) {
            startActivity(new Intent(this, ProtocolActivity.class));
            // finish() only schedules teardown, so the rest of onCreate still runs and inflates
            // the layout on this path and on the Voice360 path as well.
            finish();
        }
        else {
            if(walkthroughDone) {
                Intent intent = new Intent(this, Voice360.class);
                startActivity(intent);
                finish();
            }
        }


        setContentView(R.layout.splash);
        setWindowStatus();

        TextView title = findViewById(R.id.tvTitle);
        title.getPaint().setFakeBoldText(true);

        btnTwo = findViewById(R.id.btnTwo);
        btnThree = findViewById(R.id.btnThree);
        btnFour = findViewById(R.id.btnFour);
        btnOK = findViewById(R.id.btnOK);

        // Must follow the findViewById calls above, because initStep and every step method
        // dereference the four button fields; only the storage button starts enabled.
        initStep();

        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A request flag marks a permission that is not granted and has no rationale to
                // show, as on a first request. Either flag sends one request for both storage
                // permissions under code 102.
                boolean requestWrite = false;
                boolean requestRead = false;

                // A granted write permission runs the test write, whose result is ignored, and
                // moves on to the contacts step right away.
                if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    FileUtil.writeTestFile();
                    btnTwo.setText(getString(R.string.check_two_ok));
                    stepTwoOK();
                }else {
                    // shouldShowRequestPermissionRationale returns true after an earlier denial;
                    // that case shows the error text but still advances, so a refused permission
                    // never blocks the checklist.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestWrite = true;
                    } else {
                        btnTwo.setText(getString(R.string.check_two_error));
                        stepTwoOK();
                    }
                }

                // The read check runs even when the write branch has already advanced; with both
                // granted, the same text and step are applied twice, which leaves the same state
                // because stepTwoOK sets fixed values.
                if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    FileUtil.readTestFile();
                    btnTwo.setText(getString(R.string.check_two_ok));
                    stepTwoOK();
                }else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestRead = true;
                    } else {
                        btnTwo.setText(getString(R.string.check_two_error));
                        stepTwoOK();
                    }
                }


                // Both permissions are requested together even if only one flag is set, and the
                // reply is handled under case 102.
                if(requestWrite || requestRead) {
                    ActivityCompat.requestPermissions(SplashActivity.this, new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 102);
                }
            }
        });

        btnThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                    // checkContact returns 1 only when the contacts query yields a cursor; either
                    // result advances to the microphone step and differs only in the button text.
                    if(ContactManager.checkContact(SplashActivity.this) == 1) {
                        btnThree.setText(getString(R.string.check_three_ok));
                        stepThreeOK();
                    }else {
                        btnThree.setText(getString(R.string.check_three_error));
                        stepThreeOK();
                    }
                }else{
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.READ_CONTACTS)) {
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[] {
                                Manifest.permission.READ_CONTACTS,
                        }, 103);
                    } else {
                        btnThree.setText(getString(R.string.check_three_error));
                        stepThreeOK();
                    }
                }
            }
        });

        btnFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    // With permission granted, a short live recording test decides the result; a
                    // failed test sets the error text but does not call stepFourOK, so the
                    // microphone button stays enabled for another try.
                    if (CheckRecord.getRecordState() == CheckRecord.STATE_SUCCESS) {
                        btnFour.setText(R.string.check_four_ok);
                        stepFourOK();
                    } else {
                        btnFour.setText(R.string.check_four_error);
                    }
                }else{
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        // The reply arrives under code 104 in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[] {
                                Manifest.permission.RECORD_AUDIO
                        }, 104);

                    } else {
                        btnFour.setText(R.string.check_four_error);
                        stepFourOK();
                    }
                }
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // commit() writes synchronously, so the finished flag is stored before Voice360
                // starts and the next launch skips the checklist.
                SharedPreferences settings = getSharedPreferences("cfg", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(NewKeyList.PREFERENCE_SWITCH_FIRST_LAUNCH, true);
                editor.commit();

                Intent intent = new Intent(SplashActivity.this, Voice360.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * These BaseActivity hooks are left empty; all view setup happens in onCreate.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void refresh() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode) {
            case 102:
                // Only the first result is inspected, and an empty array, as from an interrupted
                // request, counts as a denial; for code 102 the first entry is
                // WRITE_EXTERNAL_STORAGE, so the read result does not affect the text.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    btnTwo.setText(getString(R.string.check_two_ok));
                    stepTwoOK();
                } else {
                    btnTwo.setText(getString(R.string.check_two_error));
                    stepTwoOK();
                }
                break;
            case 103:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    btnThree.setText(getString(R.string.check_three_ok));
                    stepThreeOK();
                } else {
                    btnThree.setText(getString(R.string.check_three_error));
                    stepThreeOK();
                }
                break;
            case 104:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    btnFour.setText(R.string.check_four_ok);
                    stepFourOK();
                } else {
                    btnFour.setText(R.string.check_four_error);
                    stepFourOK();
                }
                break;
        }
    }

    /**
     * Initial state: the storage button is active in white and the other three are disabled.
     */
    private void initStep() {
        btnTwo.setTextColor(Color.WHITE);
        btnTwo.setEnabled(true);

        btnThree.setEnabled(false);

        btnFour.setEnabled(false);

        btnOK.setEnabled(false);
    }

    /**
     * Each step method sets the enabled state of all four buttons, so after any of these calls
     * exactly one button is enabled; the fixed colour 0xFF515151 marks a completed step and white
     * marks the active one.
     */
    private void stepTwoOK() {
        btnTwo.setTextColor(0xFF515151);
        btnTwo.setEnabled(false);

        btnThree.setTextColor(Color.WHITE);
        btnThree.setEnabled(true);

        btnFour.setEnabled(false);

        btnOK.setEnabled(false);
    }

    private void stepThreeOK() {
        btnTwo.setEnabled(false);

        btnThree.setTextColor(0xFF515151);
        btnThree.setEnabled(false);

        btnFour.setTextColor(Color.WHITE);
        btnFour.setEnabled(true);

        btnOK.setEnabled(false);
    }

    private void stepFourOK() {
        btnTwo.setEnabled(false);

        btnThree.setEnabled(false);

        btnFour.setTextColor(0xFF515151);
        btnFour.setEnabled(false);

        // The OK button is enabled here, but this same method then stores the flag and leaves for
        // Voice360 at once, as the OK button's own handler does.
        btnOK.setTextColor(Color.WHITE);
        btnOK.setEnabled(true);

        // Marks the walkthrough finished so that onCreate skips the checklist on later launches.
        SharedPreferences settings = getSharedPreferences("cfg", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(NewKeyList.PREFERENCE_SWITCH_FIRST_LAUNCH, true);
        editor.commit();

        Intent intent = new Intent(SplashActivity.this, Voice360.class);
        startActivity(intent);
        finish();
    }
}
