/*
 * Pairs a span object with the start and end character offsets it covers, in the form
 * StringUtil.generateSpannableText takes. Flags start as SPAN_EXCLUSIVE_EXCLUSIVE and have no
 * setter.
 */
package com.fenbenia.gps.bean;

import android.text.Spanned;

/**
 * A span and the range of text it covers.
 */
public class SpanInfo {
    Object span;
    int start;
    int end;
    int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    public SpanInfo(Object span, int start, int end) {
        this.span = span;
        this.start = start;
        this.end = end;
    }

    public Object getSpan() {
        return span;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getFlags() {
        return flags;
    }
}
