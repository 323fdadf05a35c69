/*
 * Runs a timed-free grammar quiz for one category page: it downloads the page as an XML file,
 * builds a question card for each entry, grades the taps when asked, and reports the score
 * locally, in preferences and to a server. loadTest starts the download, and its Handler calls
 * parseTestFile, which fills the parallel arrays (correctIndices, hasExplanation) and the history
 * list by question position while adding views in the same order. checkAnsers reads userAnswers
 * and those arrays to mark each card and then calls saveTest. saveTest writes server ids back into
 * history, and saveNote later sends those ids with a note. The submitted and loginPending flags
 * decide whether taps still count and whether onResume resends the result.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvotor.dictionarylibrary.DictionaryDialog;
import com.welvotor.dictionarylibrary.OnWordSelectedListener;
import com.welvotor.dictionarylibrary.WordSpanHelper;
import com.peltenor.english.grammar.in.use.test.ultimate.adapter.TestNoteAdapter;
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
import java.util.ArrayList;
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

/**
 * Implements OnWordSelectedListener so that words made clickable by WordSpanHelper in questions,
 * explanations and options call back into onWordSelected.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class TestByCatActivity extends AppCompatActivity implements OnWordSelectedListener {
	// Read in showNoteDialog to choose between the old and new background setters for the dialog
	// buttons.
	int sdkVersion;
	private DictionaryDialog dictionary;
	// Local result store; onCreate creates and opens it, checkAnsers writes each score, and
	// onDestroy closes it.
	StoryDataSource testTracker;
	// Preference, toast, network and ad-timing helper that most methods use; it is created first
	// in onCreate.
	ActivityUtils prefs;
	// Comes from the "cat_id" extra, with "1" when missing or empty; it is part of the download
	// URL and of the per-page score preference key.
	String catId;
	// Comes from the "position" extra with a default of 0; multiplied by 15 it gives the question
	// offset in the download URL.
	private int pagePosition;
	// Holds the index of the option whose text equals the decoded correct answer for each question
	// position; it stays null when no option matches.
	private Integer[] correctIndices;
	// Null until the user taps an option of that question; checkAnsers treats null as unanswered
	// and blocks grading.
	private Integer[] userAnswers;
	// Set for every parsed question in addQuestion and read in checkAnsers to reveal the
	// explanation box.
	private Boolean[] hasExplanation;
	// Rebuilt on each loadTest; one message from the download task makes it parse the file.
	private Handler handler;
	// Starts at 15 to size the arrays, then parseTestFile replaces it with the number of parsed
	// question elements. Grading loops and the back-key check use it.
	private int questionCount = 15;
	// The option row at index key gets optionLabels[key] as its prefix, so index 0 shows "A. ".
	private String[] optionLabels = { "A. ", "B. ", "C. ", "D. ", "E. ", "F. ", "G. ", "H. ", "J. "};
	protected ProgressDialog progressDialog;
	MyApp app;
	RelativeLayout testLayout;
	RelativeLayout resultLayout;
	RelativeLayout retestLayout;
	TextView retestText;
	// Set by checkAnsers and cleared by testAgain; while true, option taps neither highlight a row
	// nor change answers.
	private boolean submitted = false;
	// Set when the user picks Login in the prompt; onResume sends the result once the user
	// returns, if the test was already submitted.
	private boolean loginPending;
	// One record per parsed question, in question order. It carries the question id (ownerId), the
	// chosen text (label), correctness (flag), and, after saveTest succeeds, the server id
	// (votes).
	ArrayList<VotableRecord> history = new ArrayList<VotableRecord>();
	// Decodes the correct answer and explanation text read from the downloaded file.
	private TextDecoder textDecoder;
	
	// Shows only when no api_token is stored and the "showLogin" preference is still 1 (default
	// 1). "Don't Ask Again" stores 0, so later calls show nothing. "Not now" only closes the
	// dialog.
	private void showLoginPrompt() {

		if (prefs.getStringPrefWithDefault("api_token", "").equals("")
				&& prefs.getIntPrefWithDefault("showLogin", 1) == 1) {
			new AlertDialog.Builder(this)
			.setIcon( R.drawable.ic_warning)
			.setTitle(R.string.action_notice)
			.setMessage("Please login to save your test and learn from your mistake in the future!")
			.setPositiveButton("Login", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface diag, int arg1) {
					Intent intent = new Intent(TestByCatActivity.this,LoginActivity.class );
					startActivity(intent);
					// onResume reads this flag; the result is resent there only if checkAnsers has
					// already run.
					loginPending = true;
				}
				
			})
			.setNeutralButton("Don't Ask Again", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which) {
					prefs.setIntPref("showLogin", 0);
					
				}
				
			})
			.setNegativeButton("Not now", null)
			.show();

		}
		
	}

	// Runs only when ApiUrls.enabled is false. It preloads an interstitial and, once the prefs
	// time gate opens, shows it with a chance based on "adratePercent". With the default 30,
	// nextInt(100) gives 0..99, and values up to 25 pass, which is 26 of 100 draws or 26%.
	private void maybeShowAd() 
	{
		if(!ApiUrls.enabled){
			app.loadInterstitialAd();
			Random random = new Random();
			int k = random.nextInt(100);
			
			
			if(prefs.isTimeToShowAd()){
				int rate = prefs.getIntPrefWithDefault("adratePercent",30);
				if(random.nextInt(100) <= (rate - 5)){
					app.showInterstitialAd(this,prefs);
					// Pushes the next allowed ad 20 * 1000 = 20000 ms ahead, and isTimeToShowAd
					// checks this value.
					prefs.setLongPref("nextShowAd", System.currentTimeMillis() + 20 *1000l);
				}
				
			}
		}
		
		
	} 
	
	// Called when the server answers 403. It ends any active social-login session and blanks the
	// token, name and user id, so later api_token checks prompt for login again.
	private void clearSession() {

		if (com.facebook.AccessToken.isCurrentAccessTokenActive()) {
			com.facebook.login.LoginManager.getInstance().logOut();
		}
		ActivityUtils.saveStringPref("api_token", "");
		ActivityUtils.saveStringPref("name", "");
		ActivityUtils.saveStringPref("user_id", "");
	}


	// Inflates one answer row into the card's optionsLayout at child index key. addQuestion adds
	// options in order 0..n-1, so the child index always equals the answer index, and checkAnsers
	// relies on that to find the correct row and the chosen row.
	private void addOption(View parent, final String label, final int key,final int qkey){
		LinearLayout optionsLayout = (LinearLayout)parent.findViewById(R.id.optionsLayout);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View option = li.inflate(R.layout.list_item_option, optionsLayout, false);
		
		TextView optionLabel = (TextView) option.findViewById(R.id.option_label);
		optionLabel.setText(optionLabels[key]);

        TextView optionContent = (TextView) option.findViewById(R.id.option_content);
        optionContent.setText(label);
        
		optionsLayout.addView(option, key);
		
	    //set option on click events
		option.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// After grading, a tap does nothing, so the stored answer and label cannot change.
				if (submitted) {
					return;
				}
	            //decide test status
	            test(v);
	            
	            //save choice
	            userAnswers[qkey] = key;
	            
	            // Stores the tapped text in the history record for this question; checkAnsers
	            // overwrites it from the chosen row anyway.
	            VotableRecord voteRecord= history.get(qkey);
	            voteRecord.setLabel(label);
			}
	    });
	}

	// Builds the card for question position key and inserts it at that same index in
	// questions_layout. It sets hasExplanation[key], adds one lesson link per article node, adds
	// the options, and wires the note and history buttons to this key.
	private void addQuestion(final int key, String qkey, String question, String[] answers, String explanation, NodeList notes){
		
		//get questions layout
		LinearLayout questionsLayout = (LinearLayout) findViewById(R.id.questions_layout);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//create and add new question
		View q = li.inflate(R.layout.list_item_question, questionsLayout, false);
		
		
		TextView questionKey = (TextView) q.findViewById(R.id.question_key);
		questionKey.setText(qkey);
		
		TextView questionContent = (TextView) q.findViewById(R.id.question_content);
		// Rendered as HTML with a 1-based number, so key 0 becomes "1. " followed by the question
		// markup.
		questionContent.setText(Html.fromHtml(Integer.toString(key + 1) + ". " + question));
		
		//link words to Dictionary
		WordSpanHelper.makeWordsClickable(questionContent, this);
		
		//add explanation to result box
		hasExplanation[key] = false;
		if (explanation != null && !explanation.equals("")){
			TextView explanationTextView = (TextView) q.findViewById(R.id.question_explanation);
			explanationTextView.setVisibility(View.VISIBLE);
			explanationTextView.setText(Html.fromHtml(explanation));
			WordSpanHelper.makeWordsClickable(explanationTextView, this);
			hasExplanation[key] = true;
		} else {
			((TextView) q.findViewById(R.id.question_explanation)).setVisibility(View.GONE);
			((TextView) q.findViewById(R.id.lbExp)).setVisibility(View.GONE);
		}
		
		//add notes
		LinearLayout notesLayout = (LinearLayout)q.findViewById(R.id.notes_layout);
		
		final int notecount = notes.getLength();
		// With no article nodes, the Notes heading is hidden, and the empty loop below adds
		// nothing.
		if(notecount <=0){
			(q.findViewById(R.id.lbNotes)).setVisibility(View.GONE);
		}
		
		for (int i = 0; i < notecount; i++) {
			Element noteItem = (Element) notes.item(i);
			// The article's id attribute and text become the extras passed to LessonDetaiActivity
			// when the link is tapped.
			final String articleId = noteItem.getAttribute("id");
			final String articleTitle = noteItem.getTextContent();
			
			View noteView = li.inflate(R.layout.list_item_note, questionsLayout, false);
			
			TextView noteLink = (TextView) noteView.findViewById(R.id.note_link);
			noteLink.setText(articleTitle);
			notesLayout.addView(noteView);

			noteView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(),LessonDetaiActivity.class );
					intent.putExtra("id",articleId);
					intent.putExtra("title",articleTitle);
					startActivity(intent);
				}
			});

		}

		//add answer options
		int oc = answers.length;
		for(int i = 0; i < oc; i++){
			addOption(q, answers[i],i,key);
		}
		
		// The card goes in at index key. Because parsing adds cards in order starting from an
		// empty layout, checkAnsers can use getChildAt(i) for question i.
		questionsLayout.addView(q, key);	
        // quick menu
        RelativeLayout dlganswerBoxQuickMenu = (RelativeLayout) q
                .findViewById(R.id.answerBoxQuickMenu);
        //addNote
        dlganswerBoxQuickMenu.findViewById(R.id.answerBoxNoteBt)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // key is captured per card, so the dialog and the later saveNote use this
                        // question's history record.
                        showNoteDialog(key);

                    }
                });

        //history
        dlganswerBoxQuickMenu.findViewById(R.id.answerBoxEditBt)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the server-side notes for this question; showHistory asks for
                        // login first when no token is stored.
                        showHistory(key);

                    }
                });

	}

	// Shows a progress dialog and starts DownloadTask to save the page as "2.xml"; the handler
	// then dismisses the dialog and parses. The offset is pagePosition * 15, so position 2
	// requests from 30. It returns false on every call.
	private boolean loadTest() {	
		//show progress dialog
		progressDialog = ProgressDialog.show(this, "Connecting to server. . .", "Please wait for a moment! ");
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				//check result
				try {
					// Any exception from dismissing is ignored so that parseTestFile still runs.
					progressDialog.dismiss();
				} catch(Exception e){}
				
				parseTestFile();
			}
		};
		// The file name "2.xml" must match the name parseTestFile reads from getStorageDir.
		new DownloadTask(this, "https://quizserver.example/apiv1/api/grammar/getTest/" + catId + "/" + pagePosition * 15, "2.xml",handler).execute();
		return false;
		
	}
	// Without a token it only shows the login prompt; onResume retries after a login started from
	// there. It serializes each history record with Gson and posts the list as "anser". On 200 it
	// copies each response element's "id" into the record at the same index, and saveNote later
	// sends that value.
	private void saveTest() {

		if (prefs.getStringPrefWithDefault("api_token", "").equals("") ) {
			showLoginPrompt();
			return;
		}
		ArrayList<Object> gsonArray = new ArrayList<>();
		for (VotableRecord votableRecord : history) {
			// Each element is a JSON string produced by Gson, so the posted JSONArray contains
			// strings rather than nested objects.
			gsonArray.add(new Gson().toJson(votableRecord));
		}
		Log.v("anser", new JSONArray(gsonArray).toString());

		Ion.with(this).load("https://quizserver.example/apiv1/api/grammar/saveTest")
		.setHeader("Accept","application/json")
		.setHeader("Connection","close")
		.setBodyParameter("api_token",prefs.getStringPref("api_token"))
		.setBodyParameter("anser",new JSONArray(gsonArray).toString())
		.asString()
		.withResponse()
		.setCallback(new FutureCallback<Response<String>>() {
			@Override
			public void onCompleted(Exception e, Response<String> response)
			{
				
				// A null response, such as after a failed request, ends the callback with no
				// change.
				if(response == null){
					return;
				}

				if(response.getHeaders().code() == 200){
					Log.v("anserst",response.getResult());
					try {
						JSONArray answers = new JSONArray(response.getResult());
						int answersLength = answers.length();
						for(int i = 0; i < answersLength;i++){
							JSONObject answer = answers.getJSONObject(i);
							// Pairs response element i with history record i, so the server's
							// order must follow the order of the posted list.
							VotableRecord voteRecord= history.get(i);
							voteRecord.setVotes(answer.getLong("id"));
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
		
				} else if (response.getHeaders().code() == 403) {
					clearSession();

				}

			}
		});
		
	}

	// Unlike maybeShowAd, this has no random rate: it shows the interstitial whenever the prefs
	// time gate is open and then postpones the next one by 20 s.
	private void showAdAfterAction(int status) {
		if(prefs.isTimeToShowAd()){
			Random random = new Random();
			int k = random.nextInt(100);
			app.showInterstitialAd(this,prefs);
			prefs.setLongPref("nextShowAd", System.currentTimeMillis() + 20 *1000l);
		}
	}

	// Needs a stored token, otherwise it prompts for login. It posts the question id of record
	// key, and on 200 it shows the returned JSON array in a list dialog through TestNoteAdapter
	// with a cancel button. A 403 clears the session.
	public void showHistory(int key) {

		if (prefs.getStringPrefWithDefault("api_token", "").equals("") ) {
			showLoginPrompt();
			return;
		}
		VotableRecord voteRecord= history.get(key);
		// The builder is created before the request, and the callback configures and shows it once
		// the notes arrive.
		final AlertDialog.Builder builder = new AlertDialog.Builder(TestByCatActivity.this);
		builder.setIcon(R.drawable.ic_warning);
		builder.setTitle("Your history test");

		Ion.with(this).load("https://quizserver.example/apiv1/api/grammar/getTestNote")
		.setHeader("Accept","application/json")
		.setHeader("Connection","close")
		.setBodyParameter("api_token",prefs.getStringPref("api_token"))
		.setBodyParameter("qid",voteRecord.getOwnerId().toString())
		.asString()
		.withResponse()
		.setCallback(new FutureCallback<Response<String>>() {
			@Override
			public void onCompleted(Exception e, Response<String> response) {

				if(response == null){
					return;
				}
				Log.v("anserst", response.getHeaders().code() + " code");

				if(response.getHeaders().code() == 200){

					Log.v("anserst",response.getResult());
					try {
						JSONArray notes = new JSONArray(response.getResult());
						
						TestNoteAdapter adapter = new TestNoteAdapter(TestByCatActivity.this, notes);
						builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						builder.setCancelable(true);
						builder.setAdapter(adapter, new DialogInterface.OnClickListener() {


							public void onClick(DialogInterface dialog, int id) {

							}
						});
					
						builder.show();

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else if (response.getHeaders().code() == 403) {
					clearSession();
				}



			}


		});

	}
	// Uses the app's external files directory when storage is mounted and the internal files
	// directory otherwise. parseTestFile reads "2.xml" from the directory returned here.
	public File getStorageDir() {
		File dir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = getExternalFilesDir(null);
			dir.mkdir();
		} else {
			dir = getFilesDir();
		}

		return dir;
	}

	// Replaces history, parses 2.xml, and for each element child of the root reads the first
	// question, id, correct and explanation tags and all answer tags. It then builds the card and
	// appends a record. It returns "" on every path.
	public String parseTestFile(){

		history = new ArrayList<VotableRecord>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// refuse external entities in the downloaded file
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder parser = dbf.newDocumentBuilder();

			File dir = getStorageDir();
			// The fixed name is the same "2.xml" that loadTest passes to DownloadTask.
			String path1 =dir.toString() + "/2.xml";


			FileInputStream in = new FileInputStream(path1);
			Document dom;
			// The finally block closes the stream whether or not parsing throws.
			try {
				dom = parser.parse(in);
			} finally {
				in.close();
			}

			Element root = dom.getDocumentElement();

			// Child nodes include whitespace text between elements, which is why only Element
			// items are processed below.
			NodeList items = root.getChildNodes();
			// Counts only question elements; the count becomes the field value once the loop
			// finishes.
			int questionCount = 0;


			for (int i=0;i<items.getLength();i++){

				Node item = items.item(i);

				if (item instanceof Element) {

					Element element = (Element) item;                        //Cast into Element
					// A missing tag makes item(0) null, and the resulting NullPointerException
					// ends parsing through its catch branch, leaving the cards built so far.
					String question = element.getElementsByTagName("question").item(0).getTextContent();
					String questionId = element.getElementsByTagName("id").item(0).getTextContent();
					NodeList correctNodeList = element.getElementsByTagName("correct");
					String correct = new String(textDecoder.decode(correctNodeList.item(0).getTextContent()));
					NodeList expNodeList = element.getElementsByTagName("explanation");
					String explanation = expNodeList.item(0).getTextContent();

					// An empty explanation or the literal text "null" is treated as none, so
					// addQuestion hides the explanation views.
					if (explanation != null && !explanation.equals("") && !explanation.equals("null")) {
						explanation = new String(textDecoder.decode(explanation));
					} else {
						explanation = null;
					}

					NodeList answerNodeList = element.getElementsByTagName("answer");

					String[] answers = new String[answerNodeList.getLength()];

					for (int j = 0; j < answerNodeList.getLength(); j++)
					{
						answers[j] = answerNodeList.item(j).getTextContent();
						// The match uses exact text. If several answers equal the decoded correct
						// text, the last index wins; if none do, the entry stays null.
						if(correct.equals(answers[j])){
							correctIndices[questionCount] = j;
						}
					}

					addQuestion(questionCount , questionId, question, answers,explanation, element.getElementsByTagName("article"));

					VotableRecord votableRecord= new VotableRecord();
					// Long.valueOf throws on a non-numeric id, which the generic Exception branch
					// catches.
					votableRecord.setOwnerId(Long.valueOf(questionId));
					history.add(votableRecord);

					questionCount++;
				}
			}

			this.questionCount = questionCount;
			return "";
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (FileNotFoundException fEx){
			fEx.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (NullPointerException npe){
			return "";
		} catch (Exception e){
			e.printStackTrace();
		}
        showAdAfterAction(1);

		return "";

	}
	// Sends the record's server id from saveTest, the question id, the chosen label and the note
	// text. It relies on saveTest having stored votes for this record. On 200 it shows a toast,
	// and on 403 it clears the session.
	public void saveNote(final int qKey, String note){
		VotableRecord voteRecord= history.get(qKey);

		Ion.with(this).load("https://quizserver.example/apiv1/api/grammar/saveTestNote")
		.setHeader("Accept","application/json")
		.setHeader("Connection","close")
		.setBodyParameter("api_token",prefs.getStringPref("api_token"))
		.setBodyParameter("id",voteRecord.getVotes().toString())
		.setBodyParameter("qid",voteRecord.getOwnerId().toString())
		.setBodyParameter("answer",voteRecord.getLabel())
		.setBodyParameter("note",note)
		.asString()
		.withResponse()
		.setCallback(new FutureCallback<Response<String>>() {
			@Override
			public void onCompleted(Exception e, Response<String> response)
			{

				if(response == null){
					return;
				}

				if(response.getHeaders().code() == 200){
					Log.v("anserst",response.getResult());
					prefs.showToast("Your note is added successfully!");

				} else if (response.getHeaders().code() == 403) {
					clearSession();

				}

			}
		});
	}
	// First it finds the first unanswered question, scrolls to its card, shows a toast and
	// returns. Otherwise it marks every card, shows the score, switches layouts, saves remotely
	// and locally, stores the page percentage, and opens ResultActivity.
	public void checkAnsers(View view){


		//checks all questions are answered
		LinearLayout questionsLayout = (LinearLayout) findViewById(R.id.questions_layout);
		int qc = questionCount;

		for(int i = 0; i < qc; i++) {
			if(userAnswers[i] == null){
				try {
					ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
					View child = questionsLayout.getChildAt(i);
					// Animates scrollY from 0 to the card's top over 250 ms; any failure is
					// ignored so the toast still shows.
					ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY", new int[] {0, child.getTop()});
					anim.setDuration(250).start();
				}catch (Exception err){

				}

				prefs.showToast("Please answer all questions before check your result.");
				return;
			}
		}
		// Prompts again before grading when there is no token and the prompt is still enabled.
		showLoginPrompt();

		int correctCount = 0;
		View q, child;
		LinearLayout optionsLayout;

		RelativeLayout answerBoxQuickMenu;

		for (int i = 0; i < qc; i++){
			// mark options
			q = questionsLayout.getChildAt(i);
			optionsLayout = (LinearLayout) q.findViewById(R.id.optionsLayout);

			int oc = optionsLayout.getChildCount();
			for (int j = 0; j < oc; j++) {
				child = optionsLayout.getChildAt(j);
				TextView itemText = (TextView)child.findViewById(R.id.option_content);
				//link words to Dictionary
				WordSpanHelper.makeWordsClickable(itemText, this);

				if (j == this.userAnswers[i]) {
					VotableRecord votableRecord= history.get(i);
					// The label is copied from the chosen row's text, so the saved answer matches
					// what was shown.
					votableRecord.setLabel(itemText.getText().toString());
				}
			}

			// When the chosen index matches the correct one, only the correct row's icon is shown
			// and the record is flagged true.
			if (correctIndices[i] == userAnswers[i]) {
				q = questionsLayout.getChildAt(i);
				child = (LinearLayout) ((LinearLayout) q.findViewById(R.id.optionsLayout)).getChildAt(correctIndices[i]);
				((ImageView) child.findViewById(R.id.option_icon)).setVisibility(View.VISIBLE);
				correctCount++;
				VotableRecord votableRecord= history.get(i);
				votableRecord.setFlag(true);
			}
			else
			{

				q = questionsLayout.getChildAt(i);
				optionsLayout = (LinearLayout) q.findViewById(R.id.optionsLayout);
				child = (LinearLayout) optionsLayout.getChildAt(correctIndices[i]);
				((ImageView) child.findViewById(R.id.option_icon)).setVisibility(View.VISIBLE);
				// For a wrong answer, the chosen row also shows an icon, swapped to the
				// wrong-answer drawable, while the correct row shows its default icon.
				child = (LinearLayout) optionsLayout.getChildAt(this.userAnswers[i]);
				ImageView wrongIcon = ((ImageView) child.findViewById(R.id.option_icon));
				wrongIcon.setImageDrawable(getResources().getDrawable( R.drawable.ic_option_wrong ));
				wrongIcon.setVisibility(View.VISIBLE);
				VotableRecord votableRecord= history.get(i);
				votableRecord.setFlag(false);
			}




			if (hasExplanation[i] ){
				child = q.findViewById(R.id.answerBoxExam);
				child.setVisibility(View.VISIBLE);
			}


			answerBoxQuickMenu = (RelativeLayout) q.findViewById(R.id.answerBoxQuickMenu);

			// quick menu
			if (prefs.getStringPrefWithDefault("api_token", "").equals("") || !prefs.isNetworkAvailable()) {

				answerBoxQuickMenu.setVisibility(View.GONE);
			} else {
				answerBoxQuickMenu.setVisibility(View.VISIBLE);
			}
		}
		TextView scoreText = (TextView) findViewById(R.id.scoreTxt);
		
		
		java.text.NumberFormat formatter = java.text.NumberFormat.getNumberInstance();
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);
		
		// Float division before scaling keeps fractions: 13 of 15 gives 13 / 15 * 10 = 8.666…,
		// shown as "8.67" because the formatter uses exactly two fraction digits in the device
		// locale.
		float score = (float) correctCount / qc * 10.0F;
		scoreText.setText("Your Score Is: " + formatter.format(score) +" ("+Integer.toString(correctCount) + "/" + Integer.toString(qc) + ")");
		scoreText.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.VISIBLE);
		retestLayout.setVisibility(View.VISIBLE);
		testLayout.setVisibility(View.INVISIBLE);

		// save the score to the server
		saveTest();
		// submitted is set after saveTest starts. From here on, option taps no longer change
		// highlights or answers, and onResume may resend the result.
		submitted  = true;
		// saving to local history
		
		testTracker.saveTestResult(correctCount ,qc);
        
        // replace to result screen
  		Intent rintent = new Intent(this, ResultActivity.class);
  		// ResultActivity receives the total, the correct count, a fixed title and an empty
  		// category title.
  		rintent.putExtra("total", qc);
  		rintent.putExtra("correct", correctCount);
  		rintent.putExtra("title", "Your Score");
  		rintent.putExtra("cat_title", "");
  		
  		
  		// The percentage is rounded, so 13 of 15 stores 87.
  		prefs.setIntPref("cat_test_"+catId+"_"+pagePosition, Math.round(correctCount*100f/qc));
  		
  		
  		startActivity(rintent);
  		// Switches to the result screen with the fade and hold animations.
  		overridePendingTransition(R.anim.fade, R.anim.hold);
        
		
        
		// Returns the scroll view to the top, so the graded test starts at the first question when
		// the user comes back; errors are ignored.
		try {
			ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
			scrollView.fullScroll(ScrollView.FOCUS_UP);
		} catch(Exception e){}   
		showAdAfterAction(-3);
		
	}

	
	/**
	 * show note dialog
	 */
	public void showNoteDialog(final int key){
		// Builds a dialog with one text field. Save passes the typed text and this question's key
		// to saveNote, and Cancel cancels the dialog. The buttons are restyled only after show(),
		// and each button is null-checked first.
		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
	    View vnote = layoutInflaterAndroid.inflate(R.layout.dialog_add_note, null);
		AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
		alertDialogBuilderUserInput.setCancelable(true);
        alertDialogBuilderUserInput.setView(vnote);
		
        final EditText userInputDialogEditText = (EditText) vnote.findViewById(R.id.userInputDialog);
        alertDialogBuilderUserInput.setCancelable(true)
			.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				@Override
			    public void onClick(DialogInterface dialogBox, int id) {
			    	saveNote(key,userInputDialogEditText.getText().toString());
			    }
			 })
	            .setNegativeButton("Cancel",
	                    new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialogBox, int id) {
	                        	dialogBox.cancel();
	                        }
	                    });
        
        final AlertDialog dlgB = alertDialogBuilderUserInput.create();
        dlgB.show();
        

		//customize the buttons
		try{
			

			// The Save (positive) button gets the blue style and a 5 px left margin.
			Button saveButton = dlgB.getButton(AlertDialog.BUTTON_POSITIVE);
			if (saveButton != null) {
				saveButton.setTextColor(getResources().getColor(android.R.color.white));

				// Before Jelly Bean the old setBackgroundDrawable is used and the text becomes
				// black; later versions use setBackgroundResource and keep white text.
				if (sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					saveButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_blue));
					saveButton.setTextColor(getResources().getColor(
							android.R.color.black));
				} else {
					saveButton
							.setBackgroundResource(R.drawable.btn_blue);
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(5, 0, 0, 0);
				saveButton.setLayoutParams(params);
			}
			
			
			// The Cancel (negative) button gets the red style.
			Button cancelButton = dlgB.getButton(AlertDialog.BUTTON_NEGATIVE);
			if (cancelButton != null) {
				cancelButton.setTextColor(getResources().getColor(android.R.color.white));

				if (sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					cancelButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_red));
				} else {
					cancelButton
							.setBackgroundResource(R.drawable.btn_red);
				}
			}
			

		} catch(Exception e ) {
			
		}		  

	}

	// Runs after the superclass finish, so an ad may appear whenever the activity closes,
	// including the confirmed exit from onKeyDown.
	@Override
	public void finish() {
		super.finish();
		showAdAfterAction(4);
	}

	// Called from the clickable word spans; it opens the dictionary dialog for the tapped word.
	@Override
	public void onWordSelected(String word) {
		dictionary.showWord(word);
	}
	
	// prefs is created before super.onCreate and the arrays are sized to 15 before loadTest.
	// setContentView also comes before loadTest because the later parse adds cards into
	// questions_layout. The method then sets the initial visibility (test shown, result invisible,
	// retest gone), hides the action bar on Honeycomb and later, and opens the local database.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityManager activityManager = (ActivityManager) this.getSystemService( ACTIVITY_SERVICE );
		
		prefs = new ActivityUtils(this);
		super.onCreate(savedInstanceState);
		app =  (MyApp) getApplication();
		
		
		Intent intent = getIntent();
		catId = intent.getStringExtra("cat_id");
		// Both null and "" fall back to category "1".
		if (catId == null || catId.equals("")) {
			catId = "1";
		}
		
		pagePosition = intent.getIntExtra("position",0);
		this.questionCount = 15;
		textDecoder = new TextDecoder();
		correctIndices = new Integer[this.questionCount];
		hasExplanation = new Boolean[this.questionCount];
		userAnswers = new Integer[this.questionCount];
		setContentView(R.layout.activity_test_cat);
		
		try {
			
		// Exceptions from starting the download are only logged, so the rest of the setup still
		// runs.
		loadTest();
		} catch(Exception e){
			Log.v("err","err "+e.toString());
		}
		TextView scoreText = (TextView) findViewById(R.id.scoreTxt);
		resultLayout = (RelativeLayout) findViewById(R.id.resultLayout);
    	resultLayout.setVisibility(View.INVISIBLE);
    	retestLayout = (RelativeLayout) findViewById(R.id.retestLayout);
    	retestText = 	 (TextView) findViewById(R.id.txtRetest);
    	retestLayout.setVisibility(View.GONE);
    	testLayout = (RelativeLayout) findViewById(R.id.testLayout);
    	TextView subTitle = (TextView) findViewById(R.id.subTitle);
    	
    	testLayout.setVisibility(View.VISIBLE);
    	sdkVersion = Build.VERSION.SDK_INT;
    	if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
        	
	        // Hide the action bar.
	        try {
	        	// Any exception while hiding the action bar is ignored.
	        	ActionBar actionBar = getActionBar();
	        	actionBar.setDisplayShowHomeEnabled(false);
	        	actionBar.setDisplayShowTitleEnabled(false);
	        	actionBar.hide();
	        } catch(Exception e){
	        }
    	}

		
		maybeShowAd();
		dictionary = new DictionaryDialog(this);
		//set up test tracker
		testTracker = new StoryDataSource(this);
		testTracker.createDatabase();
		testTracker.open();
		

		retestText.setText("Re-test");
		
		showLoginPrompt();
	}

	// Returns true without inflating any items.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		testTracker.close();
	}
	// With more than one question, which includes the initial value of 15 before parsing, Back
	// asks for confirmation. Returning true consumes the key, and only the Exit choice calls
	// finish.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (this.questionCount > 1 && keyCode == KeyEvent.KEYCODE_BACK) {
	        new AlertDialog.Builder(this).setIcon(R.drawable.ic_warning)
	                .setTitle(R.string.action_notice)
	                .setMessage(R.string.exit_test_notice)
	                .setPositiveButton(R.string.exit_anyway,
	                        new DialogInterface.OnClickListener() {

	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                finish();
	                            }
	                        }).setNegativeButton(R.string.no, null)
	                .show();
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
	    // A banner ad is requested on every resume.
	    super.onResume();
	    
	    app.showBannerAd(this,prefs);
	    // Resends the result after a login started from the prompt, and only when the test was
	    // already graded. saveTest prompts again if there is still no token, and the flag is
	    // cleared either way.
	    if(this.loginPending && this.submitted){
	    	saveTest();
	    	loginPending = false;
	    }
	}
	
	// Clears the background of every sibling row in the tapped option's parent, then gives the
	// tapped row the gradient from prefs, so one row per question is highlighted.
	public void test(View v){
		if(submitted ){
			return;
		}
		int sdk = Build.VERSION.SDK_INT;
		ViewGroup vg = (ViewGroup) v.getParent();

		int l = vg.getChildCount();
		for (int i = 0; i < l; i++){
			vg.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
		}

		Drawable dr = prefs.createGradientBackground(9);
		// Before Jelly Bean only setBackgroundDrawable is used; later versions use setBackground.
		if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN){
			v.setBackgroundDrawable(dr);
		} else{
			v.setBackground(dr);
		}
	}
	
	// Requires a network connection, then rebuilds the questions by re-reading 2.xml from storage
	// through parseTestFile; no new download starts here.
	public void testAgain(View v){
		if (!prefs.isNetworkAvailable()) {
			prefs.showToast("Please connect to internet for more test!");
			return;
		}
		
		showLoginPrompt();
		
    	resultLayout.setVisibility(View.INVISIBLE);
    	testLayout.setVisibility(View.VISIBLE);
    	LinearLayout questionsLayout = (LinearLayout)findViewById(R.id.questions_layout);
    	// Clearing the layout first lets addQuestion insert each card at index key from zero
    	// again.
    	questionsLayout.removeAllViews();
    	int questionCount = this.questionCount;
    	// The new arrays use the count from the last parse, and every userAnswers entry starts
    	// null again.
    	correctIndices = new Integer[questionCount];
    	hasExplanation = new Boolean[questionCount];
    	userAnswers = new Integer[questionCount];
		parseTestFile();

		retestLayout.setVisibility(View.GONE);
		// Clearing the flag lets option taps highlight rows and record answers again.
		submitted = false;
	}
    	

}
