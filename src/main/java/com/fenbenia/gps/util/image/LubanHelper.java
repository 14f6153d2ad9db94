/*
 * Compresses one image file in the background with the Luban library and passes the outcome to an
 * optional caller callback: either the compressed file or the error.
 */
package com.fenbenia.gps.util.image;

import android.content.Context;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class LubanHelper {


    public interface OnMyCompressListener {

        /**
         * On success outputFile is set and exception is null; on failure outputFile is null and
         * exception holds the error.
         */
        void onFinish(File outputFile, Throwable exception);
    }

    /**
     * The listener may be null, in which case compression still runs but the result is dropped;
     * launch() starts the work.
     */
    public static void compressImageFile(Context context, File imageFile, OnMyCompressListener onMyCompressListener) {
        Luban.with(context)
                .load(imageFile)
                .ignoreBy(100)
                .setFocusAlpha(false)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File compressFile) {
                        if (onMyCompressListener != null) {
                            onMyCompressListener.onFinish(compressFile, null);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (onMyCompressListener != null) {
                            onMyCompressListener.onFinish(null, e);
                        }

                    }
                }).launch();





    }
}
