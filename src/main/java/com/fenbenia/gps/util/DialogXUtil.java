/*
 * Builds the app's dialogs with the DialogX library. showDialog fills a message layout with a
 * title, a message and up to two buttons. The wait-dialog pair shows and hides DialogX's loading
 * indicator. The one-argument showDialog uses a fixed title and passes no button texts and no
 * callback.
 */
package com.fenbenia.gps.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.fenbenia.gps.R;
import com.fenbenia.gps.inter.DialogXCallback;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnBindView;

public class DialogXUtil {

    /**
     * A message without buttons; a tap outside closes it.
     */
    public static CustomDialog showDialog(String message) {
        // Both buttons are hidden because their texts are null, so the null callback is never
        // reached by a click.
        return showDialog("提示", message, null, null, null);
    }

    /**
     * A button whose text is null is not shown. A press hands the dialog and
     * DialogInterface.BUTTON_POSITIVE (okText) or BUTTON_NEGATIVE (cancelText) to the callback.
     */
    public static CustomDialog showDialog(String title, String message, String okText, String cancelText, DialogXCallback callback) {
        // DialogX calls onBind when it inflates the layout, and the captured title, message and
        // button texts are applied then.
        return CustomDialog.show(new OnBindView<CustomDialog>(R.layout.dialog_message) {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                ((TextView) v.findViewById(R.id.tv_title)).setText(title);
                ((TextView) v.findViewById(R.id.tv_message)).setText(message);
                bindButton(dialog, v.findViewById(R.id.btn_ok), okText, DialogInterface.BUTTON_POSITIVE, callback);
                bindButton(dialog, v.findViewById(R.id.btn_cancel), cancelText, DialogInterface.BUTTON_NEGATIVE, callback);
            }
        }).setMaskColor(0x88000000);
    }

    /**
     * The listener is set even on a hidden button. A visible button with a null callback throws
     * NullPointerException when pressed, so callers that pass a button text must also pass a
     * callback. The dialog is not closed here: the callback receives it and decides whether to
     * dismiss it.
     */
    private static void bindButton(CustomDialog dialog, TextView button, String text, int which, DialogXCallback callback) {
        button.setVisibility(null == text ? View.GONE : View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(v -> callback.onButtonClick(dialog, which));
    }

    public static WaitDialog showWaittingDialog(Activity activity, String message) {
        // Shows DialogX's wait dialog with message, attached to activity.
        return WaitDialog.show(activity, message);
    }

    public static void dismissWaittingDialog() {
        // The static dismiss takes no handle and closes the wait dialog DialogX is currently
        // showing.
        WaitDialog.dismiss();
    }
}
