/*
 * The first test button goes through GPSelevation instead, initialising it on first use and
 * querying once init progress reaches 100. The other three fill the coordinate field, press the
 * query button and read back the elevation, and each step relies on what the earlier ones left on
 * the page. Both paths report the height in a dialog.
 */
package com.fenbenia.gps.activity.test;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenbenia.gps.R;
import com.fenbenia.gps.util.DialogXUtil;
import com.fenbenia.gps.util.GPSelevation;
import com.fenbenia.pub.logger.LogPrinter;

/**
 * Manual test screen that loads the elevation page into its own WebView and drives it through
 * evaluateJavascript. Each script only has an effect if its element id exists on that page.
 */
public class TestActivity extends BaseActivity {
    GPSelevation myGPSelevation;
	WebView myWebView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		myWebView = findViewById(R.id.webview);
		// JavaScript must be enabled before loadUrl, or neither the page's scripts nor
		// evaluateJavascript will run.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl(GPSelevation.ELEVATION_URL);
        
		findViewById(R.id.tv_test).setOnClickListener((view)->{
			webviewTest("38.635251","114.50625");
		});
        
		findViewById(R.id.tv_test_2).setOnClickListener(view->{
			Toast.makeText(this,"asdfasdf",Toast.LENGTH_SHORT).show();
			inject();
		});
		findViewById(R.id.tv_test_3).setOnClickListener(view->{
			Toast.makeText(this,"提交",Toast.LENGTH_SHORT).show();
			inject2();
		});
		findViewById(R.id.tv_test_4).setOnClickListener(view->{
			Toast.makeText(this,"提取高度",Toast.LENGTH_SHORT).show();
			inject3();
		});
	}
    
    //注入代码
    public void inject() {
        myWebView.evaluateJavascript("document.getElementById('single_point_coords').value='37.123,114.562'",null);
    }
	
    //注入代码
    public void inject2() {
        // The callback only logs what the click expression returns, which is not the elevation;
        // inject3 reads that.
        myWebView.evaluateJavascript("document.getElementById('single_point_button').click()",s->{
			LogPrinter.v("===================================");
			LogPrinter.v(s);
		});
    }
    
    //注入代码
	public void inject3() {
		myWebView.evaluateJavascript("document.getElementById('single_point_elevation').innerHTML;", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
				if(TextUtils.isEmpty(s)) {
					return;
				}
				// evaluateJavascript returns a JSON value, so a string arrives quoted. For
				// example, "\"123.4 Meters\"" becomes 123.4 meters, which gives index 6, and the
				// dialog shows 123.4.
				s = s.trim().toLowerCase().replace("\"","");
				int index = s.indexOf("meters");
				// A result without "meters", or one that starts with it, shows nothing.
				if(index > 0) {
					DialogXUtil.showDialog(String.format("海报高度：%s米",s.substring(0,index).trim()));
				}
			}
		});
    }
    
    public void webviewTest(String lat,String lng) {
		GPSelevation.ElevationCallback callback = (event, data) -> {
			if(event == GPSelevation.ElevationCallback.EVENT_FINISH) {
				DialogXUtil.showDialog(String.format("海报高度：%s米", data));
			}
		};
		// Queries directly once initialised; otherwise the query waits for the init progress
		// callback to report 100 or more.
		if(getMyGPSelevation().isIninted()) {
			getMyGPSelevation().query(lat, lng, callback);
		} else {
			getMyGPSelevation().init(progress -> {
				if(progress >= 100) getMyGPSelevation().query(lat, lng, callback);
			});
		}
    }
	
	public GPSelevation getMyGPSelevation() {
		// Created on first access and kept for later taps.
		if(myGPSelevation == null) {
			myGPSelevation = new GPSelevation(getContext());
		}
		return myGPSelevation;
	}
	
	public void setMyGPSelevation(GPSelevation myGPSelevation) {
		this.myGPSelevation = myGPSelevation;
	}
}
