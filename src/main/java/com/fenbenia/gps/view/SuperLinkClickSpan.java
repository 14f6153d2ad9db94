package com.fenbenia.gps.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenbenia.gps.activity.test.WebBrowserActivity;
import com.fenbenia.gps.util.CommonUtils;

/**
 * A link in text that opens url in WebBrowserActivity under title. It only handles the click: the
 * text is drawn as the spans beside it set the paint.
 */
public class SuperLinkClickSpan extends ClickableSpan {
    Context context;
    String url;
    String title;

    public SuperLinkClickSpan(Context context, String url, String title) {
        this.context = context;
        this.url = url;
        this.title = title;
    }

    @Override
    public void onClick(View widget) {
        CommonUtils.startActivity(context, WebBrowserActivity.class,
                CommonUtils.nBundle(new String[]{"url", "title"}, new String[]{url, title}));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }
}
