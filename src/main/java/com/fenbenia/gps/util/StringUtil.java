/*
 * String padding and span-building helpers.
 */
package com.fenbenia.gps.util;

import android.text.SpannableString;

import com.fenbenia.gps.bean.SpanInfo;

public class StringUtil {

    /**
     * Demo entry point that prints "*****Hello" and "Hello*****".
     */
    public static void main(String[] args) {
        System.out.println(StringUtil.padLeft("Hello", 10, '*'));
        System.out.println(StringUtil.padRight("Hello", 10, '*'));
    }

    public static String padLeft(String source, int length, char c) {
        String target = source;
        // Adds one character per missing position until the length is reached, e.g. "Hello" padded
        // to 10 gets five; a source already that long or longer is returned unchanged.
        for (int i = target.length(); i < length; i++) {
            target = c + target;
        }
        return target;
    }

    public static String padRight(String source, int length, char c) {
        String target = source;
        for (int i = target.length(); i < length; i++) {
            target = target + c;
        }
        return target;
    }

    public static SpannableString generateSpannableText(String text, SpanInfo... spanInfos) {

        SpannableString spannableString = new SpannableString(text);
        // A null array is skipped; each span is applied with its own start, end and flags, so
        // later spans add to earlier ones.
        if (null != spanInfos) {
            for (SpanInfo spanInfo : spanInfos) {
                spannableString.setSpan(spanInfo.getSpan(), spanInfo.getStart(), spanInfo.getEnd(), spanInfo.getFlags());

            }
        }

        return spannableString;
    }

}
