/*
 * Splits a TextView's text into words and attaches a WordClickableSpan to each one, so tapping a
 * word reports it to the given listener.
 */
package com.welvotor.dictionarylibrary;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.text.BreakIterator;
import java.util.Locale;

public class WordSpanHelper {
    public static ClickableSpan createClickableSpan(String text, OnWordSelectedListener callback) {
        return new WordClickableSpan(text, callback);
    }

    /**
     * The TextView's text must already be Spannable, or the cast fails. BreakIterator yields
     * boundary segments, and only those starting with a letter or digit get a span. For "Hi, you",
     * spans cover "Hi" at 0-2 and "you" at 4-7, while "," and " " are skipped. For empty text the
     * loop ends at once, because next() returns DONE.
     */
    public static void makeWordsClickable(final TextView textView, OnWordSelectedListener callback) {
        final String text = textView.getText().toString();
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable spans = (Spannable) textView.getText();
        BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
        iterator.setText(text);
        int start = iterator.first();
        for (int end = iterator.next();
             end != BreakIterator.DONE;
             start = end, end = iterator.next()) {
            String word = text.substring(start, end);
            if (Character.isLetterOrDigit(word.charAt(0))) {
                spans.setSpan(createClickableSpan(word, callback), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }
}
