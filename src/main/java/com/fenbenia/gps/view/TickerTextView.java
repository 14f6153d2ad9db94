package com.fenbenia.gps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that counts the seconds since start() and reports each one to its ITickerEvent from a
 * background thread. It keeps ticking past the count-down until it leaves the window. A click on it
 * reports onSkipViewClicked.
 */
public class TickerTextView extends TextView {

    public interface ITickerEvent {
        void onTicker(int i, TickerTextView tickerTextView);

        void onSkipViewClicked();
    }

    int countDownSeconds;
    ITickerEvent tickerEvent;
    Thread tickerThread;

    public TickerTextView(Context context) {
        super(context);
    }

    public TickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        setOnClickListener(v -> tickerEvent.onSkipViewClicked());
        tickerThread = new Thread(() -> {
            try {
                for (int i = 1; ; i++) {
                    Thread.sleep(1000);
                    tickerEvent.onTicker(i, this);
                }
            } catch (InterruptedException e) {
                // left the window
            }
        });
        tickerThread.setDaemon(true);
        tickerThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != tickerThread) {
            tickerThread.interrupt();
        }
    }

    public int getCountDownSeconds() {
        return countDownSeconds;
    }

    public void setCountDownSeconds(int countDownSeconds) {
        this.countDownSeconds = countDownSeconds;
    }

    public void setTickerEvent(ITickerEvent tickerEvent) {
        this.tickerEvent = tickerEvent;
    }
}
