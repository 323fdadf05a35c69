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

/**
 * Row view for one AudioCat. It inflates its layout into itself, so the view is its own root and
 * an adapter can reuse it directly.
 */
public class CategoryItemView extends RelativeLayout {
	public CategoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(2131492955, this, true);
	}

	/**
	 * Binds the title and level icon, and always hides the new-count label. A level outside -1..17
	 * matches no case and leaves the icon as it was, which on a reused row is the previous
	 * category's.
	 */
	public void setCat(AudioCat audioCat) {
		TextView text = (TextView) findViewById(2131296389);
		text.setText(Html.fromHtml(audioCat.getTitle()));
		Log.v("title", audioCat.getTitle());
		ImageView imageView = (ImageView) findViewById(2131296388);
		TextView NumberNew = (TextView) findViewById(2131296627);

		// getId is boxed, so a null id throws NullPointerException here, before any icon is
		// set.
		switch ((int) audioCat.getId().longValue()) {
		case -1:
			imageView.setImageResource(2131230981);
			break;
		case 0:
			imageView.setImageResource(2131230973);
			break;
		case 1:
			imageView.setImageResource(2131230934);
			break;
		case 2:
			imageView.setImageResource(2131230945);
			break;
		case 3:
			imageView.setImageResource(2131230946);
			break;
		case 4:
			imageView.setImageResource(2131230952);
			break;
		case 5:
			imageView.setImageResource(2131230953);
			break;
		case 6:
			imageView.setImageResource(2131230943);
			break;
		case 7:
			imageView.setImageResource(2131230950);
			break;
		case 8:
			imageView.setImageResource(2131230963);
			break;
		case 9:
			imageView.setImageResource(2131230961);
			break;
		case 10:
			imageView.setImageResource(2131230994);
			break;
		case 11:
			imageView.setImageResource(2131230962);
			break;
		case 12:
			imageView.setImageResource(2131230969);
			break;
		case 13:
			imageView.setImageResource(2131230959);
			break;
		case 14:
			imageView.setImageResource(2131230991);
			break;
		case 15:
			imageView.setImageResource(2131230951);
			break;
		case 16:
			imageView.setImageResource(2131231000);
			break;
		case 17:
			imageView.setImageResource(2131230947);
			break;
		}
		NumberNew.setVisibility(View.GONE);
		NumberNew.setVisibility(View.GONE);
	}
}
