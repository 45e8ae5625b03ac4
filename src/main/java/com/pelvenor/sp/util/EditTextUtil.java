/*
 * Builds styled text by wrapping the whole string in a SpannableString and attaching one span for
 * each range that find returns. Both public methods share find, which scans left to right and
 * resumes after each match, so the ranges never overlap.
 */
package com.pelvenor.sp.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;

/**
 * Texts with parts set apart. Every occurrence of each part is marked; parts not found in the
 * full text are skipped.
 */
public class EditTextUtil {

    private EditTextUtil() {
    }

    /**
     * parts is a raw List, and each element becomes text through String.valueOf, so a null element
     * is searched for as the text "null".
     */
    public static CharSequence setSpannableTextBold(String fullText, List parts) {
        SpannableString spannable = new SpannableString(fullText);
        for (Object part : parts) {
            for (int[] range : find(fullText, String.valueOf(part))) {
                // Each range gets a new span object, because setting the same span object again
                // would move it rather than add a second mark.
                spannable.setSpan(new StyleSpan(Typeface.BOLD), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public static CharSequence setSpannableTextColor(String fullText, String part, int color) {
        SpannableString spannable = new SpannableString(fullText);
        for (int[] range : find(fullText, part)) {
            spannable.setSpan(new ForegroundColorSpan(color), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private static List<int[]> find(String fullText, String part) {
        List<int[]> ranges = new java.util.ArrayList<>();
        // An empty part would match at every index, and the loop below would never end.
        if (part == null || part.isEmpty()) {
            return ranges;
        }
        int start = fullText.indexOf(part);
        while (start >= 0) {
            ranges.add(new int[]{start, start + part.length()});
            // Searching resumes at the end of the previous match, so "aa" in "aaaa" gives [0,2]
            // and [2,4], with end-exclusive ranges.
            start = fullText.indexOf(part, start + part.length());
        }
        return ranges;
    }
}
