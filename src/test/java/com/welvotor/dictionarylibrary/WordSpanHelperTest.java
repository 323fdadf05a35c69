package com.welvotor.dictionarylibrary;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Clickable words (issue 2, job 4). */
@RunWith(RobolectricTestRunner.class)
public class WordSpanHelperTest {
    @Test
    public void eachWordIsASpanThatHandsOnExactlyThatWord() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("Don't run, it's 42 km!");
        final List<String> selected = new ArrayList<>();
        WordSpanHelper.makeWordsClickable(view, new OnWordSelectedListener() {
            @Override
            public void onWordSelected(String word) {
                selected.add(word);
            }
        });
        Spanned text = (Spanned) view.getText();
        List<String> covered = new ArrayList<>();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            covered.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
            span.onClick(view);
        }
        List<String> words = Arrays.asList("Don't", "run", "it's", "42", "km");
        assertEquals(words, covered);
        assertEquals(words, selected);
    }
}
