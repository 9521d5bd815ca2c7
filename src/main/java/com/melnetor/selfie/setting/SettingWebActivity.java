package com.melnetor.selfie.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;

/** A web page in the app: extra "text" is the title, "http" the page's address. */
public class SettingWebActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_web);
        ((TextView) findViewById(R.id.tv_setting_web_title)).setText(getIntent().getStringExtra("text"));
        findViewById(R.id.iv_setting_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.wv_setting_web);
        // Links open in the same view instead of leaving the app.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("http");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
