/*
 * Shows a JSON array of notes in a list, one row per array element. Each row gets the note's text
 * and a line built from the answer, whether it was correct and, when present, its creation time.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's notes on a question, as getTestNote answers them (a JSON array of objects with note,
 * answer, correct and created_at), one row per note, for the history dialog of the test screens.
 */
public class TestNoteAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held as given, so the count follows notes.length() each time it is asked.
     */
    private JSONArray notes;

    public TestNoteAdapter(Context context, JSONArray notes) {
        this.context = context;
        this.notes = notes;
    }

    @Override
    public int getCount() {
        return notes.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject gives null for an index that holds no JSON object, instead of throwing.
        return notes.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_test_note, parent, false);
        }
        JSONObject note = notes.optJSONObject(position);
        ((TextView) convertView.findViewById(R.id.test_note_text)).setText(note.optString("note"));
        // Missing keys fall back to empty text and false, so a note with no correct flag shows as
        // wrong. For example, answer went with correct set to true gives "Your answer: went
        // (right)".
        String answer = "Your answer: " + note.optString("answer")
                + (note.optBoolean("correct") ? " (right)" : " (wrong)");
        // An absent or empty created_at adds no suffix, so the line never ends in a dangling dash.
        if (!note.optString("created_at").equals("")) {
            answer += " - " + note.optString("created_at");
        }
        ((TextView) convertView.findViewById(R.id.test_note_answer)).setText(answer);
        return convertView;
    }
}
