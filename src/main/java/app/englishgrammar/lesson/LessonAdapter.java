/*
 * Feeds a list view from a list of GrammarLesson objects: the count, items and ids come straight
 * from that list, and each row is the platform's one-line layout filled with the lesson's title.
 */
package app.englishgrammar.lesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLesson;

import java.util.ArrayList;

/**
 * Search results: one row a lesson, showing its title.
 */
public class LessonAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show once
     * notifyDataSetChanged is called.
     */
    private final ArrayList<GrammarLesson> lessons;

    public LessonAdapter(Context context, ArrayList<GrammarLesson> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public GrammarLesson getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the lesson's own id, not its position in the list.
        return lessons.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled convertView always has the same one-line layout, so only its text needs to be
        // reset.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(lessons.get(position).getTitle());
        return row;
    }
}
