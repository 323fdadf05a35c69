/*
 * Shows a phrase and its meanings as a vertical stack of TextViews, each built from HTML and given
 * clickable words. setMeanings clears the view and rebuilds it on every call, and addText both
 * creates each row and appends it, so rows appear in the order they are added.
 */
package com.welvotor.dictionarylibrary.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvotor.dictionarylibrary.OnWordSelectedListener;
import com.welvotor.dictionarylibrary.WordSpanHelper;
import com.welvotor.dictionarylibrary.listeners.WordSaveListener;

/**
 * Shows one Glosbe-style "tuc" entry: the phrase ({"text", "language"}) in bold, then each of its
 * meanings ([{"text", "language"}]). Every word is clickable and handed to the listener.
 */
public class MeaningView extends LinearLayout {
    WordSaveListener saveListener;

    public MeaningView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Padding is in pixels, not dp.
        setPadding(0, 8, 0, 8);
    }

    /**
     * Either part may be null or JSON null; a part that is missing shows nothing.
     */
    public void setMeanings(JsonObject phrase, JsonElement meanings, OnWordSelectedListener listener) {
        // Clearing first lets the view be reused: a second call replaces the rows instead of
        // appending to them.
        removeAllViews();
        if (phrase != null && phrase.get("text") != null && !phrase.get("text").isJsonNull()) {
            TextView phraseView = addText(phrase.get("text").getAsString(), listener);
            phraseView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (meanings != null && meanings.isJsonArray()) {
            JsonArray list = meanings.getAsJsonArray();
            for (int i = 0; i < list.size(); i++) {
                // Each array entry must be a JSON object; a string or number entry makes
                // getAsJsonObject throw.
                JsonElement text = list.get(i).getAsJsonObject().get("text");
                if (text != null && !text.isJsonNull()) {
                    addText("- " + text.getAsString(), listener);
                }
            }
        }
    }

    public void setSaveWordListenner(WordSaveListener listener) {
        this.saveListener = listener;
    }

    /**
     * Rows are added in call order, so the bold phrase always comes before the "- " meaning rows.
     */
    private TextView addText(String html, OnWordSelectedListener listener) {
        TextView textView = new TextView(getContext());
        textView.setText(Html.fromHtml(html));
        WordSpanHelper.makeWordsClickable(textView, listener);
        addView(textView);
        return textView;
    }
}
