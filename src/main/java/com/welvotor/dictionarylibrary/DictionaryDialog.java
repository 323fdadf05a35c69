/*
 * Drives a translation dialog. A word arrives through showWord, onWordSelected, the input box or
 * the language spinner, and lookUp either answers it from the local Vocabulary table or calls
 * fetchWord. fetchWord asks the dictionary API and, when the API returns nothing, hands off to
 * fetchFromGlosbe, then GlosbeCallback and ApiCallback. All these paths write the same shared
 * fields (currentWord, meaningsJson, examplesJson, the pronunciations, savedCount) and render them
 * through showResults, showPronUs and showPronUk. The save button turns those fields into a
 * Vocabulary row or drops the row, and saveWordRemote mirrors the change to the server when an API
 * token exists. The dialog is built in the constructor, so every other method assumes its views
 * exist.
 */
package com.welvotor.dictionarylibrary;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvotor.dictionarylibrary.entities.DaoSession;
import com.welvotor.dictionarylibrary.entities.Vocabulary;
import com.welvotor.dictionarylibrary.entities.VocabularyDao;
import com.welvotor.dictionarylibrary.listeners.OnWordListChangedListener;
import com.welvotor.dictionarylibrary.listeners.WordSaveListener;
import com.rey.material.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class DictionaryDialog implements OnWordSelectedListener {
    Activity activity;
    AppHelper prefs;
    DaoSession daoSession;
    VocabularyDao vocabularyDao;
    WordSaveListener saveListener;
    com.rey.material.app.Dialog dialog;
    /**
     * The word last looked up. showWord compares against it to skip repeat lookups, and dismissing
     * the dialog resets it to empty.
     */
    private String currentWord = "";
    Spinner languageSpinner;
    /**
     * Raw JSON text of the last shown meanings and examples. lookUp clears them, and the save
     * button copies them into a new row.
     */
    String meaningsJson = "", examplesJson = "";
    EditText wordInput;
    ImageView saveButton;
    /**
     * Pronunciations are held with surrounding slashes, and an empty string means none, which
     * hides the matching row.
     */
    String pronUs = "", audioUs = "", pronUk = "", audioUk = "";
    /**
     * Number of stored rows for currentWord, set by lookUp. The save button treats any value above
     * zero as saved and toggles it between 0 and 1.
     */
    long savedCount = 0;
    /**
     * Told "ok" every time the dialog is dismissed.
     */
    OnWordListChangedListener callback;

    public DictionaryDialog(Activity _activity) {
        activity = _activity;
        prefs = new AppHelper(activity);
        daoSession = new DictionaryDatabase(activity).getDaoSession();
        vocabularyDao = daoSession.getVocabularyDao();
        setupDialog();
    }

    /**
     * Hides the UK row when there is no pronunciation; otherwise shows it and binds a click that
     * streams audioUk. Each click makes its own MediaPlayer, which is prepared asynchronously so
     * the UI thread is not blocked, started once prepared, and released on completion, when the
     * icon reverts.
     */
    final void showPronUk() {
        if (pronUk == null || pronUk.length() <= 0) {
            dialog.findViewById(R.id.pronUkWrapper).setVisibility(View.GONE);
            return;
        }
        dialog.findViewById(R.id.pronUkWrapper).setVisibility(View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.pronUk)).setText(pronUk);
        dialog.findViewById(R.id.pronUkAudio).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!prefs.isNetworkAvailable()) {
                    prefs.showToast("Please connect to internet for the audio!");
                    return;
                }
                final ImageView imageView = (ImageView) view;
                final MediaPlayer mediaPlayer = new MediaPlayer();
                imageView.setImageResource(R.drawable.ic_sound_active);
                try {
                    // audioUk is read at click time, so a later lookup that changes the field also
                    // changes what this listener plays.
                    mediaPlayer.setDataSource(audioUk);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer player) {
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            imageView.setImageResource(R.drawable.ic_sound);
                            mediaPlayer.release();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does the same as showPronUk, for the US row with pronUs and audioUs.
     */
    final void showPronUs() {
        if (pronUs == null || pronUs.length() <= 0) {
            dialog.findViewById(R.id.pronUsWrapper).setVisibility(View.GONE);
            return;
        }
        dialog.findViewById(R.id.pronUsWrapper).setVisibility(View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.pronUs)).setText(pronUs);
        dialog.findViewById(R.id.pronUsAudio).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!prefs.isNetworkAvailable()) {
                    prefs.showToast("Please connect to internet for the audio!");
                    return;
                }
                final ImageView imageView = (ImageView) view;
                final MediaPlayer mediaPlayer = new MediaPlayer();
                imageView.setImageResource(R.drawable.ic_sound_active);
                try {
                    mediaPlayer.setDataSource(audioUs);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            imageView.setImageResource(R.drawable.ic_sound);
                            mediaPlayer.release();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Renders a meanings array and an examples array into the dialog. Entries with neither phrase
     * nor meanings are dropped. With no meanings at all, a word containing capitals is retried in
     * lower case through showWord, so Apple becomes apple and the rest is skipped; an already
     * lower-case word shows the not-found message instead.
     */
    final void showResults(JsonArray arr, JsonArray examples) {
        this.dismissKeyboard();
        int len = arr == null ? 0 : arr.size();
        LinearLayout meaningWrapper = dialog.findViewById(R.id.meaning);
        meaningWrapper.removeAllViews();
        if (len > 0) {
            int countWithNoPhrase = 0;
            for (int ii = 0; ii < len; ++ii) {
                com.welvotor.dictionarylibrary.views.MeaningView mean = new com.welvotor.dictionarylibrary.views.MeaningView(activity);
                if (arr.get(ii).getAsJsonObject().get("phrase") != null || arr.get(ii).getAsJsonObject().get("meanings") != null) {
                    if (arr.get(ii).getAsJsonObject().get("phrase") != null) {
                        // A phrase entry resets the run of phrase-less entries, so the cap below
                        // applies to each run separately.
                        countWithNoPhrase = 0;
                        mean.setMeanings(arr.get(ii).getAsJsonObject().get("phrase").getAsJsonObject(), arr.get(ii).getAsJsonObject().get("meanings"), this);
                    } else {
                        // Caps each run at four entries: five phrase-less entries after a phrase
                        // show the first four, and the fifth finds the counter at 4 and is
                        // skipped.
                        if (countWithNoPhrase > 3) {
                            continue;
                        }
                        ++countWithNoPhrase;
                        mean.setMeanings(null, arr.get(ii).getAsJsonObject().get("meanings"), this);
                    }
                    meaningWrapper.addView(mean);
                    mean.setSaveWordListenner(saveListener);
                }
            }
            // The word's audio button is wired only when meanings exist. Returning false lets the
            // touch carry on to normal handling.
            dialog.findViewById(R.id.playAudio).setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (prefs.isNetworkAvailable()) {
                        playAudio(currentWord);
                        view.setPressed(true);
                    } else {
                        prefs.showToast("Please check your internet!");
                    }
                    return false;
                }
            });
            meaningsJson = arr.toString();
            Log.v("word", this.currentWord + " " + meaningsJson);
        } else if (!this.currentWord.toLowerCase().equals(this.currentWord)) {
            // showWord sees a word different from currentWord and starts a fresh lookUp, which
            // renders its own results.
            this.showWord(this.currentWord.toLowerCase());
            return;
        } else dialog.findViewById(R.id.cannotfound).setVisibility(View.VISIBLE);
        LinearLayout exampleLayout = (LinearLayout) dialog.findViewById(R.id.examples);
        TextView textView;
        exampleLayout.removeAllViews();
        if (examples != null)
            for (int i = 0; i < examples.size(); ++i) {
                TextView textViewfirst = new TextView(activity), textViewSecond = new TextView(activity);
                textViewfirst.setText(Html.fromHtml(examples.get(i).getAsJsonObject().get("first").getAsString()));
                WordSpanHelper.makeWordsClickable(textViewfirst, this);
                exampleLayout.addView(textViewfirst);
                textViewSecond.setBackgroundResource(R.drawable.border_bottom);
                textViewSecond.setText(Html.fromHtml("-> <i>" + examples.get(i).getAsJsonObject().get("second").getAsString() + "</i>"));
                exampleLayout.addView(textViewSecond);
            }
        if (examples == null || examples.size() == 0) {
            // Show here if example is not get
            textView = new TextView(activity);
            textView.setText("No example found!");
            exampleLayout.addView(textView);
        } else {
            // examplesJson is kept, and the tab bar for switching between meanings and examples is
            // shown, only when meanings were also found.
            if (len > 0) {
                dialog.findViewById(R.id.tabWrapper).setVisibility(View.VISIBLE);
                examplesJson = examples.toString();
            }
        }
        // Tab pressed states follow whichever panel is visible, because meaningWrapper keeps the
        // visibility set by the last tab touch.
        if (dialog.findViewById(R.id.meaningWrapper).getVisibility() == View.VISIBLE) {
            dialog.findViewById(R.id.tab1).setPressed(true);
            dialog.findViewById(R.id.tab2).setPressed(false);
        } else {
            dialog.findViewById(R.id.tab1).setPressed(false);
            dialog.findViewById(R.id.tab2).setPressed(true);
        }
        // Counts every render, so a stored word that is shown and then fetched again is counted
        // twice.
        int countLooked = prefs.getIntPref("count_looked_up", 0) + 1;
        prefs.putIntPref("count_looked_up", countLooked);

    }

    /**
     * Ignores any failure from hideKeyboard, so showing results never stops on it.
     */
    final void dismissKeyboard() {
        try {
            hideKeyboard(activity);
        } catch (Exception ex) {

        }
    }

    /**
     * Builds the dialog from its layout and binds every control. The null check limits this to a
     * single build, while the show listener is set on each call.
     */
    private void setupDialog() {
        if (dialog == null) {
            this.dialog = new com.rey.material.app.Dialog(activity);
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clearing currentWord makes reopening the same word later run a full lookup
                    // instead of only showing the dialog.
                    wordInput.setText("");
                    currentWord = "";
                    if (callback != null) callback.onWordListChanged("ok");
                }
            });
            dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            dialog.applyStyle(com.welvotor.dictionarylibrary.R.style.CustomeDialog);
            dialog.title("Translate English into...");
            dialog.contentView(R.layout.dialog_translate);
            dialog.cancelable(true);

            dialog.findViewById(R.id.imgWordList).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ListVocDicActivity.class);
                    activity.startActivity(intent);
                }
            });

            languageSpinner = (Spinner) dialog.findViewById(R.id.chooseLanguage);
            // A stored position of -1 means no language has been chosen yet.
            int posSpinner = prefs.getIntPref("langPos", -1);
            if (posSpinner != -1) languageSpinner.setSelection(posSpinner);
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
                    // Before a first choice is saved, the selected row flashes through colors over
                    // 800 ms and ends on its own background color.
                    if (prefs.getIntPref("langPos", -1) == -1) {
                        int colorFrom = Color.parseColor("#00ff00");
                        int colorTo = Color.parseColor("#00fff0");
                        int colorTo2 = Color.parseColor("#f0ff0f");
                        int colorTo3 = Color.parseColor("#f0af0f");
                        ValueAnimator colorAnimation = ValueAnimator.ofInt(colorFrom, colorTo, colorTo2, colorTo3, view.getDrawingCacheBackgroundColor());
                        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                view.setBackgroundColor((Integer) animator.getAnimatedValue());
                            }

                        });
                        colorAnimation.setDuration(800);
                        colorAnimation.start();
                    }

                    // The language code is taken from R.array.size_values at the chosen item's
                    // position, so that array must list codes in the same order as the spinner's
                    // items.
                    String[] values = activity.getResources().getStringArray(R.array.size_values);
                    prefs.putStringPref("lang", values[position]);
                    prefs.putIntPref("langPos", position);
                    // A change of language re-runs a non-forced lookup for any text already in the
                    // box.
                    if (!wordInput.getText().toString().equals("")) {
                        lookUp(wordInput.getText().toString(), false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            //Tab onclick listen
            dialog.findViewById(R.id.tab1).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Shows the meanings panel. Returning false keeps the tab's normal touch
                    // handling.
                    dialog.findViewById(R.id.tab1).setPressed(true);
                    dialog.findViewById(R.id.tab2).setPressed(false);
                    dialog.findViewById(R.id.meaningWrapper).setVisibility(View.VISIBLE);
                    return false;
                }
            });
            dialog.findViewById(R.id.tab2).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Hides the meanings panel so the examples beneath it show.
                    dialog.findViewById(R.id.tab1).setPressed(false);
                    dialog.findViewById(R.id.tab2).setPressed(true);
                    dialog.findViewById(R.id.meaningWrapper).setVisibility(View.GONE);
                    return false;
                }
            });
            wordInput = dialog.findViewById(R.id.word);
            ((ImageView) dialog.findViewById(R.id.translate)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The translate button forces a network fetch even when the stored row
                            // already has meanings and examples.
                            lookUp(wordInput.getText().toString(), true);
                        }
                    });

            wordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the search key triggers a lookup; other editor actions are left
                    // unhandled.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        lookUp(wordInput.getText().toString(), false);
                        handled = true;
                    }
                    return handled;
                }
            });

            ((ImageView) dialog.findViewById(R.id.playAudio)).setImageResource(R.drawable.ic_sound);

            saveButton = (ImageView) dialog.findViewById(R.id.save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not yet saved: a new favorite row is built from the input text and the
                    // fields filled by the last lookup, then sent to the server.
                    if (savedCount <= 0) {
                        Vocabulary vocabulary = new Vocabulary();
                        vocabulary.setWord(wordInput.getText().toString());
                        vocabulary.setMeaningsJson(meaningsJson);
                        vocabulary.setExamplesJson(examplesJson);
                        vocabulary.setPronUk(pronUk);
                        vocabulary.setAudioUk(audioUk);
                        vocabulary.setAudioUs(audioUs);
                        vocabulary.setPronUs(pronUs);
                        vocabulary.setFavorite(true);
                        vocabularyDao.insert(vocabulary);
                        savedCount = 1;
                        saveButton.setImageResource(R.drawable.ic_action_favorite);
                        saveWordRemote(vocabulary);
                    } else {
                        // Already saved: the row for currentWord is marked not favorite, and
                        // saveWordRemote deletes it locally. get(0) relies on lookUp's count
                        // having found a row.
                        org.greenrobot.greendao.query.QueryBuilder<Vocabulary> query = vocabularyDao.queryBuilder();
                        query.where(VocabularyDao.Properties.Word.eq(currentWord));
                        Vocabulary vocabulary = query.list().get(0);
                        vocabulary.setFavorite(false);
                        saveWordRemote(vocabulary);
                        saveButton.setImageResource(R.drawable.ic_action_favorite_outline);
                        savedCount = 0;
                        // Clearing the session drops cached entities, so the next query reads the
                        // table afresh.
                        daoSession.clear();
                    }

                }
            });
        }

        // On a show with no saved language, selects the spinner item whose code matches the first
        // two letters of the device language, then opens the spinner so the user confirms. indexOf
        // gives -1 when nothing matches, and Math.max turns that into the first item.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                if (prefs.getIntPref("langPos", -1) == -1) {
                    String language = Locale.getDefault().getLanguage();
                    if (!language.equals(""))
                        language = language.substring(0, 2);
                    String[] values = activity.getResources().getStringArray(R.array.size_values);
                    int indexData = Arrays.asList(values).indexOf(language);
                    languageSpinner.setSelection(Math.max(prefs.getIntPref("langPos", indexData), 0));
                    languageSpinner.performClick();
                }
            }
        });
    }

    /**
     * Posts the word, language, favorite flag and note only when the stored token is longer than
     * three characters. Either way, a row that is no longer favorite is deleted locally, after the
     * request completes or at once, so unfavoring also removes the word.
     */
    private void saveWordRemote(final Vocabulary vocabulary) {
        String apiToken = prefs.getStringPref("api_token", "");
        if (apiToken.length() > 3) {
            Ion.with(activity).load("https://api.dictionary.example/api/looked-up/saveUserWord")
                    .setHeader("Accept", "application/json")
                    .setHeader("Connection", "close")
                    .setBodyParameter("api_token", prefs.getStringPref("api_token", ""))
                    .setBodyParameter("word", vocabulary.getWord().trim())
                    .setBodyParameter("lang", prefs.getStringPrefOrNull("lang").trim())
                    .setBodyParameter("favorite", Boolean.toString(vocabulary.isFavorite()))
                    .setBodyParameter("note", vocabulary.getNote()).asString()
                    .withResponse().setCallback(new com.koushikdutta.async.future.FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> response) {
                    if (response != null) {
                        Log.v("anserst", response.getHeaders().code() + " code");
                        Log.v("anserst", response.getResult());
                    }
                    // Deletion runs whatever the outcome of the request; only the logging depends
                    // on response.
                    if (!vocabulary.isFavorite()) {
                        vocabularyDao.delete(vocabulary);
                        daoSession.clear();
                    }
                }
            });
        } else {
            if (!vocabulary.isFavorite()) {
                vocabularyDao.delete(vocabulary);
                daoSession.clear();
            }
        }

    }

    /**
     * Asks the dictionary API for word in lang. When the API returns meanings or examples, they
     * are shown and, for a stored word, written back to its row along with any pronunciations.
     * When it returns neither, the request moves on to fetchFromGlosbe.
     */
    private void fetchWord(Vocabulary vocabulary, final String word, String lang) {
        Ion.with(activity).load("http://api.dictionary.example/api/looked-up?word=" + Uri.encode(word.trim()) + "&lang=" + lang)
                .asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject o) {
                try {
                    dismissKeyboard();
                    if (o != null && o.get("result").getAsString().equals("ok")) {
                        final JsonArray arr = o.getAsJsonArray("tuc");
                        final JsonArray examples = o.getAsJsonArray("examples");

                        // True when either list has entries, so a reply with no meanings but two
                        // examples still renders here.
                        if (!(arr == null || arr.isJsonNull() || arr.size() <= 0) || (!(examples == null || examples.isJsonNull()) && examples.size() > 0)) {
                            saveButton.setVisibility(View.VISIBLE);
                            showResults(arr, examples);
                            if (vocabulary != null) {
                                vocabulary.setMeaningsJson(meaningsJson);
                                vocabulary.setExamplesJson(examplesJson);
                                vocabularyDao.update(vocabulary);
                            }

                            if (o.get("en_us_pro") != null && !o.get("en_us_pro").isJsonNull() && o.get("en_us_pro").getAsString().length() > 0) {
                                pronUs = "/" + o.get("en_us_pro").getAsString() + "/";
                                audioUs = o.get("en_us_audio").getAsString();
                                if (vocabulary != null) {
                                    vocabulary.setPronUs(pronUs);
                                    vocabulary.setAudioUs(audioUs);
                                    vocabularyDao.update(vocabulary);
                                }
                                showPronUs();
                            }
                            if (o.get("en_uk_pro") != null && !o.get("en_uk_pro").isJsonNull() && o.get("en_uk_pro").getAsString().length() > 0) {
                                pronUk = "/" + o.get("en_uk_pro").getAsString() + "/";
                                audioUk = o.get("en_uk_audio").getAsString();
                                if (vocabulary != null) {
                                    vocabulary.setPronUk(pronUk);
                                    vocabulary.setAudioUk(audioUk);
                                    vocabularyDao.update(vocabulary);
                                }
                                showPronUk();
                            }

                        } else {
                            // Returns before hiding the loader, which stays up until
                            // GlosbeCallback or ApiCallback finishes.
                            fetchFromGlosbe(vocabulary, word, lang);
                            return;
                        }
                    }
                } catch (Exception e1) {
                    Log.v("error", String.valueOf(e1.getMessage()));
                }
                // Reached after a null reply, a non-ok result, a rendered result or a caught
                // exception, so the loader goes away on all of these.
                dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the page for word and lang and passes the response, with the request's context, to
     * GlosbeCallback, which forwards it to the API.
     */
    private void fetchFromGlosbe(final Vocabulary vocabulary, final String word, final String lang) {

        Ion.with(activity).load("https://glosbe.com/en/" + lang + "/" + Uri.encode(word.trim()))
                .asString().withResponse()
                .setCallback(
                        new GlosbeCallback(this, word, lang, vocabulary)

                );
    }

    public void setCallback(OnWordListChangedListener _callback) {
        this.callback = _callback;
    }

    /**
     * Streams spoken audio for text from the server, with newlines replaced by periods before URL
     * encoding. The play icon shows as active until playback completes and the player is released.
     */
    public void playAudio(String text) {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        final ImageView play = dialog.findViewById(R.id.playAudio);
        play.setImageResource(R.drawable.ic_sound_active);
        try {
            mediaPlayer.setDataSource("http://dictionary.example/audios/get_audios.php?q=" + Uri.encode(text.replace('\n', '.')));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    play.setImageResource(R.drawable.ic_sound);
                    mediaPlayer.release();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Translate word if not exits.
    public void showWord(String word) {
        // A new or empty word is posted to the UI thread. There an empty word only shows the
        // dialog, and any other word is put in the input box with the cursor at its end, then
        // looked up. A word equal to currentWord just reopens the dialog without a fetch.
        if (word.length() <= 0 || !word.equals(currentWord)) {
            currentWord = word;
            final String trimmed = word.trim();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trimmed.isEmpty()) {
                        dialog.show();
                        return;
                    }
                    wordInput.setText(trimmed);
                    wordInput.setSelection(trimmed.length());
                    lookUp(wordInput.getText().toString(), false);
                }
            });


            return;
        }
        dialog.show();
    }

    @Override
    public void onWordSelected(String word) {
        Log.v("word", word);
        showWord(word);
    }

    /**
     * Chooses between a local answer and a network fetch. It counts stored rows for the word and
     * stops with a toast when there is no network and no row. Otherwise it clears the previous
     * result, and for a stored word shows its saved pronunciations, meanings and examples at once.
     * The fetch still runs when forceLookup is set, when saved meanings are missing, or when
     * examples were never stored. A row with both, opened without forcing, is shown with no
     * request at all.
     */
    public void lookUp(String word, boolean forceLookup) {
        currentWord = word;
        // Clearing the session first makes the count and later queries read the current table
        // rather than cached entities.
        daoSession.clear();
        org.greenrobot.greendao.query.QueryBuilder<Vocabulary> query = vocabularyDao.queryBuilder();
        query.where(VocabularyDao.Properties.Word.eq(currentWord));
        savedCount = query.count();
        if (!prefs.isNetworkAvailable() && savedCount <= 0) {
            prefs.showToast("Please check your internet!");
            return;
        }
        dialog.findViewById(R.id.cannotfound).setVisibility(View.GONE);
        // The word list icon is offered only outside ListVocDicActivity and only when at least one
        // word is stored.
        if (!(activity instanceof ListVocDicActivity) && vocabularyDao.loadAll().size() > 0) {
            dialog.findViewById(R.id.imgWordList).setVisibility(View.VISIBLE);
        } else dialog.findViewById(R.id.imgWordList).setVisibility(View.GONE);

        saveButton.setVisibility(View.GONE);
        audioUk = "";
        pronUk = "";
        audioUs = "";
        pronUs = "";
        examplesJson = "";
        meaningsJson = "";
        ((LinearLayout) dialog.findViewById(R.id.meaning)).removeAllViews();
        ((LinearLayout) dialog.findViewById(R.id.examples)).removeAllViews();
        Vocabulary vocabulary = null;
        if (savedCount == 0) {
            saveButton.setImageResource(R.drawable.ic_action_favorite_outline);
        } else {
            dialog.show();
            query = vocabularyDao.queryBuilder();
            query.where(VocabularyDao.Properties.Word.eq(currentWord));
            vocabulary = query.list().get(0);
            if (vocabulary.isFavorite())
                saveButton.setImageResource(R.drawable.ic_action_favorite);
            else {
                saveButton.setImageResource(R.drawable.ic_action_favorite_outline);
                // A stored row that is not favorite goes to saveWordRemote, which deletes it
                // locally, while its data is still shown from the entity already loaded.
                saveWordRemote(vocabulary);
            }

            saveButton.setVisibility(View.VISIBLE);

            audioUk = vocabulary.getAudioUk();
            audioUs = vocabulary.getAudioUs();
            pronUk = vocabulary.getPronUk();
            pronUs = vocabulary.getPronUs();
            showPronUk();
            showPronUs();

            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonArray arrExamples = new JsonArray();
            boolean fetch = true;
            boolean noExamples;
            if (vocabulary.getExamplesJson() != null) {
                arrExamples = gson.fromJson(vocabulary.getExamplesJson(), JsonArray.class);
                noExamples = false;
            } else {
                noExamples = true;
            }

            // The stored word is fetched again when its meanings or examples are missing
            if (gson.fromJson(vocabulary.getMeaningsJson(), JsonArray.class) != null) {
                // Gson returns null for a null string, so a row without saved meanings leaves
                // fetch true. With meanings present, fetch depends only on whether examples were
                // stored.
                showResults(gson.fromJson(vocabulary.getMeaningsJson(), JsonArray.class), arrExamples);
                fetch = noExamples;
            }
            if (!fetch && !forceLookup) {
                return;
            }
        }

        // Network path: sections from any previous result are hidden, and the loader shows until a
        // callback clears it.
        dialog.show();
        String lang = prefs.getStringPrefOrNull("lang");
        dialog.findViewById(R.id.cannotfound).setVisibility(View.GONE);
        dialog.findViewById(R.id.tabWrapper).setVisibility(View.GONE);
        dialog.findViewById(R.id.loadingDic).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.playAudio).setVisibility(View.GONE);
        dialog.findViewById(R.id.pronUsWrapper).setVisibility(View.GONE);
        dialog.findViewById(R.id.pronUkWrapper).setVisibility(View.GONE);
        fetchWord(vocabulary, word, lang);
    }

    /**
     * Uses the input box's window token to close its keyboard; the activity passed in serves only
     * to get the input service.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(wordInput.getWindowToken(), 0);
        }
    }
}
