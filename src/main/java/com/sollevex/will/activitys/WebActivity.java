/*
 * Shows a web page whose address comes from the launching intent, under a bold title bar with a
 * back icon that closes the activity.
 */
package com.sollevex.will.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.main.R;

public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web);

        Intent intent = getIntent();
        // The caller must put the page address under the extra key "url"; it is passed to the
        // WebView unchanged.
        String url = intent.getStringExtra("url");

        setWindowStatus();

        // 标题栏
        TextView title = (TextView) findViewById(R.id.tvTitle);
        ImageView tvBack = (ImageView) findViewById(R.id.tvBack);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(url);

        // 初始化控件
        title.getPaint().setFakeBoldText(true);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply finishes this activity, returning to the one below it on the task
                // stack.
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
}
