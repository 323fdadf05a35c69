/*
 * Runs one multiple-choice grammar test: it downloads a question set as XML, builds a view per
 * question and option, lets the user pick answers, then grades them, shows the score, saves it
 * locally and posts the answers to the server when a login token exists. fetchTest starts the
 * download with a Handler, and that handler calls parseQuestions, which fills correctAnswers,
 * hasExplanation and records while addQuestion and addOption inflate the views. The arrays, the
 * records list and the child order of the testQuestions layout are all indexed by the same
 * question index, so checkAnsers can grade by position. Answer ids returned by submitResults are
 * stored in the records and later sent by saveNote.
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

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.welvotor.dictionarylibrary.DictionaryDialog;
import com.welvotor.dictionarylibrary.OnWordSelectedListener;
import com.welvotor.dictionarylibrary.WordSpanHelper;
import com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull.LoginActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.adapter.TestNoteAdapter;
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
import java.io.InputStream;
import java.text.NumberFormat;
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
 * Screen that hosts the test; it also receives word taps from clickable text through
 * onWordSelected and opens them in a dictionary dialog.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class TestActivity extends AppCompatActivity implements OnWordSelectedListener {
    // Application object, used only for loading and showing interstitial and banner ads.
    MyApp myApp;
    ActivityUtils prefs;
    // Stays 0 until onCreate assigns Build.VERSION.SDK_INT, so showNoteDialog must not run before
    // onCreate.
    int sdkVersion = 0;

    private TextDecoder textDecoder;
    // Index of the correct option per question, filled by parseQuestions; a slot stays null if no
    // answer text matched the decoded correct answer.
    private Integer[] correctAnswers;
    // Index of the option the user tapped per question; null means unanswered, and checkAnsers
    // refuses to grade while any slot is null.
    private Integer[] userAnswers;
    // True for questions whose explanation text was present, so checkAnsers knows which
    // explanation blocks to reveal.
    private Boolean[] hasExplanation;
    private int category;
    private int level;
    private DictionaryDialog dictionaryLookup;
    StoryDataSource scoreReporter;
    // Number of questions requested; set from the intent, then replaced by the number actually
    // parsed, and used as the size of the three arrays when testAgain reallocates them.
    private int questionCount = 10;
    // Prefixes for option positions 0 to 8, so a question can have at most nine answers before
    // addOption indexes past the array.
    private String[] optionLabels = new String[]{"A. ", "B. ", "C. ", "D. ", "E. ", "F. ", "G. ", "H. ", "J. "};
    // Set once the test is graded; while true, option taps and highlighting are ignored, and
    // testAgain clears it.
    private boolean resultShown = false;
    // Set when the user goes to login from promptLogin, so onResume knows to resend the graded
    // answers after returning.
    private boolean returnFromLogin = false;
    // Chooses the download source in fetchTest: the user's past mistakes instead of a new random
    // set.
    private boolean fromYourMistake = false;
    private Handler handler;
    protected ProgressDialog progressDialog;
    // One record per parsed question, in question order; it carries the question id, the chosen
    // answer text, the correct flag and the id the server returns.
    ArrayList<VotableRecord> records = new ArrayList<VotableRecord>();

    // Asks the user to log in only when no api_token is stored and the showLogin preference is
    // still 1 (its default); "Don't Ask Again" sets it to 0, so the dialog never shows again after
    // that.
    private void promptLogin() {
        if (prefs.getStringPrefWithDefault("api_token", "").equals("") && prefs.getIntPrefWithDefault(
                "showLogin", 1) == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            //Setting message manually and performing action on button click
            builder.setIcon(R.drawable.login)
                    .setTitle(R.string.app_name)
                    .setMessage("Please login to save your test and learn from your mistake in the future!")
                    .setPositiveButton("Login", new DialogInterface
                            .OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(TestActivity.this, LoginActivity.class);
                            startActivity(intent);
                            returnFromLogin = true;

                        }
                    }).setNeutralButton("Don't Ask Again", new DialogInterface
                    .OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    prefs.setIntPref("showLogin", 0);
                }
            }).setNegativeButton("Not now", null).show();
        }
    }

    // Ads run only when ApiUrls.enabled is false; an interstitial is always preloaded, but it is
    // shown only when the preference says it is due and a random roll passes.
    private void showAdIfDue() {
        if (!ApiUrls.enabled) {
            //load interstitial ad
            myApp.loadInterstitialAd();
            Random rand = new Random();
            if (prefs.isTimeToShowAd()) {
                int adPercent = prefs.getIntPrefWithDefault("adratePercent", 30);
                // n is 0 to 99, so with the default rate 30 the ad shows for n from 0 through 30;
                // after showing, nextShowAd is pushed 20000 ms (20 s) ahead.
                int n = rand.nextInt(100);
                if (n <= adPercent) {
                    myApp.showInterstitialAd(this, prefs);
                    prefs.setLongPref("nextShowAd", System.currentTimeMillis()
                            + 20000L);
                }
            }
        }
    }

    // Ends the session after the server answers 403: logs out of the social login if its token is
    // active and blanks the stored token, name and user id, so later calls treat the user as
    // logged out.
    private void clearSession() {
        if (AccessToken.isCurrentAccessTokenActive()) {
            // already logged in
            LoginManager.getInstance().logOut();
        }
        ActivityUtils.saveStringPref("api_token", "");
        ActivityUtils.saveStringPref("name", "");
        ActivityUtils.saveStringPref("user_id", "");
    }

    // Inflates one answer row for question questionIndex and inserts it at position, so the child
    // index inside answerOptions equals the answer index that checkAnsers compares against.
    private void addOption(View dynamicTestQuestion, final String label, final int position,
                           final int questionIndex) {
        LinearLayout answerOptions = (LinearLayout) dynamicTestQuestion.findViewById(R.id.answerOptions);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dynamicOption = inflater.inflate(R.layout.dynamic_test_option, answerOptions, false);
        TextView optionTitle = (TextView) dynamicOption.findViewById(R.id.optionTitle);
        optionTitle.setText(optionLabels[position]);
        TextView optionText = (TextView) dynamicOption.findViewById(R.id.optionText);
        optionText.setText(label);
        answerOptions.addView(dynamicOption, position);
        dynamicOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // After grading, taps must not change the recorded answer or the highlight.
                if (resultShown) {
                    return;
                }
                // Highlights this row and clears the others before the choice is stored.
                test(arg0);
                // mark checked answer
                userAnswers[questionIndex] = position;
                // Keeps the chosen answer text in the record, so submitResults can send it even
                // before grading copies it again.
                records.get(questionIndex).setLabel(label);
            }
        });
    }

    // Builds the whole view for question index: title id, numbered HTML question text, an optional
    // explanation, links to related lessons, the options, and note and history buttons that act on
    // the same index.
    private void addQuestion(final int index, String id, String questionText, String[] answers, String explanationsText, NodeList articles) {
        LinearLayout dynamicContent = (LinearLayout) findViewById(R.id.testQuestions);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dynamicTestQuestion = inflater.inflate(R.layout.dynamic_test_question, dynamicContent, false);
        TextView questionTitle = (TextView) dynamicTestQuestion.findViewById(R.id.questionTitle);
        questionTitle.setText(id);
        TextView question = (TextView) dynamicTestQuestion.findViewById(R.id.question);
        // The number shown is index + 1, so question 0 is displayed as "1. ".
        question.setText(Html.fromHtml(Integer.toString(index + 1) + ". " + questionText));
        WordSpanHelper.makeWordsClickable(question, this);
        // Reset first, so a question without explanation is marked false rather than left null.
        hasExplanation[index] = false;
        // parseQuestions passes null for an empty or "null" explanation, so both the text and its
        // heading are hidden here.
        if (explanationsText == null || explanationsText.equals("")) {
            ((TextView) dynamicTestQuestion.findViewById(R.id.explanation)).setVisibility(View.GONE);
            ((TextView) dynamicTestQuestion.findViewById(R.id.textView11)).setVisibility(View.GONE);
        } else {
            final TextView explanation = (TextView) dynamicTestQuestion.findViewById(R.id.explanation);
            explanation.setVisibility(View.VISIBLE);
            explanation.setText(Html.fromHtml(explanationsText));
            WordSpanHelper.makeWordsClickable(explanation, this);
            hasExplanation[index] = true;
        }
        LinearLayout articleContainer = (LinearLayout) dynamicTestQuestion.findViewById(R.id.articleContainer);
        int articleNo = articles.getLength();
        // With no related articles, only their heading is hidden; the loop below then adds
        // nothing.
        if (articleNo <= 0) {
            ((TextView) dynamicTestQuestion.findViewById(R.id.textView10)).setVisibility(View.GONE);
        }
        for (int i = 0; i < articleNo; i++) {
            Element element = (Element) articles.item(i);
            // Each article element carries the lesson id as an attribute and its title as text;
            // both are captured for the click that opens LessonDetaiActivity.
            final String articleId = element.getAttribute("id");
            final String articleTitle = element.getTextContent();
            View dynamicArticle = inflater.inflate(R.layout.dynamic_article, dynamicContent, false);
            ((TextView) dynamicArticle.findViewById(R.id.articleTitle)).setText(articleTitle);
            articleContainer.addView(dynamicArticle);
            dynamicArticle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, LessonDetaiActivity.class);
                    intent.putExtra("id", articleId);
                    intent.putExtra("title", articleTitle);
                    startActivity(intent);

                }
            });
        }
        for (int j = 0; j < answers.length; j++) {
            addOption(dynamicTestQuestion, answers[j], j, index);
        }
        // Inserted at index so that testQuestions.getChildAt(i) is question i, which checkAnsers
        // depends on.
        dynamicContent.addView(dynamicTestQuestion, index);
        RelativeLayout buttonBar = (RelativeLayout) dynamicTestQuestion.findViewById(R.id.buttonBar);
        // The note and history buttons live in buttonBar, which checkAnsers shows only for a
        // logged-in user with network access.
        View noteButton = buttonBar.findViewById(R.id.noteButton);
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNoteDialog(index);
            }
        });
        View historyButton = buttonBar.findViewById(R.id.historyButton);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHistory(index);
            }
        });
    }

    // Shows a progress dialog and starts a download into 2.xml; the handler created here dismisses
    // the dialog and runs parseQuestions when DownloadTask signals it, so the views are built only
    // after the file exists.
    private boolean fetchTest() {
        progressDialog = ProgressDialog.show(this, "Connecting to server. . .", "Please wait for a moment! ");

        // Built on the thread that calls fetchTest (the UI thread from onCreate or a button), so
        // handleMessage and the view building it triggers run there too.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                try {

                    // Dismiss failures, for example if the dialog is already gone, are ignored so
                    // parsing still runs.
                    progressDialog.dismiss();
                } catch (Exception ex) {
                }
                parseQuestions();
            }
        };

        // Mistake mode asks for the user's own past wrong questions by token; the normal mode
        // sends the count, category and level from the intent.
        if (fromYourMistake) {
            new DownloadTask(this, "https://api.example/apiv1/api/grammar/getUserTest" +
                    "?api_token=" +
                    prefs.getStringPref("api_token"), "2.xml", handler).execute();
        } else {
            new DownloadTask(this, ApiUrls.grammarQuestionsUrl + "?number=" + questionCount
                    + "&category=" + category + "&level=" + level, "2.xml", handler).execute();
        }


        // The return value is constant and callers ignore it.
        return false;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the local score store opened in onCreate.
        this.scoreReporter.close();

    }

    // Without a token it only offers login; onResume calls this again after a login started from
    // that dialog, once the test is graded.
    private void submitResults() {
        if (prefs.getStringPrefWithDefault("api_token", "").equals("")) {
            promptLogin();
            return;
        }
        final ArrayList list = new ArrayList();


        // Each record becomes a JSON text through Gson and is stored as a string, so the posted
        // array contains strings, not nested objects.
        for (VotableRecord rc : records) {
            list.add(new Gson().toJson(rc));
        }
        JSONArray jsArray = new JSONArray(list);
        Log.v("anser", jsArray.toString());
        Ion.with(this).load("https://api.example/apiv1/api/grammar/saveTest")
                .setHeader("Accept", "application/json").setHeader("Connection", "close")
                .setBodyParameter("api_token", prefs.getStringPref("api_token")).setBodyParameter("anser", jsArray.toString()).asString().withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if (result != null) {

                            if (result.getHeaders().code() == 200) {
                                Log.v("anserst", result.getResult());
                                try {
                                    // The reply is matched by position: the i-th object's id is
                                    // stored in records[i], which saveNote later sends as the
                                    // answer id. A reply longer than records makes records.get
                                    // throw.
                                    JSONArray arr = new JSONArray(result.getResult());
                                    for (int i = 0, count = arr.length(); i < count; i++) {
                                        JSONObject jsonObj = arr.getJSONObject(i);
                                        VotableRecord record = records.get(i);
                                        record.setVotes(jsonObj.getLong("id"));
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else if (result.getHeaders().code() == 403) {
                                clearSession();
                            }

                        }


                    }
                });
    }

    // The argument is not read; when an ad is due it shows the interstitial without a random roll
    // and moves the next allowed time 20 s ahead.
    private void showAd(int disabledAdLevel) {
        if (prefs.isTimeToShowAd()) {
            Random rand = new Random();
            int n = rand.nextInt(100);
            myApp.showInterstitialAd(this, prefs);
            prefs.setLongPref("nextShowAd", System.currentTimeMillis()
                    + 20000L);


        }
    }



    // Needs a token; it requests the saved notes for this question's id and, on a 200 reply, shows
    // them in a list dialog through TestNoteAdapter. Tapping an entry does nothing.
    public void showHistory(int index) {
        if (prefs.getStringPrefWithDefault("api_token", "").equals("")) {
            promptLogin();
            return;
        }
        VotableRecord rc = records.get(index);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //Setting message manually and performing action on button click
        builder.setIcon(R.drawable.login);
        builder.setTitle("Your history test");

        // The dialog is shown only inside the callback, so nothing appears on failure or a non-200
        // reply other than the session reset on 403.
        Ion.with(this).load("https://api.example/apiv1/api/grammar/getTestNote")
                .setHeader("Accept", "application/json").setHeader("Connection", "close")
                .setBodyParameter("api_token", prefs.getStringPref("api_token")).setBodyParameter("qid", rc.getOwnerId().toString()).asString().withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if (result != null) {

                            if (result.getHeaders().code() == 200) {
                                Log.v("anserst", result.getResult());
                                try {
                                    JSONArray arr = new JSONArray(result.getResult());
                                    TestNoteAdapter adapter = new TestNoteAdapter(TestActivity.this, arr);


                                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);


                                    builder.setAdapter(adapter,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog, int which) {

                                                }
                                            });

                                    builder.show();

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else if (result.getHeaders().code() == 403) {
                                clearSession();
                            }

                        }


                    }
                });


    }

    // Uses the app's external files directory when external storage is mounted, otherwise internal
    // storage; parseQuestions reads 2.xml from here, so it must match where DownloadTask writes
    // it.
    public File getStorageDir() {
        File extDownloadsDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            extDownloadsDir = getExternalFilesDir(null);
            extDownloadsDir.mkdir();
        } else {
            extDownloadsDir = getFilesDir();
        }
        return extDownloadsDir;
    }

    // Rebuilds records and the question views from 2.xml: each element child of the root is one
    // question, with question, id, correct, explanation, answer and article children.
    public String parseQuestions() {
        // A fresh list, so a repeated test does not mix records from the last round.
        records = new ArrayList<VotableRecord>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            String file = getStorageDir().toString() + "/2.xml";
            InputStream inputStream = new FileInputStream(file);
            Document xmlDocument;
            try {
                xmlDocument = builder.parse(inputStream);
            } finally {
                inputStream.close();
            }

            Node node = xmlDocument.getDocumentElement();
            NodeList nodeList = node.getChildNodes();
            int questionIndex = 0;
            // questionIndex counts only element nodes, skipping whitespace text nodes, so it stays
            // in step with the views and records.
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node currentNode = nodeList.item(i);
                if (currentNode instanceof Element) {
                    Element elem = (Element) currentNode;
                    String question = elem.getElementsByTagName("question").item(0).getTextContent();
                    String id = elem.getElementsByTagName("id").item(0).getTextContent();
                    final NodeList correctNodes = elem.getElementsByTagName("correct");
                    // The correct answer arrives encoded and is decoded before comparison with the
                    // plain answer texts.
                    String correctAnswer = new String(textDecoder.decode(correctNodes.item(0).getTextContent()));
                    final NodeList explanations = elem.getElementsByTagName("explanation");
                    String explanation = explanations.item(0).getTextContent();
                    // Empty text and the literal "null" are treated as no explanation, and
                    // addQuestion then hides that section.
                    if (explanation == null || explanation.equals("") || explanation.equals("null")) {
                        explanation = null;
                    } else {
                        explanation = new String(textDecoder.decode(explanation));
                    }

                    final NodeList answerNodes = elem.getElementsByTagName("answer");
                    String[] answers = new String[answerNodes.getLength()];
                    for (int j = 0; j < answerNodes.getLength(); j++) {
                        answers[j] = answerNodes.item(j).getTextContent();
                        // Matching is by exact text; if two answers equal the correct one, the
                        // later index wins, and if none match the slot stays null.
                        if (correctAnswer.equals(answers[j])) {
                            // The array was sized from the requested count, so the XML must not
                            // hold more questions than were asked for.
                            this.correctAnswers[questionIndex] = j;
                        }
                    }

                    addQuestion(questionIndex, id, question, answers, explanation, elem.getElementsByTagName("article"));
                    VotableRecord rc = new VotableRecord();
                    // The id text must parse as a long, or the generic catch below ends parsing
                    // after the questions already built.
                    rc.setOwnerId(Long.valueOf(id));
                    records.add(rc);
                    questionIndex++;
                }

            }
            // The grading loop and score use the real number of questions parsed, which can be
            // lower than requested.
            questionCount = questionIndex;
            return "";
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            return "";
        } catch (Exception e) {

            e.printStackTrace();
        }
        showAd(1);
        return "";

    }

    // Sends a note for question index with the answer id from submitResults, the question id and
    // the chosen answer, and shows a toast on success.
    public void saveNote(final int index, String note) {
        VotableRecord rc = records.get(index);


        Ion.with(this).load("https://api.example/apiv1/api/grammar/saveTestNote")
                .setHeader("Accept", "application/json").setHeader("Connection", "close")
                .setBodyParameter("api_token", prefs.getStringPref("api_token")).setBodyParameter("id", rc.getVotes().toString()).setBodyParameter("qid", rc.getOwnerId().toString())
                .setBodyParameter("answer", rc.getLabel()).setBodyParameter("note", note).asString().withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if (result != null) {

                            if (result.getHeaders().code() == 200) {
                                Log.v("anserst", result.getResult());
                                prefs.showToast("Your note is added successfully!");
                            } else if (result.getHeaders().code() == 403) {
                                clearSession();
                            }

                        }


                    }
                });

    }

    // handle the test button clicked by user
    public void checkAnsers(View view) {
        // Offers login before grading so the user can still save this test.
        promptLogin();
        int correctCount = 0;
        LinearLayout testContent = (LinearLayout) findViewById(R.id.testQuestions);
        // check all user's answers
        for (int i = 0; i < questionCount; i++) {
            // Scrolls smoothly to the first unanswered question, using its top within testContent,
            // and stops without grading.
            if (userAnswers[i] == null) {
                try {
                    View dynamicTestQuestion = testContent.getChildAt(i);
                    ObjectAnimator animation;
                    animation = ObjectAnimator.ofInt((ScrollView) findViewById(R.id.scrollView1), "scrollY", 0, dynamicTestQuestion.getTop());
                    animation.setDuration(250).start();
                } catch (Exception ex) {
                }
                prefs.showToast("Please answer all questions before check your result.");
                return;
            }
        }
        // actual checking for answers
        for (int i = 0; i < questionCount; i++) {
            LinearLayout answerOptions = (LinearLayout) testContent.getChildAt(i).findViewById(R.id.answerOptions);
            int optionCount = answerOptions.getChildCount();
            // make all text in this question clickable and update answer text if needed
            for (int k = 0; k < optionCount; k++) {
                TextView answer = (TextView) answerOptions.getChildAt(k).findViewById(R.id.optionText);
                // Option texts become tappable for dictionary lookup only after grading.
                WordSpanHelper.makeWordsClickable(answer, this);
                // Copies the visible text of the chosen option into the record, overwriting the
                // label set on tap.
                if (k == userAnswers[i]) {
                    records.get(i).setLabel(answer.getText().toString());
                }
            }
            View dynamicTestQuestion;
            // Correct: only the tick image on the right option is shown. Wrong: the right option
            // gets the tick and the chosen option's image is swapped to the wrong mark.
            if (correctAnswers[i] == userAnswers[i]) {
                dynamicTestQuestion = testContent.getChildAt(i);
                ImageView imageView = (ImageView) ((LinearLayout) (((LinearLayout) dynamicTestQuestion
                        .findViewById(R.id.answerOptions)).getChildAt(correctAnswers[i])
                )).findViewById(R.id.correctImage);
                imageView.setVisibility(View.VISIBLE);
                correctCount++;
                records.get(i).setFlag(true);
            } else {
                dynamicTestQuestion = testContent.getChildAt(i);
                LinearLayout answerOption = (LinearLayout) dynamicTestQuestion.findViewById(R.id.answerOptions);
                ImageView imageView = (ImageView) ((LinearLayout) (answerOption.getChildAt(correctAnswers[i])
                )).findViewById(R.id.correctImage);
                imageView.setVisibility(View.VISIBLE);

                imageView = (ImageView) ((LinearLayout) (answerOption.getChildAt(userAnswers[i])
                )).findViewById(R.id.correctImage);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_wrong));
                imageView.setVisibility(View.VISIBLE);
                records.get(i).setFlag(false);
            }
            if (hasExplanation[i]) {
                // display explanation for that question
                RelativeLayout explain_block = (RelativeLayout) dynamicTestQuestion.findViewById(R.id.explanationBlock);
                explain_block.setVisibility(View.VISIBLE);
            }
            // enable test bar
            RelativeLayout buttonBar = (RelativeLayout) dynamicTestQuestion.findViewById(R.id.buttonBar);
            // Notes and history need a token and network, so the bar stays hidden otherwise.
            if (prefs.getStringPrefWithDefault("api_token", "").equals("") ||
                    !prefs.isNetworkAvailable()) {
                buttonBar.setVisibility(View.GONE);
            } else {
                buttonBar.setVisibility(View.VISIBLE);
            }
        }

        // Show score of the test
        TextView score = (TextView) findViewById(R.id.score);
        RelativeLayout scoreLayer = (RelativeLayout) findViewById(R.id.score_layer);
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        // Score is on a 10-point scale with two decimals: 7 of 10 gives 7.00, and 3 of 4 gives
        // 0.75 × 10 = 7.50.
        float scorePointFloat = (float) correctCount / questionCount * 10.0F;
        score.setText("Your Score Is: " +
                formatter.format(scorePointFloat) + " (" + Integer
                .toString(correctCount) + "/" + Integer.toString(questionCount) + ")");
        scoreLayer.setVisibility(View.VISIBLE);

        // Show test bar
        TextView scoreBar = (TextView) findViewById(R.id.scoreBar);
        View testBar = (RelativeLayout) findViewById(R.id.scrollBar);
        testBar.setVisibility(View.VISIBLE);
        RelativeLayout actionLayer = (RelativeLayout) findViewById(R.id.actionLayer);
        actionLayer.setVisibility(View.INVISIBLE);

        // send the result to the server if possible
        submitResults();
        // Set after submitResults starts, so a login begun from its prompt can resend on return
        // through onResume.
        resultShown = true;

        // record the test result
        this.scoreReporter.saveTestResult(correctCount, questionCount);

        // Passes the totals to ResultActivity for the summary screen.
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("total", questionCount);
        intent.putExtra("correct", correctCount);
        intent.putExtra("title", "Your Score");
        intent.putExtra("cat_title", "");
        startActivity(intent);

        overridePendingTransition(R.anim.slide_out_up,
                R.anim.slide_in_up);

        try {
            ((ScrollView) findViewById(R.id.scrollView1)).fullScroll(ScrollView.FOCUS_UP);
        } catch (Exception ex) {
        }

        showAd(-3);
    }

    // Lets the user type a note for question index and saves it through saveNote.
    public void showNoteDialog(final int index) {
        // show custom dialog to save the question's note
        LayoutInflater li = LayoutInflater.from(TestActivity.this);
        View promptsView = li.inflate(R.layout.note_dialog, null);

        AlertDialog.Builder builder
                = new AlertDialog.Builder(
                this);
        // setCancelable(false) below replaces this, so only the buttons close the dialog.
        builder.setCancelable(true);
        builder.setView(promptsView);

        final EditText noteInput = (EditText) promptsView
                .findViewById(R.id.note_input);
        // add a button
        builder.setCancelable(false)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveNote(index, noteInput.getText().toString());
                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


        // Buttons exist only after show(), so styling happens here; any error is ignored and the
        // default look stays.
        try {
            Button btn1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (btn1 != null) {
                btn1.setTextColor(getResources().getColor(android.R.color.white));
                // Before API 16 the deprecated drawable setter and black text are used; newer
                // versions use setBackgroundResource and keep white text.
                if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                    btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_button_confirm));
                    btn1.setTextColor(getResources().getColor(android.R.color.black));
                } else {
                    btn1.setBackgroundResource(R.drawable.dialog_button_confirm);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 0, 0, 0);
                btn1.setLayoutParams(layoutParams);
            }
            btn1 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (btn1 != null) {
                btn1.setTextColor(getResources().getColor(android.R.color.white));
                if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                    btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_button_cancel));
                } else {
                    btn1.setBackgroundResource(R.drawable.dialog_button_cancel);
                }
            }
        } catch (Exception e) {
        }
    }
    @Override
    public void finish() {
        super.finish();
        // An ad may appear after the test closes, on every finish path, including the back dialog.
        showAd(4);
    }

    @Override
    public void onWordSelected(String s) {
        // Called by clickable word spans made through makeWordsClickable.
        dictionaryLookup.showWord(s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSystemService(ACTIVITY_SERVICE);

        // Created before super.onCreate, so the preferences are ready for everything below.
        prefs = new ActivityUtils(this);
        super.onCreate(savedInstanceState);
        myApp = (MyApp) this.getApplication();
        Intent intent = getIntent();
        // The three arrays are sized from this requested count before any question is parsed.
        questionCount = intent.getIntExtra("number", 10);
        category = intent.getIntExtra("category", 0);
        level = intent.getIntExtra("level", 0);
        fromYourMistake = intent.getBooleanExtra("from_your_mistake", false);
        textDecoder = new TextDecoder();
        correctAnswers = new Integer[questionCount];
        hasExplanation = new Boolean[questionCount];
        userAnswers = new Integer[questionCount];

        setContentView(R.layout.activity_test);

        try {
            // A failure while starting the download is only logged; the screen still opens, but
            // with no questions.
            fetchTest();
        } catch (Exception e) {
            Log.v("err", "err " + e.toString());
        }

        // hide test scores at the first time
        TextView score = (TextView) findViewById(R.id.score);
        RelativeLayout scoreLayer = (RelativeLayout) findViewById(R.id.score_layer);
        scoreLayer.setVisibility(View.INVISIBLE);
        TextView scoreBar = (TextView) findViewById(R.id.scoreBar);
        RelativeLayout testBar = (RelativeLayout) findViewById(R.id.scrollBar);
        testBar.setVisibility(View.GONE);

        // sdkVersion is assigned inside the condition, and showNoteDialog later reads it.
        if ((sdkVersion = Build.VERSION.SDK_INT)
                >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // hide the action bar
                ActionBar actionBar = getActionBar();
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.hide();
            } catch (Exception ex) {
            }


        }
        showAdIfDue();
        dictionaryLookup = new DictionaryDialog(this);
        // prepare to save test result
        this.scoreReporter = new StoryDataSource(this);
        this.scoreReporter.createDatabase();
        this.scoreReporter.open();

        promptLogin();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With more than one question, back asks for confirmation before finishing; otherwise the
        // default back handling runs.
        if (questionCount > 1 && keyCode == KeyEvent.KEYCODE_BACK) {
            // Show prompt dialog before closing the test
            AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
            //Setting message manually and performing action on button click
            builder.setIcon(R.drawable.login)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.quit_test)
                    .setPositiveButton(R.string.yes, new DialogInterface
                            .OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            TestActivity.this.finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    protected void onResume() {

        super.onResume();
        myApp.showBannerAd(this, prefs);

        // Only after a login started from promptLogin and with a graded test are the answers sent
        // again; the flag is cleared so this happens once.
        if (returnFromLogin && resultShown) {
            submitResults();
            returnFromLogin = false;
        }
    }

    // Highlights the tapped option: its parent is the answerOptions layout, so every sibling is
    // cleared first, then the tapped row gets the gradient.
    @SuppressWarnings("deprecation")
    public void test(View view) {
        if (resultShown) {
            return;
        }
        int sdk = android.os.Build.VERSION.SDK_INT;

        ViewGroup testContent = (ViewGroup) (view.getParent());
        for (int i = 0; i < testContent.getChildCount(); i++) {
            // remove highlights from other answers first
            ((LinearLayout) testContent.getChildAt(i)).setBackgroundColor(Color.TRANSPARENT);
        }

        Drawable d = prefs.createGradientBackground(9);
        // setBackground exists from API 16; older versions use the deprecated setter.
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(d);
        } else view.setBackground(d);

    }

    // Requires network; it hides the score, clears all question views and arrays, and fetches a
    // new set of the size last parsed.
    public void testAgain(View view) {

        if (!prefs.isNetworkAvailable()) {
            prefs.showToast("Please connect to internet for more test!");
        } else {


            TextView score = (TextView) findViewById(R.id.score);
            RelativeLayout scoreLayer = (RelativeLayout) findViewById(R.id.score_layer);
            scoreLayer.setVisibility(View.INVISIBLE);
            TextView webViewTitle = (TextView) findViewById(R.id.web_view_title);
            RelativeLayout actionLayer = (RelativeLayout) findViewById(R.id.actionLayer);
            actionLayer.setVisibility(View.VISIBLE);
            LinearLayout dynamicContent = (LinearLayout) findViewById(R.id.testQuestions);
            dynamicContent.removeAllViews();
            // Sized from questionCount, which parseQuestions set to the last parsed count, not the
            // count first requested.
            correctAnswers = new Integer[questionCount];
            hasExplanation = new Boolean[questionCount];
            userAnswers = new Integer[questionCount];
            fetchTest();

            // Hide test bar
            TextView scoreBar = (TextView) findViewById(R.id.scoreBar);
            View testBar = (RelativeLayout) findViewById(R.id.scrollBar);
            testBar.setVisibility(View.GONE);
            // Re-enables option taps for the new set.
            resultShown = false;
        }
    }
}
