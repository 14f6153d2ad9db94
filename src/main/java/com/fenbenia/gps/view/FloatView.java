/*
 * Inflates the floatview layout into this LinearLayout and, on each measure pass, reports the
 * measured size of its pnl_root child to an optional listener. A handler on the creating thread's
 * looper reports this view's own measured size when it receives MSG_SIZE_CHANGED.
 */
package com.fenbenia.gps.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenbenia.gps.R;
import com.fenbenia.gps.inter.OnLayoutChangedListener;

public class FloatView extends LinearLayout {


    /**
     * Optional, so every call site checks it for null first.
     */
    private OnLayoutChangedListener onLayoutChangedListener;


    public FloatView(Context context) {
        super(context);
        ini(context, null);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini(context, attrs);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ini(context, attrs);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ini(context, attrs);
    }

    /**
     * All four constructors end here; inflating with this as root adds the layout's views as this
     * view's children.
     */
    public void ini(Context context, AttributeSet attrs) {


        LayoutInflater.from(context).inflate(R.layout.floatview, this);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run first, so that the children's measured sizes are current before they are read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View rootView = findViewById(R.id.pnl_root);
        if (rootView != null && getOnLayoutChangedListener() != null) {
            // Reports the inner panel's size, not this view's, and fires on every measure pass,
            // which may happen several times per layout.
            getOnLayoutChangedListener().onLayoutChanged(rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        }

    }

    public OnLayoutChangedListener getOnLayoutChangedListener() {
        return onLayoutChangedListener;
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener onLayoutChangedListener) {
        this.onLayoutChangedListener = onLayoutChangedListener;
    }

    final int MSG_SIZE_CHANGED = 1001;

    /**
     * Bound to the looper of the thread that constructs the view, so messages are handled on that
     * thread.
     */
    final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_SIZE_CHANGED) {
                if (getOnLayoutChangedListener() != null) {
                    // Uses this view's own measured size, unlike onMeasure, which reports the
                    // pnl_root child.
                    getOnLayoutChangedListener().onLayoutChanged(getMeasuredWidth(), getMeasuredHeight());
                }
            }


        }
    };


}
