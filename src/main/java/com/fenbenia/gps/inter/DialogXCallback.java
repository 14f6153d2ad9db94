package com.fenbenia.gps.inter;

import com.kongzue.dialogx.dialogs.CustomDialog;

/**
 * Receives the CustomDialog whose button was pressed, and which button it was:
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
public interface DialogXCallback {
    void onButtonClick(CustomDialog dialog, int which);
}
