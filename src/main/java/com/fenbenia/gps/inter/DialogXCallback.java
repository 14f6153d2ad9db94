package com.fenbenia.gps.inter;

import com.kongzue.dialogx.dialogs.CustomDialog;

/**
 * Receives the CustomDialog whose button was pressed, plus an int code.
 */
public interface DialogXCallback {
    void onButtonClick(CustomDialog dialog, int ok);
}
