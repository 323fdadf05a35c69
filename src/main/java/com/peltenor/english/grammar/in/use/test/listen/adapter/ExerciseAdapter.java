/*
 * Builds one row per AudioLesson from the listening_lesson_row layout, setting the title, the
 * first description entry and a set of icons and counters from the lesson's fields. The
 * lesson_score icon is chosen in two passes: a date check against ListeningActivity.lastUpdated,
 * then the level set through setLevel, which is shared by every row. Most views get a value on
 * each call, so a recycled row does not keep its old state.
 */
package com.peltenor.english.grammar.in.use.test.listen.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull.ListeningActivity;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioLesson;
import com.peltenor.english.grammar.in.use.test.listen.util.text.TextCasing;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExerciseAdapter extends BaseAdapter {
	private Activity activity;
	private List<AudioLesson> items;
	private LayoutInflater inflater;
	/**
	 * Cast to int in getView: 0 to 17 pick an icon, and any other value leaves the score icon as
	 * the date check set it.
	 */
	private long level = 0;

	public ExerciseAdapter(Activity activity, List<AudioLesson> exercisItems) {
		this.activity = activity;
		this.items = exercisItems;
	}
	
	public void setLevel(long level) {
		this.level = level;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// The inflater is looked up once, on the first row, and kept.
		if (inflater == null)
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listening_lesson_row, null);
		((TextView) convertView.findViewById(R.id.lesson_title)).setText(Html
				.fromHtml(TextCasing.formatTitle(items.get(i).getTitle())));
		TextView des = (TextView) convertView.findViewById(R.id.lesson_description);
		// Cleared first so a recycled row shows no stale description when the JSON can't be read.
		des.setText("");
		try {
			// The description is a JSON array and only its first element is shown. An empty entry
			// or a bare "Accent" falls back to "Accent: American". A null description raises
			// NullPointerException, which is caught, and the text is left empty.
			JSONArray arr = new JSONArray(items.get(i).getDescriptionJson());
			String str;
			str = arr.getString(0);
			if (str.equals("") || str.equals("Accent"))
				str = "Accent: American";
			des.setText(Html.fromHtml(TextCasing.formatDescription(str)));
		} catch (NullPointerException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ImageView newDownloadIcon = (ImageView) convertView.findViewById(R.id.lesson_new_download);
		if (items.get(i).getNewToDownload() == 1)
			newDownloadIcon.setVisibility(View.VISIBLE);
		else
			newDownloadIcon.setVisibility(View.GONE);

		ImageView downloaded = (ImageView) convertView.findViewById(R.id.lesson_downloaded);
		// 1 shows the downloaded image; any other value shows the favorite image.
		if (items.get(i).getDownloaded() == 1)
			downloaded.setImageResource(R.drawable.ic_lis_downloaded);
		else
			downloaded.setImageResource(R.drawable.ic_lis_favorite);

		TextView numberNew = (TextView) convertView.findViewById(R.id.lesson_number_new);
		// A count of 3 shows the text "3"; zero or less hides the view.
		if (items.get(i).getNumberNew() > 0) {
			numberNew.setText(items.get(i).getNumberNew() + "");
			numberNew.setVisibility(View.VISIBLE);
		} else
			numberNew.setVisibility(View.GONE);

		ImageView premium = (ImageView) convertView.findViewById(R.id.lesson_premium);
		// Access type 2 shows the premium marker; every other value hides it.
		if (items.get(i).getAccessType() == 2)
			premium.setVisibility(View.VISIBLE);
		else
			premium.setVisibility(View.GONE);

		ImageView score = (ImageView) convertView.findViewById(R.id.lesson_score);
		try {
			// A lesson updated after ListeningActivity.lastUpdated gets the new icon. A null
			// updated value or a null lastUpdated throws NullPointerException, which is caught
			// below, and a string not in the pattern only logs the stack trace.
			Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(items.get(i).getUpdated());
			if (time.after(ListeningActivity.lastUpdated)) {
				score.setImageResource(R.drawable.ic_lis_new);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e) {
		}

		// This switch runs after the date check, so for levels 0 to 17 it replaces any new icon
		// set above; as level starts at 0, a row shows the favorite icon until setLevel is given
		// another value.
		switch ((int) level) {
		case 0:
			score.setImageResource(R.drawable.ic_lis_favorite);
			break;
		case 1:
			score.setImageResource(R.drawable.ic_lis_cat_1);
			break;
		case 2:
			score.setImageResource(R.drawable.ic_lis_cat_2);
			break;
		case 3:
			score.setImageResource(R.drawable.ic_lis_cat_3);
			break;
		case 4:
			score.setImageResource(R.drawable.ic_lis_cat_4);
			break;
		case 5:
			score.setImageResource(R.drawable.ic_lis_cat_5);
			break;
		case 6:
			score.setImageResource(R.drawable.ic_lis_cat_6);
			break;
		case 7:
			score.setImageResource(R.drawable.ic_lis_cat_7);
			break;
		case 8:
			score.setImageResource(R.drawable.ic_lis_cat_8);
			break;
		case 9:
			score.setImageResource(R.drawable.ic_lis_cat_9);
			break;
		case 10:
			score.setImageResource(R.drawable.ic_lis_cat_10);
			break;
		case 11:
			score.setImageResource(R.drawable.ic_lis_cat_11);
			break;
		case 12:
			score.setImageResource(R.drawable.ic_lis_cat_12);
			break;
		case 13:
			score.setImageResource(R.drawable.ic_lis_cat_13);
			break;
		case 14:
			score.setImageResource(R.drawable.ic_lis_cat_14);
			break;
		case 15:
			score.setImageResource(R.drawable.ic_lis_cat_15);
			break;
		case 16:
			score.setImageResource(R.drawable.ic_lis_cat_16);
			break;
		case 17:
			score.setImageResource(R.drawable.ic_lis_cat_17);
			break;
		}
		return convertView;
	}

}
