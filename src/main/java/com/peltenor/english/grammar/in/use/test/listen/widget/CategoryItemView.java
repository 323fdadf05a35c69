/*
 * A category cell that inflates listening_category_cell into itself and then, through setCat,
 * shows an AudioCat's title as HTML, an icon picked by the category id and a hidden new-count
 * view.
 */
package com.peltenor.english.grammar.in.use.test.listen.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenor.english.grammar.in.use.test.listen.model.AudioCat;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;

public class CategoryItemView extends RelativeLayout {
	public CategoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view is what lets setCat find cat_title, cat_icon and cat_new_count
		// through findViewById.
		inflater.inflate(R.layout.listening_category_cell, this, true);
	}

	/**
	 * Relies on the children inflated in the constructor; each call sets the title again and hides
	 * the count.
	 */
	public void setCat(AudioCat audioCat) {
		TextView text = (TextView) findViewById(R.id.cat_title);
		// The title is parsed as HTML for display, but logged as the raw string under the tag
		// title.
		text.setText(Html.fromHtml(audioCat.getTitle()));
		Log.v("title", audioCat.getTitle());
		ImageView imageView = (ImageView) findViewById(R.id.cat_icon);
		TextView numberNew = (TextView) findViewById(R.id.cat_new_count);

		// getId is boxed, so a null id throws NullPointerException here, before any icon is
		// set.
		switch ((int) audioCat.getId().longValue()) {
		case -1:
			imageView.setImageResource(R.drawable.ic_lis_new);
			break;
		case 0:
			imageView.setImageResource(R.drawable.ic_lis_favorite);
			break;
		case 1:
			imageView.setImageResource(R.drawable.ic_lis_cat_1);
			break;
		case 2:
			imageView.setImageResource(R.drawable.ic_lis_cat_2);
			break;
		case 3:
			imageView.setImageResource(R.drawable.ic_lis_cat_3);
			break;
		case 4:
			imageView.setImageResource(R.drawable.ic_lis_cat_4);
			break;
		case 5:
			imageView.setImageResource(R.drawable.ic_lis_cat_5);
			break;
		case 6:
			imageView.setImageResource(R.drawable.ic_lis_cat_6);
			break;
		case 7:
			imageView.setImageResource(R.drawable.ic_lis_cat_7);
			break;
		case 8:
			imageView.setImageResource(R.drawable.ic_lis_cat_8);
			break;
		case 9:
			imageView.setImageResource(R.drawable.ic_lis_cat_9);
			break;
		case 10:
			imageView.setImageResource(R.drawable.ic_lis_cat_10);
			break;
		case 11:
			imageView.setImageResource(R.drawable.ic_lis_cat_11);
			break;
		case 12:
			imageView.setImageResource(R.drawable.ic_lis_cat_12);
			break;
		case 13:
			imageView.setImageResource(R.drawable.ic_lis_cat_13);
			break;
		case 14:
			imageView.setImageResource(R.drawable.ic_lis_cat_14);
			break;
		case 15:
			imageView.setImageResource(R.drawable.ic_lis_cat_15);
			break;
		case 16:
			imageView.setImageResource(R.drawable.ic_lis_cat_16);
			break;
		case 17:
			imageView.setImageResource(R.drawable.ic_lis_cat_17);
			break;
		}
		// The new-count view is hidden on every call, whatever the category holds.
		numberNew.setVisibility(View.GONE);
		numberNew.setVisibility(View.GONE);
	}
}
