/*
 * Runs a multiple-choice grammar test for one lesson page: it downloads the page's questions as
 * XML, builds one question view per element, records the user's choices, then scores, saves and
 * shows the result. Control starts in onCreate, which sizes the per-question arrays and starts the
 * download. The handler it installs calls parseLessonXml once the file is ready, and that method
 * fills records and the view tree through addQuestion and addOption. The arrays correctIndexes,
 * selectedIndexes and hasExplanation, the records list and the children of the questions layout
 * are all indexed by the same question number, so they must stay in step. checkAnsers ends a round
 * by setting testFinished, which locks option taps until testAgain rebuilds everything from the
 * cached file. Server calls (saving answers, notes, history) need a stored api_token and clear the
 * login on a 403 reply.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltenor.english.grammar.in.use.test.ultimate.adapter.TestNoteAdapter;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.welvotor.dictionarylibrary.DictionaryDialog;
import com.welvotor.dictionarylibrary.OnWordSelectedListener;
import com.welvotor.dictionarylibrary.WordSpanHelper;
import com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull.LoginActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ApiUrls;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.TextDecoder;
import com.peltenor.english.grammar.in.use.test.ultimate.model.VotableRecord;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class TestByLessonActivity extends AppCompatActivity implements
		OnWordSelectedListener {
	// Preference and UI helper used for stored settings, toasts, network checks and ad timing;
	// onCreate creates it before super.onCreate, so it is ready for every later call.
	ActivityUtils prefs;
	protected ProgressDialog progressDialog;
	// Page number of the lesson test, read from the intent; it selects which block of 15 questions
	// the server returns and keys the saved percentage.
	private int position;

	String lessonId;
	int sdkVersion = 0;
	// Starts at 15 to size the per-question arrays before anything is parsed; parseLessonXml
	// replaces it with the number of question elements actually read, and scoring divides by it.
	private int questionCount = 15;
	// For each question, the index of the answer whose text equals the decoded correct text; stays
	// null if no answer matches.
	private Integer[] correctIndexes;
	// For each question, the option index the user tapped, or null while unanswered; checkAnsers
	// refuses to score until none is null.
	private Integer[] selectedIndexes;
	// Whether each question has a non-empty explanation, so checkAnsers knows which explanation
	// panels to reveal.
	private Boolean[] hasExplanation;
	// Prefixes shown before each option, by option index; a question can therefore offer at most
	// nine answers.
	private String[] optionLabels = { "A. ", "B. ", "C. ", "D. ", "E. ",
			"F. ", "G. ", "H. ", "J. " };
	// Set once the round is scored; option taps and the highlight handler return early while it is
	// true.
	private boolean testFinished = false;
	// Set when the user leaves for login from the prompt, so onResume can retry saveTest once the
	// round is finished.
	private boolean pendingResubmit = false;
	RelativeLayout questionLayout;
	StoryDataSource scoreTracker;
	RelativeLayout scoreLayout;
	RelativeLayout retestLayout;
	TextView retestText;
	// One record per question, in question order, carrying the question id, the chosen answer
	// text, the correctness flag and, after saveTest, the server id of the saved answer.
	ArrayList<VotableRecord> records = new ArrayList<VotableRecord>();
	TextDecoder decoder;
	MyApp myApp;
	private DictionaryDialog dictionary;

	private Handler handler;

	// Asks the user to log in only when no api_token is stored and the showLogin preference is
	// still 1 (its default); choosing Don't Ask Again stores 0, so the prompt never appears again.
	private void showLoginPrompt() {
		String token = prefs.getStringPrefWithDefault("api_token", "");
		if (token.equals("")
				&& prefs.getIntPrefWithDefault("showLogin", 1) == 1) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_two_buttons_title)
					.setMessage(
							"Please login to save your test and learn from your mistake in the future!")
					.setPositiveButton("Login",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent i = new Intent(
											TestByLessonActivity.this,
											LoginActivity.class);
									startActivity(i);
									// Set after starting the login screen; onResume then resubmits
									// the answers when the user comes back.
									pendingResubmit = true;

								}
							})
					.setNeutralButton("Don't Ask Again",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									prefs.setIntPref("showLogin", 0);

								}
							})
					.setNegativeButton("Not now", null)
					.show();

		}
	}

	// Loads an interstitial ad and, when the shared ad timer allows, shows it with a chance set by
	// the adratePercent preference; skipped entirely when ApiUrls.enabled is true.
	private void maybeShowAd() {
		if (!ApiUrls.enabled) {

			myApp.loadInterstitialAd();
			Random r = new Random();
			r.nextInt(100);
			if (prefs.isTimeToShowAd()) {
				int adPercent = prefs.getIntPrefWithDefault("adratePercent", 30);
				// With the default of 30, the draw must fall between 0 and 25, so 26 of the 100
				// possible values show the ad.
				if (r.nextInt(100) <= (adPercent - 5)) {
					myApp.showInterstitialAd(this, prefs);
					// Pushes the next allowed ad 20,000 ms into the future, so scoring or leaving
					// right after does not show another one.
					prefs.setLongPref("nextShowAd", System.currentTimeMillis()
							+ (1000 * 20));
				}
			}

		}
	}

	// Clears the stored login (token, name and user id) and ends any active social-login session;
	// the server callbacks call it when the reply code is 403.
	private void logout() {
		if (AccessToken.isCurrentAccessTokenActive()) {
			LoginManager.getInstance().logOut();
		}
		ActivityUtils.saveStringPref("api_token", "");
		ActivityUtils.saveStringPref("name", "");
		ActivityUtils.saveStringPref("user_id", "");
	}

	// Inflates one option row, labels it with its letter and answer text, and inserts it at
	// optionIndex so child order matches answer order, which checkAnsers relies on when it reads
	// children by index.
	private void addOption(View view, final String text, final int optionIndex,
			final int questionIndex) {

		LinearLayout options = (LinearLayout) view.findViewById(R.id.options);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View option = inflater.inflate(R.layout.option_item, options, false);
		((TextView) option.findViewById(R.id.status_sign))
				.setText(optionLabels[optionIndex]);
		((TextView) option.findViewById(R.id.option)).setText(text);
		options.addView(option, optionIndex);
		option.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// After scoring, answers are frozen, so later taps neither move the highlight nor
				// change the choice.
				if (testFinished) {
					return;
				}
				test(view);
				// Stores the choice for scoring; the record label keeps the tapped text so
				// saveTest and saveNote can send it.
				selectedIndexes[questionIndex] = optionIndex;
				VotableRecord record = records.get(questionIndex);
				record.setLabel(text);

			}
		});
	}

	// Builds the view for question number index: numbered HTML question text with tappable words,
	// an optional explanation, a list of linked lesson articles, the answer options, and note and
	// history buttons bound to this index.
	private void addQuestion(final int index, String id, String question, String[] answers,
			String explanation, NodeList articles) {
		LinearLayout questions = (LinearLayout) findViewById(R.id.questions);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View questionView = inflater.inflate(R.layout.question_item,
				questions, false);
		((TextView) questionView.findViewById(R.id.question_id)).setText(id);
		TextView questionLabel = ((TextView) questionView
				.findViewById(R.id.question));
		// The displayed number is one-based, so question 0 shows as "1. " followed by the question
		// HTML.
		questionLabel.setText(Html.fromHtml(Integer.toString(index + 1) + ". "
				+ question));
		WordSpanHelper.makeWordsClickable(questionLabel, this);

		// Every slot is written here, so checkAnsers can unbox hasExplanation for each question
		// without meeting null.
		hasExplanation[index] = false;
		// An empty string counts as no explanation; parseLessonXml already turns a missing or
		// "null" explanation into null.
		if (explanation != null && !explanation.equals("")) {
			TextView explanationText = ((TextView) questionView
					.findViewById(R.id.explanation));
			explanationText.setVisibility(ScrollView.VISIBLE);
			explanationText.setText(Html.fromHtml(explanation));
			WordSpanHelper.makeWordsClickable(explanationText, this);
			hasExplanation[index] = true;
		} else {
			((TextView) questionView.findViewById(R.id.explanation))
					.setVisibility(ScrollView.GONE);
			((TextView) questionView.findViewById(R.id.explanation_title))
					.setVisibility(ScrollView.GONE);
		}

		final LinearLayout article = (LinearLayout) questionView
				.findViewById(R.id.articles);
		int len = articles.getLength();
		// With no article elements, the articles heading is hidden so an empty section is not
		// shown.
		if (len <= 0) {
			((TextView) questionView
					.findViewById(R.id.articles_title)).setVisibility(TextView.GONE);
		}
		for (int k = 0; k < len; ++k) {
			Element thisArtical = (Element) articles.item(k);
			// Each article element supplies its id attribute and its text as the title; tapping
			// the row opens the lesson detail screen with both.
			final String articleId = thisArtical.getAttribute("id");
			final String articleTitle = thisArtical.getTextContent();
			View articleItem = inflater.inflate(R.layout.articles_item,
					questions, false);
			((TextView) articleItem.findViewById(R.id.article_title))
					.setText(articleTitle);
			article.addView(articleItem);
			articleItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent i = new Intent(view.getContext(),
							LessonDetaiActivity.class);
					i.putExtra("id", articleId);
					i.putExtra("title", articleTitle);

					startActivity(i);
				}
			});
		}

		for (int i = 0; i < answers.length; ++i) {
			addOption(questionView, answers[i], i, index);
		}
		// Inserted at index so child i of the questions layout is question i; checkAnsers and its
		// scroll-to-unanswered step look questions up by that position.
		questions.addView(questionView, index);
		// Buttons
		final RelativeLayout navLayout = (RelativeLayout) questionView
				.findViewById(R.id.question_nav_bottom);
		// Note and history buttons sit in the bottom bar, which checkAnsers only reveals after
		// scoring when a token and a network are available.
		View noteButton = navLayout.findViewById(R.id.questionAsk);

		noteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showNoteDialog(index);

			}

		});
		View historyButton = navLayout.findViewById(R.id.questionHistory);
		historyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showHistory(index);

			}

		});
	}

	// Shows a progress dialog and starts a background download of this lesson page's XML into
	// lesson_<id>.xml; the handler dismisses the dialog and parses the file once the task posts to
	// it.
	private boolean loadLessonTest() {
		progressDialog = ProgressDialog.show(this,
				"Connecting to server. . .", "Please wait for a moment! ");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissal is guarded because the dialog may no longer be attached when the
				// message arrives, and a failure there must not stop the parse.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}

				parseLessonXml();

			}
		};
		// The last path segment is the question offset: position 2 asks for questions starting at
		// 30.
		String url = "http://service.example/apiv1/api/grammar/getLessonTest/"
				+ lessonId + "/" + (position * 15);

		DownloadTask downloadTask = new DownloadTask(this, url, "lesson_"
				+ lessonId + ".xml", handler);

		downloadTask.execute(new String[0]);
		return false;
	}

	// Sends every record to the server as a JSON array; without a token it only shows the login
	// prompt, and onResume retries after login.
	private void saveTest() {
		String token = prefs.getStringPrefWithDefault("api_token", "");
		if (token.equals("")) {
			showLoginPrompt();
			return;
		}
		List<Object> valueList = new ArrayList<Object>();
		for (VotableRecord record : records) {
			// Each record is serialised to a JSON string first, so the array holds strings rather
			// than nested objects.
			valueList.add(new Gson().toJson(record));
		}
		JSONArray jsonValues = new JSONArray(valueList);
		Log.v("anser", jsonValues.toString());

		Ion.with(TestByLessonActivity.this)
				.load("https://service.example/apiv1/api/grammar/saveTest")
				.setHeader("Accept", "application/json")
				.setHeader("Connection", "close")
				.setBodyParameter("api_token", prefs.getStringPref("api_token"))
				.setBodyParameter("anser", jsonValues.toString()).asString()
				.withResponse().setCallback(new FutureCallback<Response<String>>() {

			@Override
			public void onCompleted(Exception e, Response<String> result) {
				if (result != null) {
					if (result.getHeaders().code() == 200) {
						Log.v("anserst", result.getResult());
						try {
							// The reply is an array matched to records by position; element i's id
							// becomes record i's votes value, which saveNote later sends as the
							// saved answer's id.
							JSONArray ids = new JSONArray(result.getResult());
							int l = ids.length();
							for (int i = 0; i < l; ++i) {
								JSONObject obj = ids.getJSONObject(i);
								records.get(i).setVotes(obj.getLong("id"));
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					} else if (result.getHeaders().code() == 403) {
						logout();
					}
				}

			}

		});
	}

	// Shows an interstitial when the shared ad timer allows, then moves the timer 20,000 ms ahead.
	private void showAdIfDue(int score) {
		if (prefs.isTimeToShowAd()) {
			Random r = new Random();
			r.nextInt(100);
			myApp.showInterstitialAd(this, prefs);
			prefs.setLongPref("nextShowAd", System.currentTimeMillis()
					+ (1000 * 20));
		}
	}

	// Fetches the stored notes for one question by its question id and lists them in a dialog
	// through TestNoteAdapter; without a token it shows the login prompt instead.
	public void showHistory(int index) {

		String token = prefs.getStringPrefWithDefault("api_token", "");
		if (token.equals("")) {
			showLoginPrompt();
			return;
		}

		final VotableRecord record = records.get(index);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setTitle("Your history test");
		Ion.with(this).load("https://service.example/apiv1/api/grammar/getTestNote")
				.setHeader("Accept", "application/json")
				.setHeader("Connection", "close")
				.setBodyParameter("api_token", prefs.getStringPref("api_token"))
				.setBodyParameter("qid", record.getOwnerId().toString()).asString().withResponse().setCallback(
				new FutureCallback<Response<String>>() {

					@Override
					public void onCompleted(Exception e, Response<String> result) {
						if (result != null) {
							Log.v("anserst",  result.getHeaders().code() + " code");
							if (result.getHeaders().code() == 200) {
								Log.v("anserst", result.getResult());

								try {

									JSONArray historyArray = new JSONArray(
											result.getResult());

									// The dialog is built only after a 200 reply, so nothing
									// appears on other codes, on a failed request, or on a reply
									// that is not a JSON array.
									TestNoteAdapter adapter = new TestNoteAdapter(
											TestByLessonActivity.this, historyArray);
									builder.setNegativeButton("cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											});
									builder.setCancelable(true);
									// Tapping a list entry does nothing; the list is only for
									// reading, and Cancel closes it.
									builder.setAdapter(adapter,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {

												}

											});

									builder.show();
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							} else if (result.getHeaders().code() == 403) {
								logout();
							}
						}

					}

				});

	}

	// Picks the app's external files directory when external storage is mounted and internal
	// storage otherwise; parseLessonXml looks for the downloaded lesson file here.
	public File getLessonDir() {
		File dir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = getExternalFilesDir(null);
			dir.mkdir();
		} else {
			dir = getFilesDir();
		}
		return dir;
	}

	// Reads the cached lesson XML, rebuilds records, and creates one question view per element
	// child of the root, in document order; on full success questionCount becomes the number of
	// questions read.
	public String parseLessonXml() {
		// A fresh list each time, so a re-test does not append to the previous round's records.
		records = new ArrayList<VotableRecord>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Keep external entities out of the downloaded file
			try {
				// If the parser rejects either feature, the exception is ignored and parsing
				// continues with the parser's defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			String dirName = getLessonDir().toString();
			String path = dirName + "/lesson_" + lessonId + ".xml";
			Log.v("TestByLesson", "xml file: " + path);
			FileInputStream fileInputStream = new FileInputStream(path);
			Document xmldoc;
			try {
				xmldoc = builder.parse(fileInputStream);
			} finally {
				fileInputStream.close();
			}
			Element root = xmldoc.getDocumentElement();

			NodeList nodes = root.getChildNodes();
			int c = nodes.getLength();
			int k = 0;
			// Only element children count, so whitespace text between questions does not consume a
			// question number; k is the question number and i the raw child position.
			for (int i = 0; i < c; i++) {
				Node node = nodes.item(i);

				if (node instanceof Element) {
					final Element qnode = (Element) node;

					String question = qnode.getElementsByTagName("question")
							.item(0).getTextContent();

					// Each question element must contain question, id, correct and explanation
					// children; a missing one yields a null item and ends parsing through the
					// NullPointerException handler below.
					final String qid = qnode.getElementsByTagName("id")
							.item(0).getTextContent();
					Element correctNode = (Element) qnode
							.getElementsByTagName("correct").item(0);
					String correctText = correctNode.getTextContent();

					// The correct text and the explanation pass through TextDecoder while answers
					// are used as they stand, so the decoded correct text must equal one answer
					// exactly.
					correctText = new String(decoder.decode(correctText));
					String explanation = ((Element) qnode
							.getElementsByTagName("explanation").item(0))
							.getTextContent();
					// The literal text "null" is treated like a missing explanation.
					if (explanation == null || explanation.equals("")
							|| explanation.equals("null")) {
						explanation = null;
					} else {
						explanation = new String(decoder.decode(explanation));
					}

					NodeList answerNodes = qnode
							.getElementsByTagName("answer");
					String[] answers = new String[answerNodes.getLength()];
					for (int j = 0; j < answerNodes.getLength(); ++j) {

						String answer = answerNodes.item(j).getTextContent();
						answers[j] = answer;
						// If two answers equal the correct text, the later one wins.
						if (correctText.equals(answer)) {
							correctIndexes[k] = j;
						}
					}
					NodeList articles = qnode
							.getElementsByTagName("article");
					addQuestion(k, qid, question, answers, explanation,
							articles);
					// init answer records
					VotableRecord record = new VotableRecord();
					// The question id must be numeric; otherwise Long.valueOf throws and the
					// generic handler below catches it, after this question's view was already
					// added.
					record.setOwnerId(Long.valueOf(qid));

					records.add(record);
					k++;

				}

			}
			// Only reached when every element parsed, so a partial parse leaves the previous count
			// in place.
			this.questionCount = k;
			return "";

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		catch (NullPointerException e) {

			// A malformed question ends the method here, without the ad check that the other
			// failure paths reach.
			return "";

		} catch (Exception e) {

			e.printStackTrace();

		}
		// Reached only after an exception other than a NullPointerException.
		showAdIfDue(1);
		return "";

	}

	// Saves a note for one question together with the chosen answer, using the server id that
	// saveTest's reply stored in the record's votes; success shows a toast and a 403 reply clears
	// the login.
	public void saveNote(int index, String note) {

		final VotableRecord record = records.get(index);
		Ion.with(this).load("https://service.example/apiv1/api/grammar/saveTestNote")
				.setHeader("Accept", "application/json")
				.setHeader("Connection", "close")
				.setBodyParameter("api_token", prefs.getStringPref("api_token"))
				.setBodyParameter("id", record.getVotes().toString())
				.setBodyParameter("qid", record.getOwnerId().toString())
				.setBodyParameter("answer", record.getLabel())
				.setBodyParameter("note", note).asString()
				.withResponse().setCallback(new FutureCallback<Response<String>>() {

			@Override

			public void onCompleted(Exception e, Response<String> result) {
				if (result != null) {
					if (result.getHeaders().code() == 200) {
						Log.v("anserst", result.getResult());

						prefs.showToast("Your note is added successfully!");

					} else if (result.getHeaders().code() == 403) {
						logout();
					}
				}

			}

		});
	}

	// on check anser
	public void checkAnsers(View view) {
		// First pass: if any question is unanswered, scroll to it, tell the user and stop without
		// scoring.
		LinearLayout questions = (LinearLayout) findViewById(R.id.questions);

		View questionView;
		for (int i = 0; i < questionCount; ++i) {
			if (selectedIndexes[i] == null) {

				try {
					questionView = questions.getChildAt(i);

					ScrollView scroller = (ScrollView) findViewById(R.id.scrollView);

					// Animates scrollY from the top to the unanswered question's top over 250 ms;
					// any failure is ignored so the toast still shows.
					ObjectAnimator anim = ObjectAnimator.ofInt(scroller,
							"scrollY",
							new int[] { 0, questionView.getTop() });

					anim.setDuration(250).start();

				} catch (Exception e) {
				}

				prefs.showToast("Please answer all questions before check your result.");

				return;
			}

		}
		// The second pass scores each question, marks the correct option and any wrong choice,
		// reveals explanations and the note bar, and fills the records.
		showLoginPrompt();
		int totalCorrect = 0;

		for (int i = 0; i < questionCount; ++i) {

			questionView = questions.getChildAt(i);

			LinearLayout options = (LinearLayout) questionView
					.findViewById(R.id.options);

			LinearLayout optionView;
			int c = options.getChildCount();
			for (int k = 0; k < c; ++k) {
				optionView = (LinearLayout) options.getChildAt(k);
				TextView option = (TextView) optionView
						.findViewById(R.id.option);
				// Option text becomes tappable for dictionary lookup once answers are shown.
				WordSpanHelper.makeWordsClickable(option, this);
				if (k == selectedIndexes[i]) {
					records.get(i).setLabel(option.getText().toString());
				}
			}
			// The correct option always gets its status mark; a wrong choice also gets its own
			// mark, switched to the ic_don image.
			if (correctIndexes[i] == selectedIndexes[i]) {
				questionView = questions.getChildAt(i);
				options = (LinearLayout) questionView
						.findViewById(R.id.options);
				ImageView status = (ImageView) ((LinearLayout) options
						.getChildAt(correctIndexes[i]))
						.findViewById(R.id.status);
				status.setVisibility(ImageView.VISIBLE);

				totalCorrect++;
				records.get(i).setFlag(true);
			} else {

				questionView = questions.getChildAt(i);
				options = (LinearLayout) questionView
						.findViewById(R.id.options);
				ImageView status = (ImageView) ((LinearLayout) options
						.getChildAt(correctIndexes[i]))
						.findViewById(R.id.status);
				status.setVisibility(ImageView.VISIBLE);

				status = (ImageView) ((LinearLayout) options
						.getChildAt(selectedIndexes[i]))
						.findViewById(R.id.status);
				status.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_don));
				status.setVisibility(ImageView.VISIBLE);
				records.get(i).setFlag(false);
			}
			if (hasExplanation[i]) {
				RelativeLayout explanationLayout = ((RelativeLayout) questionView
						.findViewById(R.id.explanations));
				explanationLayout.setVisibility(LinearLayout.VISIBLE);
			}

			// Buttons

			final RelativeLayout navLayout = (RelativeLayout) questionView
					.findViewById(R.id.question_nav_bottom);

			// The note and history bar needs both a token and a network connection, since both
			// buttons call the server.
			String token = prefs.getStringPrefWithDefault("api_token", "");
			if (!token.equals("") && prefs.isNetworkAvailable())
				navLayout.setVisibility(LinearLayout.VISIBLE);
			else
				navLayout.setVisibility(LinearLayout.GONE);
		}

		TextView scoreLabel = (TextView) findViewById(R.id.score_result);

		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);
		// The score is shown out of 10 with two decimals: 12 of 15 correct gives 0.8 times 10,
		// shown as 8.00 (12/15).
		scoreLabel.setText("Your Score Is: "
				+ formatter.format((((float) totalCorrect) / questionCount)
						* 10) + " (" + Integer.toString(totalCorrect) + "/"
				+ Integer.toString(questionCount) + ")");
		scoreLabel.setVisibility(TextView.VISIBLE);
		scoreLayout.setVisibility(RelativeLayout.VISIBLE);
		retestLayout.setVisibility(RelativeLayout.VISIBLE);
		questionLayout.setVisibility(RelativeLayout.INVISIBLE);
		// saveTest starts before testFinished is set; if it shows the login prompt and the user
		// logs in, onResume sees testFinished and resubmits.
		saveTest();
		testFinished = true;
		// score tracking
		scoreTracker.saveTestResult(totalCorrect, questionCount);
		Intent i = new Intent(this, ResultActivity.class);
		i.putExtra("total", questionCount);
		i.putExtra("correct", totalCorrect);
		i.putExtra("title", "Your Score");
		i.putExtra("cat_title", "");

		// Stores the whole-number percentage for this lesson page: 12 of 15 gives Math.round(1200
		// / 15) = 80.
		prefs.setIntPref("lesson_test_" + lessonId + "_" + position,
				Math.round((totalCorrect * 100f) / questionCount));

		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		try {
			ScrollView scroller = (ScrollView) findViewById(R.id.scrollView);
			scroller.fullScroll(View.FOCUS_UP);
		} catch (Exception e) {
		}
		showAdIfDue(-3);
	}

	// Opens a dialog with a text field; Save passes the text to saveNote for this question and
	// Cancel closes it. The buttons are restyled after show, since the dialog's buttons exist only
	// once it is shown, and any styling error is ignored.
	public void showNoteDialog(final int questionIndex) {
		LayoutInflater factory = LayoutInflater.from(TestByLessonActivity.this);
		View textEntryView = factory.inflate(R.layout.note_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(textEntryView);
		final EditText noteDataInput = (EditText) textEntryView
				.findViewById(R.id.note_input);

		builder
				.setCancelable(true)
				.setPositiveButton("Save",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								saveNote(questionIndex, noteDataInput.getText()
										.toString());

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
		try {
			Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);

			if (b != null) {
				b.setTextColor(getResources().getColor(
						android.R.color.white));
				// sdkVersion is set in onCreate; before Jelly Bean the older background call is
				// used and the Save text is switched to black.
				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					b.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_orange));
					b.setTextColor(getResources().getColor(
							android.R.color.black));
				} else
					b.setBackgroundResource(R.drawable.button_orange);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				params.setMargins(5, 0, 0, 0);
				b.setLayoutParams(params);

			}
			b = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (b != null) {
				b.setTextColor(getResources()
						.getColor(android.R.color.white));
				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
					b
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.button_orange2));
				else
					b.setBackgroundResource(R.drawable.button_orange2);

			}
		} catch (Exception e) {

		}

	}

	@Override
	public void finish() {
		// The ad check runs after the activity is marked finishing, so an interstitial can appear
		// as the screen closes.
		super.finish();
		showAdIfDue(4);
	}

	@Override
	public void onWordSelected(String w) {
		dictionary.showWord(w);
	}

	// Reads lesson_id (falling back to "2" when missing or empty) and position from the intent,
	// sizes the per-question arrays for 15 questions, starts the download, then wires the layouts,
	// hides the action bar and opens the score database that onDestroy closes.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSystemService(Context.ACTIVITY_SERVICE);
		prefs = new ActivityUtils(this);
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getApplication();
		Intent i = getIntent();
		String lesId = i.getStringExtra("lesson_id");
		this.lessonId = lesId;
		if (lesId == null || lesId.equals("")) {
			this.lessonId = "2";
		}
		Log.v("TestByLesson", "lesson_id " + this.lessonId);
		this.position = i.getIntExtra("position", 0);

		questionCount = 15;

		decoder = new TextDecoder();

		// These arrays must exist before the download handler runs parseLessonXml, which writes
		// into them by question number.
		correctIndexes = new Integer[questionCount];
		hasExplanation = new Boolean[questionCount];
		selectedIndexes = new Integer[questionCount];
		setContentView(R.layout.test);

		// A failure starting the download is only logged; the screen still builds, with no
		// questions.
		try {
			loadLessonTest();
		} catch (Exception e) {
			Log.v("err", "err " + e.toString());
		}

		TextView scoreLabel = (TextView) findViewById(R.id.score_result);
		scoreLayout = ((RelativeLayout) findViewById(R.id.score));
		scoreLayout.setVisibility(RelativeLayout.INVISIBLE);
		retestLayout = ((RelativeLayout) findViewById(R.id.rechoice));
		retestText = (TextView) findViewById(R.id.retest_text);
		retestLayout.setVisibility(RelativeLayout.GONE);
		questionLayout = ((RelativeLayout) findViewById(R.id.questions_container));
		TextView headerTitle = (TextView) findViewById(R.id.title);
		questionLayout.setVisibility(RelativeLayout.VISIBLE);

		// Kept for showNoteDialog, which picks its button styling by it.
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				ActionBar actionBar = getActionBar();
				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.hide();
			} catch (Exception e) {
			}
		}

		maybeShowAd();
		dictionary = new DictionaryDialog(this);
		// Score store opened here and closed in onDestroy; checkAnsers records each round's totals
		// through it.
		scoreTracker = new StoryDataSource(this);
		scoreTracker.createDatabase();
		scoreTracker.open();
		retestText.setText("Re-test");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scoreTracker.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with more than one question shows a confirmation whose positive button finishes the
		// activity while the other only closes the dialog; the key is consumed either way.
		if (questionCount > 1 && (keyCode == KeyEvent.KEYCODE_BACK)) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_two_buttons_title)
					.setMessage(R.string.wait_for_test_result)
					.setPositiveButton(
							R.string.alert_dialog_wait,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									finish();

								}
							})
					.setNegativeButton(R.string.alert_dialog_ok, null).show();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// Refreshes the banner ad and, if the user went to log in from the prompt and the test is
		// finished, sends the answers now; the flag is then cleared so they are sent once.
		super.onResume();
		myApp.showBannerAd(this, prefs);
		if (pendingResubmit && testFinished) {
			saveTest();
			pendingResubmit = false;
		}
	}

	// onclick for anser
	public void test(View view) {
		// Highlights the tapped option: every sibling row in the same options layout is cleared to
		// transparent, then the tapped row gets a gradient background; all siblings must be
		// LinearLayouts.
		if (testFinished) {
			return;
		}

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		ViewGroup view1 = (ViewGroup) view.getParent();
		for (int i = 0; i < view1.getChildCount(); i++) {
			LinearLayout line = (LinearLayout) view1.getChildAt(i);
			line.setBackgroundColor(Color.TRANSPARENT);

		}

		Drawable drawable = prefs.createGradientBackground(9);
		if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(drawable);
		} else
			view.setBackground(drawable);
	}

	// Starts another round from the cached lesson file rather than a new download; it still
	// requires a network connection, resets the per-question arrays, clears the question views and
	// unlocks answering.
	public void testAgain(View view) {
		if (!prefs.isNetworkAvailable()) {
			prefs.showToast("Please connect to internet for more test!");
			return;
		}
		showLoginPrompt();
		scoreLayout.setVisibility(RelativeLayout.INVISIBLE);
		questionLayout.setVisibility(RelativeLayout.VISIBLE);
		LinearLayout questions = (LinearLayout) findViewById(R.id.questions);
		questions.removeAllViews();
		// Sized by the previous parse's question count before parseLessonXml runs again on the
		// same file.
		correctIndexes = new Integer[questionCount];
		hasExplanation = new Boolean[questionCount];
		selectedIndexes = new Integer[questionCount];
		parseLessonXml();
		scoreLayout.setVisibility(RelativeLayout.GONE);
		retestLayout.setVisibility(RelativeLayout.GONE);
		testFinished = false;
	}
}
