/*
 * Base class for the app's activities: it returns itself as a Context and returns the process's
 * Application as MyApplication.
 */
package com.fenbenia.gps.activity.test;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.fenbenia.gps.app.MyApplication;

public class BaseActivity extends ComponentActivity {

    public Context getContext() {
        return this;
    }

    public MyApplication getApp() {
        // Throws ClassCastException unless the manifest names MyApplication as the application
        // class.
        return (MyApplication) getApplication();
    }
}
