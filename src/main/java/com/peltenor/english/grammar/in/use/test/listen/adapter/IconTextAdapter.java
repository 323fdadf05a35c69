/*
 * Fills drawer rows from the listening_drawer_row layout, one per AudioResult. Each row reads
 * getCode to pick an icon, getMessage for the title text and getData for a counter. The counter is
 * shown only when isSuccess is true and hidden otherwise. getItem returns the element and
 * getItemId returns its position.
 */
package com.peltenor.english.grammar.in.use.test.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;

import com.peltenor.english.grammar.in.use.test.listen.model.AudioResult;

import java.util.ArrayList;

public class IconTextAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AudioResult> items;

	public IconTextAdapter(Context context, ArrayList<AudioResult> items) {
		this.context = context;
		// The list is kept by reference, so later changes to it show up in getCount and getView.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// A new row is inflated only when none is passed in for reuse; a recycled row keeps its
		// old views, so its icon and counter are set again below.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.listening_drawer_row, null);
		}

		// The row layout must hold all three ids.
		ImageView imgIcon = (ImageView) row.findViewById(R.id.icon);
		TextView txtTitle = (TextView) row.findViewById(R.id.title);
		TextView numberNew = (TextView) row.findViewById(R.id.drawer_count);
		
		// Levels -1..17 pick an icon; any other level leaves a recycled row's icon unchanged.
		switch (items.get(position).getCode()) {
		case -1:
			imgIcon.setImageResource(R.drawable.ic_lis_new);
			break;
		case 0:
			imgIcon.setImageResource(R.drawable.ic_lis_favorite);
			break;
		case 1:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_1);
			break;
		case 2:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_2);
			break;
		case 3:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_3);
			break;
		case 4:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_4);
			break;
		case 5:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_5);
			break;
		case 6:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_6);
			break;
		case 7:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_7);
			break;
		case 8:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_8);
			break;
		case 9:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_9);
			break;
		case 10:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_10);
			break;
		case 11:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_11);
			break;
		case 12:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_12);
			break;
		case 13:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_13);
			break;
		case 14:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_14);
			break;
		case 15:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_15);
			break;
		case 16:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_16);
			break;
		case 17:
			imgIcon.setImageResource(R.drawable.ic_lis_cat_17);
			break;
		}
		
		// getMessage is shown as plain text with no HTML parsing, unlike the other adapters.
		txtTitle.setText(items.get(position).getMessage());
		// getData fills the counter only when isSuccess is true; otherwise the counter is hidden
		// but keeps whatever text a recycled row held.
		if (items.get(position).isSuccess() == true) {// co new
			numberNew.setText(items.get(position).getData());
			numberNew.setVisibility(View.VISIBLE);
		} else
			numberNew.setVisibility(View.GONE);

		return row;
	}
}
