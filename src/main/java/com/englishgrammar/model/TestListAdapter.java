/*
 * Draws the list of page tests for one category. The row count is the page count the caller gives,
 * and items and ids are just the page index. Each row's title and score read the category set
 * through setCategory and an int preference read through ActivityUtils.
 */
package com.englishgrammar.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;

/**
 * The tests of a category, one row per page of 15 questions. Each row shows the score that
 * TestByCatActivity saved for that page (pref cat_test_{cat}_{page}, a percentage).
 */
public class TestListAdapter extends BaseAdapter {
    private Context context;
    private int pageCount;
    private TestCategory category;

    public TestListAdapter(Context context, int pageCount) {
        this.context = context;
        this.pageCount = pageCount;
    }

    /**
     * Must be called before the list draws its first row, because getView reads the category's
     * name and id with no null check.
     */
    public void setCategory(TestCategory category) {
        this.category = category;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object getItem(int position) {
        // The item is the zero-based page index itself; there is no separate page object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_test_page, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.test_page_title)).setText(
                category.getName() + " - Test " + (position + 1));
        // For category id 3 the first row reads key cat_test_3_0 and is titled Test 1; -1 comes
        // back when nothing was saved. The context must be an Activity for this cast to succeed.
        int percent = new ActivityUtils((Activity) context).getIntPrefWithDefault(
                "cat_test_" + category.getId() + "_" + position, -1);
        TextView score = (TextView) convertView.findViewById(R.id.test_page_score);
        // A score of 0 still counts and shows 0%; only the -1 default shows the not tested text.
        if (percent >= 0) {
            score.setText(percent + "%");
        } else {
            score.setText(R.string.not_tested);
        }
        return convertView;
    }
}
