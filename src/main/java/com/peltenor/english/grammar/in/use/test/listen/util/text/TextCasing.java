/*
 * Turns raw titles and descriptions into HTML-escaped strings with capitals added. formatTitle
 * capitalizes word by word itself, while formatDescription leaves the casing to
 * ActivityUtils.capitalize.
 */
package com.peltenor.english.grammar.in.use.test.listen.util.text;

import android.text.TextUtils;

import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;

/**
 * Casing of the titles and descriptions the listening screens show. Each method returns HTML for
 * Html.fromHtml, with the text itself escaped.
 */
public class TextCasing {

    /** A lesson or action bar title: each word starts with a capital, e.g. "at the bank" -> "At The Bank". */
    public static String formatTitle(String text) {
        // Trimming first makes index 0 the first non-space character, so leading spaces can't keep
        // the first word from getting a capital.
        StringBuilder sb = new StringBuilder(text.trim());
        for (int i = 0; i < sb.length(); i++) {
            if (i == 0 || Character.isWhitespace(sb.charAt(i - 1))) {
                // Letters are only raised, never lowered: "at THE bank" becomes "At THE Bank".
                sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
            }
        }
        return TextUtils.htmlEncode(sb.toString());
    }

    /** A lesson description: only its first letter is made a capital. */
    public static String formatDescription(String text) {
        return TextUtils.htmlEncode(ActivityUtils.capitalize(text));
    }
}
