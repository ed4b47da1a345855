/*
 * Shows a web page in a WebView under a title bar, with a progress bar and a back button that
 * closes the screen. onCreate takes the page address and title from the launching intent's
 * "voiceurl" and "voicetitle" extras. The base class's hooks wire everything up: findViews binds
 * the layout, addListeners attaches the progress, page and click handlers, and initViews
 * configures the WebView and then loads the page. If no network is available, the screen sends the
 * user to the wireless settings and closes instead.
 */
package com.sollevex.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevex.common.util.CheckNetwork;
import com.sollevex.main.R;

public class HelpActivity extends BaseActivity {
	private WebView mWebView;
	private ProgressBar mBarLoading;
	private ImageButton mBtnBack;
	private TextView mTvWebTitle;
	private String mUri;
	private String mTitle;
	@Override
	protected void findViews() {
		setContentView(R.layout.push);
		mWebView = (WebView)findViewById(R.id.webkitWebView1);
		mBarLoading = (ProgressBar)findViewById(R.id.barLoading);
		mBtnBack = (ImageButton)findViewById(R.id.btnBack);
		mTvWebTitle = (TextView)findViewById(R.id.webtitle);
	}

	@Override
	protected void addListeners() {
		// Page load progress (0 to 100) drives the bar directly; MyWebClient controls when the bar
		// is visible.
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				mBarLoading.setProgress(progress);
			}
		});
		
		mWebView.setWebViewClient(new MyWebClient());
        mBtnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
            public void onClick(View v) {
                finish();
            }
        });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so mUri and mTitle are already set if the base
		// class's creation step runs initViews.
		Bundle extras = getIntent().getExtras();
		mUri = extras.getString("voiceurl");
		mTitle = extras.getString("voicetitle");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Shows the progress bar when a page starts loading and hides it when it finishes, including
	 * pages reached through links.
	 */
	class MyWebClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mBarLoading.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mBarLoading.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first; only when there is nothing left to go
		// back to does the key reach the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                    mWebView.goBack();  
                    return true;
        }     
        return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void initViews() {
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); 
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// Without a network the page is not loaded: a toast asks the user to connect, the wireless
		// settings screen opens, and this activity finishes.
		if(!CheckNetwork.isAllNetworkAvailable(this)){
			Toast.makeText(this, getString(R.string.please_connect_network), Toast.LENGTH_LONG).show();
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			finish();
		}else{
			// A null or empty title leaves the layout's own title text in place.
			if(mTitle!=null && !mTitle.equals("")){
				mTvWebTitle.setText(mTitle);
			}
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// An empty or missing address falls back to the built-in help page.
					if(mUri != null && !mUri.equals("")){
						mWebView.loadUrl(mUri);
					}else{
					mWebView.loadUrl("http://help.example/download/gift.html");
					}
				}
			});
		}
	}

	@Override
	protected void refresh() {

	}

}
