/*
 * Web page screen that SuperLinkClickSpan opens: the intent's title string goes into the header
 * text view, and its url is loaded into the layout's WebView.
 */
package com.fenbenia.gps.activity.test;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenbenia.gps.R;

/**
 * Shows the page given in the extras "url" and "title".
 */
public class WebBrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because both findViewById calls look up views that exist
        // only in it.
        setContentView(R.layout.activity_web_browser);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("url"));
    }
}
