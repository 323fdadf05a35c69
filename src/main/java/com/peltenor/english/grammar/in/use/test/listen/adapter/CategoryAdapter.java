/*
 * Supplies a list view with one CategoryItemView row per AudioCat, reusing a recycled row when the
 * list passes one and filling it through setCat.
 */
package com.peltenor.english.grammar.in.use.test.listen.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltenor.english.grammar.in.use.test.listen.model.AudioCat;
import com.peltenor.english.grammar.in.use.test.listen.widget.CategoryItemView;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private Context context;
	private List<AudioCat> categories;

	public CategoryAdapter(Context context, List<AudioCat> categoryList) {
		this.context = context;
		this.categories = categoryList;
	}

	@Override
	public int getCount() {
		// The row count follows the list size, so the list given to the constructor must not be
		// null.
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryItemView item;
		// A recycled row is cast straight to CategoryItemView, so only rows made by this adapter
		// may be handed back here.
		if (convertView == null) {
			item = new CategoryItemView(context, null);
		} else {
			item = (CategoryItemView) convertView;
		}

		// Any exception from setCat, such as a null id, is dropped, and the row is returned
		// with whatever it held.
		try {
			item.setCat(categories.get(position));
		} catch (Exception exception) {
		}
		return item;
	}
}
