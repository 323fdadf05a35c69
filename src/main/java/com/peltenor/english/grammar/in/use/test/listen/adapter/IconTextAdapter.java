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

/**
 * Rows of icon, title and optional "new" label for each AudioResult.
 */
public class IconTextAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AudioResult> items;

	public IconTextAdapter(Context context, ArrayList<AudioResult> items) {
		this.context = context;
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

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(2131492954, null);
		}

		AudioResult icontext = items.get(position);

		// Icon and title ids come from R, while the label id is a literal. The row layout must
		// hold all three.
		ImageView imgIcon = (ImageView) row.findViewById(R.id.icon);
		TextView txtTitle = (TextView) row.findViewById(R.id.title);
		TextView NumberNew = (TextView) row.findViewById(2131296438);
		
		// getCode is widened through the long cast. Levels -1..17 pick an
		// icon; any other level leaves a recycled row's icon unchanged.
		switch ((int) (long) items.get(position).getCode()) {
		case -1:
			imgIcon.setImageResource(2131230981);
			break;
		case 0:
			imgIcon.setImageResource(2131230973);
			break;
		case 1:
			imgIcon.setImageResource(2131230934);
			break;
		case 2:
			imgIcon.setImageResource(2131230945);
			break;
		case 3:
			imgIcon.setImageResource(2131230946);
			break;
		case 4:
			imgIcon.setImageResource(2131230952);
			break;
		case 5:
			imgIcon.setImageResource(2131230953);
			break;
		case 6:
			imgIcon.setImageResource(2131230943);
			break;
		case 7:
			imgIcon.setImageResource(2131230950);
			break;
		case 8:
			imgIcon.setImageResource(2131230963);
			break;
		case 9:
			imgIcon.setImageResource(2131230961);
			break;
		case 10:
			imgIcon.setImageResource(2131230994);
			break;
		case 11:
			imgIcon.setImageResource(2131230962);
			break;
		case 12:
			imgIcon.setImageResource(2131230969);
			break;
		case 13:
			imgIcon.setImageResource(2131230959);
			break;
		case 14:
			imgIcon.setImageResource(2131230991);
			break;
		case 15:
			imgIcon.setImageResource(2131230951);
			break;
		case 16:
			imgIcon.setImageResource(2131231000);
			break;
		case 17:
			imgIcon.setImageResource(2131230947);
			break;
		}
		
		txtTitle.setText(items.get(position).getMessage());
		// The label is set GONE when there is nothing new, so a recycled row never shows an old
		// label.
		if (items.get(position).isSuccess() == true) {// co new
			NumberNew.setText(items.get(position).getData());
			NumberNew.setVisibility(View.VISIBLE);
		} else
			NumberNew.setVisibility(View.GONE);

		return row;
	}
}
