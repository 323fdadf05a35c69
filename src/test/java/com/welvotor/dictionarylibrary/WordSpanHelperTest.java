/*
 * Checks WordSpanHelper and WebViewBase without the network. Every word of a TextView must become
 * its own ClickableSpan that hands that word to the listener. A tapped word must keep a background
 * tint across draws until a delayed task on the main looper clears it. WebViewBase must put its
 * script directly after the head tag of loaded HTML.
 */
package com.welvotor.dictionarylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Clickable words (issue 2, job 4). */
@RunWith(RobolectricTestRunner.class)
public class WordSpanHelperTest {
    @Test
    public void eachWordIsASpanThatHandsOnExactlyThatWord() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Apostrophes stay inside a word and digits form words, while spaces, commas and the final
        // ! are left out, giving five spans.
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
        // Both lists are compared in order, so the spans must come back left to right and each
        // click must hand on its own span's text.
        assertEquals(words, covered);
        assertEquals(words, selected);
    }

    @Test
    public void aTappedWordStaysTintedOnEveryDrawUntilItIsCleared() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("run");
        WordSpanHelper.makeWordsClickable(view, word -> { });
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        ClickableSpan span = ((Spanned) view.getText()).getSpans(0, 3, ClickableSpan.class)[0];
        span.onClick(view);
        // Two draws in a row both get the tint, so drawing does not use it up.
        for (int draw = 0; draw < 2; draw++) {
            TextPaint paint = new TextPaint();
            span.updateDrawState(paint);
            assertEquals(Color.parseColor("#a8d1ff"), paint.bgColor);
        }
        // Advancing the main looper's clock by 500 ms runs the delayed clear, after which the
        // background is 0 again.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        TextPaint paint = new TextPaint();
        span.updateDrawState(paint);
        assertEquals(0, paint.bgColor);
    }

    @Test
    public void theWordScriptGoesRightAfterTheHeadTag() {
        WebViewBase webView = new WebViewBase(RuntimeEnvironment.getApplication(), null);
        webView.loadDataWithBaseURL(null, "<html><head><title>Lesson</title></head><body>run</body></html>", "text/html", "UTF-8", null);
        // The shadow records the HTML actually handed to WebView, after WebViewBase added its
        // script.
        String page = Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.startsWith("<html><head><script>var android={};"));
        assertTrue(page.endsWith("</script><title>Lesson</title></head><body>run</body></html>"));
    }
}
