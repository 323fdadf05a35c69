/*
 * Clickable span for one word that reports the word to a listener when tapped and paints a
 * highlighted background for half a second. onClick sets the highlighted flag, redraws the widget
 * and schedules ClearHighlightTask. That task clears the flag and redraws again, and
 * updateDrawState reads the flag on every draw.
 */
package com.welvotor.dictionarylibrary;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class WordClickableSpan extends ClickableSpan {
    final String word;
    final OnWordSelectedListener listener;
    boolean highlighted = false;
    ClearHighlightTask clearTask;
    WordClickableSpan(String text, OnWordSelectedListener listener) {
        super();
        this.listener = listener;
        this.word = text;
        clearTask = new ClearHighlightTask();
    }

    @Override
    public void onClick(View widget) {
        try {
            System.out.println(word);
            listener.onWordSelected(word);
            highlighted = true;
            widget.invalidate();
            // Removing the pending task first restarts the 500 ms timer on repeated taps, so an
            // older task cannot clear a newer highlight early.
            widget.removeCallbacks(clearTask);

            clearTask.setTargetView(widget);
            widget.postDelayed(clearTask, 500);
        } catch (Exception e) {
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        // The flag stays set for every draw until the clear task resets it 500 ms after the tap.
        if (highlighted) {
            ds.bgColor = Color.parseColor("#a8d1ff");
        }
    }

    class ClearHighlightTask implements Runnable {
        private View targetView;
        public void setTargetView(View targetView) {
            this.targetView = targetView;

        };
        @Override
        public void run() {
            highlighted = false;
            if (targetView != null) {
                targetView.invalidate();
            }
        }
    }
}
