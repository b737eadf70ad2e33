/*
 * Shows a web page inside the app under a title bar. The title is a string resource id and the
 * address a string, both read from the starting intent, and the home button finishes the screen.
 */
package com.lorsatix.newcllay.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;

/**
 * 앱 안에서 웹 페이지를 보여준다. extras: 제목 문자열 id, 주소.
 */
public class TalkWebview extends TalkActivity {

    public static final String TAG = "TalkWebview";
    public static final String ACTIVITY_TITLE_KEY = "activity_title_key";
    public static final String WEBVIEW_URL = "webview_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarColorDefault();
        setContentView(R.layout.webview_activity);

        findViewById(R.id.layout_title_bar).setBackgroundColor(getGroupColor());
        setStatusBarColor(getGroupColor());
        findViewById(R.id.btn_title_left_home).setOnClickListener(this);
        // -1 means the title extra is absent, so the layout's own title text stays.
        int titleId = getIntent().getIntExtra(ACTIVITY_TITLE_KEY, -1);
        if (titleId != -1) {
            ((TextView) findViewById(R.id.text_title_name)).setText(titleId);
        }

        WebView webView = (WebView) findViewById(R.id.webview);
        // Links open inside this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(WEBVIEW_URL);
        // Without a URL extra the web view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_left_home) {
            finish();
        }
    }
}
