/*
 * ListView adapter that shows each Vocabulary's word in a one-line platform row. A row view is
 * inflated once and then reused through convertView, and only its text is reset on each call.
 */
package com.welvotor.dictionarylibrary.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvotor.dictionarylibrary.entities.Vocabulary;

import java.util.List;

/**
 * Shows the words of the list it is given, one row each. It keeps that same list object, so a
 * caller that refills it and calls notifyDataSetChanged sees the new rows.
 */
public class VocabularyAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<Vocabulary> vocabularies;

    public VocabularyAdapter(Activity activity, List<Vocabulary> vocabularies) {
        this.activity = activity;
        this.vocabularies = vocabularies;
    }

    @Override
    public int getCount() {
        return vocabularies.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Vocabulary itself, so callers cast the result of getItem back to Vocabulary.
        return vocabularies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it. The ListView attaches the row itself.
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(vocabularies.get(position).getWord());
        return convertView;
    }
}
