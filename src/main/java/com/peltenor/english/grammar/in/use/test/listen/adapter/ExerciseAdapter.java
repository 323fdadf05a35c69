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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter over AudioLesson rows. The list is held by reference, and getItemId is simply the
 * position.
 */
public class ExerciseAdapter extends BaseAdapter {
	private Activity activity;
	private List<AudioLesson> items;
	private LayoutInflater inflater;
	/**
	 * One level for the whole list: every row gets the same score icon from it. Defaults to 0.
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
		// The inflater is fetched on the first getView and kept for later calls.
		if (inflater == null)
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled convertView keeps its old state, so each flag below sets both the on and off
		// case.
		if (convertView == null)
			convertView = inflater.inflate(2131492956, null);
		((TextView) convertView.findViewById(2131296622)).setText(Html
				.fromHtml(TextCasing.formatTitle(items.get(i).getTitle())));
		TextView des = (TextView) convertView.findViewById(2131296681);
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

		ImageView NewDownloadAduio = (ImageView) convertView.findViewById(2131296563);
		// Only the value 1 counts as set, for both newToDownload and downloaded.
		if (items.get(i).getNewToDownload() == 1)
			NewDownloadAduio.setVisibility(View.VISIBLE);
		else
			NewDownloadAduio.setVisibility(View.GONE);

		ImageView downloaded = (ImageView) convertView.findViewById(2131296564);
		if (items.get(i).getDownloaded() == 1)
			downloaded.setImageResource(2131230971);
		else
			downloaded.setImageResource(2131230973);

		TextView NumberNew = (TextView) convertView.findViewById(2131296747);
		if (items.get(i).getNumberNew() > 0) {
			NumberNew.setText(items.get(i).getNumberNew() + "");
			NumberNew.setVisibility(View.VISIBLE);
		} else
			NumberNew.setVisibility(View.GONE);

		ImageView premium = (ImageView) convertView.findViewById(2131296763);
		// Access type 2 shows the premium badge.
		if (items.get(i).getAccessType() == 2)
			premium.setVisibility(View.VISIBLE);
		else
			premium.setVisibility(View.GONE);

		ImageView score = (ImageView) convertView.findViewById(2131296582);
		try {
			// The date is parsed in the device's default time zone. A null date reaches the
			// NullPointerException catch.
			Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(items.get(i).getUpdated());
			if (time.after(ListeningActivity.lastUpdated)) {
				score.setImageResource(2131230981);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e) {
		}

		// This switch runs after the date check, so for level 0..17 it replaces the date-based
		// icon. Only an out-of-range level keeps it.
		switch ((int) level) {
		case 0:
			score.setImageResource(2131230973);
			break;
		case 1:
			score.setImageResource(2131230934);
			break;
		case 2:
			score.setImageResource(2131230945);
			break;
		case 3:
			score.setImageResource(2131230946);
			break;
		case 4:
			score.setImageResource(2131230952);
			break;
		case 5:
			score.setImageResource(2131230953);
			break;
		case 6:
			score.setImageResource(2131230943);
			break;
		case 7:
			score.setImageResource(2131230950);
			break;
		case 8:
			score.setImageResource(2131230963);
			break;
		case 9:
			score.setImageResource(2131230961);
			break;
		case 10:
			score.setImageResource(2131230994);
			break;
		case 11:
			score.setImageResource(2131230962);
			break;
		case 12:
			score.setImageResource(2131230969);
			break;
		case 13:
			score.setImageResource(2131230959);
			break;
		case 14:
			score.setImageResource(2131230991);
			break;
		case 15:
			score.setImageResource(2131230951);
			break;
		case 16:
			score.setImageResource(2131231000);
			break;
		case 17:
			score.setImageResource(2131230947);
			break;
		}
		return convertView;
	}

}
