/*
 * Shows one listening lesson: it plays the lesson's audio from a local file or streams it from the
 * server, and shows the transcript, a scored quiz, an explanation and linked example sentences in
 * collapsible sections. The lesson must be handed in through setLesson before onCreateView runs.
 * onCreateView then sets up the DAOs, bindViews looks up the widgets, and setupPlayer fills the
 * content, prepares the audio and wires every listener. playerState tracks the shared MediaPlayer:
 * 0 means no source, 1 means preparing, 2 means prepared. While audio plays, progressUpdater
 * reposts itself on the handler to move the seek bar and the time labels. Downloads, favorite
 * votes and problem reports go to the network through Ion or LessonSyncTask and write their
 * results back into the lesson row through lessonDao.
 */
package com.peltenor.english.grammar.in.use.test.listen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.welvotor.dictionarylibrary.OnWordSelectedListener;
import com.welvotor.dictionarylibrary.WordSpanHelper;
import com.peltenor.english.grammar.in.use.test.listen.helper.TimeFormatter;
import com.peltenor.english.grammar.in.use.test.listen.helper.LessonSyncTask;
import com.peltenor.english.grammar.in.use.test.listen.animation.HeightAnimation;
import com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull.ListeningActivity;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioDaoSession;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioLesson;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioLessonDao;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioQuestion;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioQuestionDao;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.LessonDetaiActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.MyApp;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ApiUrls;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own MediaPlayer completion listener, seek bar listener and dictionary word listener,
 * so these callbacks share the player and view fields below.
 */
public class ListeningLessonFragment extends Fragment implements MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener, OnWordSelectedListener {

    /**
     * Layout inflated in onCreateView and returned even when the lesson is missing.
     */
    View rootView;
    /**
     * Set only through setLesson; when it is still null at onCreateView the host activity is
     * finished.
     */
    private AudioLesson lesson;

    /**
     * Shown only while downloadAudio runs and hidden again when the download completes or fails.
     */
    LinearLayout progressLayout;
    /**
     * Taken from the application object in onCreateView; lessonDao and questionDao come from it
     * and persist the favorite, download and pass state.
     */
    AudioDaoSession audioSession;
    AudioLessonDao lessonDao;
    AudioQuestionDao questionDao;
    MyApp app;

    /**
     * questionsLayout is filled by populateQuestions and sentencesLayout by populateSentences; the
     * toggles animate their heights.
     */
    private LinearLayout questionsLayout, sentencesLayout;

    RelativeLayout sentencesContainer, explanationContainer;

    private IconicsImageView playButton, reportButton, downloadButton, favoriteButton, repeatButton;
    private SeekBar seekBar;
    private TextView currentTimeText, durationText;
    /**
     * Assigned only inside downloadAudio, so setStatus is safe to call only after a download has
     * started.
     */
    TextView statusText;
    /**
     * Replaced by a fresh instance in onCompletion when playback stops early, so listeners read
     * the field rather than keeping their own reference.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Bound to the looper of the thread that constructs the fragment; progressUpdater runs on it
     * and updates views.
     */
    private Handler handler = new Handler();
    private TimeFormatter timeFormatter;
    private LinearLayout contentToggle, questionsToggle, sentencesToggle, explanationToggle;
    private RelativeLayout introLayout;
    private ImageView contentArrow, questionsArrow, explanationArrow, sentencesArrow;

    private TextView contentText, explanationText;
    /**
     * Toggled by the repeat button and read in onCompletion to restart the track instead of
     * stopping.
     */
    private boolean repeatEnabled = false;
    /**
     * playerState is 0 before any source is prepared, 1 after prepareAsync is called and 2 once
     * onPrepared fires; only state 2 allows start, seek and report. preparing is 1 while a
     * download is in flight, so the player streams from the server instead of reading the partly
     * written file.
     */
    private int playerState = 0, preparing = 0;
    /**
     * Keeps the report text when the email is rejected, so the reopened dialog can restore it; it
     * is cleared after a send.
     */
    private String pendingReport = null;
    /**
     * audioDir is the storage directory from getAudioDir; audioPath is that directory, a slash and
     * the lesson's audio file name.
     */
    public String audioDir;
    private String audioPath;

    /**
     * Base address for remote audio; the lesson's audio file name is appended to it when streaming
     * and downloading.
     */
    String audioUrl;
    /**
     * 0 means no recovery has been tried. onCompletion sets it to the stop position minus 600 ms,
     * and onPrepared seeks there when it is above 1 and then sets it to 1. Because it is then no
     * longer 0, the early-stop restart runs at most once per fragment.
     */
    private long resumePosition = 0;

    protected ActivityUtils utils;

    /**
     * Full heights of each collapsible section, cached on the first toggle; a value below 2 means
     * the height has not been measured yet.
     */
    protected int questionsHeight = 0, contentHeight = 0,
            explanationHeight = 0, sentencesHeight = 0;

    /**
     * The seek bar runs from 0 to maxProgress. For example, position 30000 ms of 120000 ms maps to
     * 0.25 × 1000 = 250.
     */
    protected int maxProgress = 1000;
    /**
     * Delay in milliseconds between progress updates.
     */
    protected int progressInterval = 10;

    /**
     * Text views whose words become tappable for dictionary lookup: content and explanation from
     * bindViews, plus one view per question added in populateQuestions.
     */
    List<TextView> textViews = new ArrayList<TextView>();

    /**
     * Runs once at the end of setupPlayer, after the questions have been added, so a view added to
     * the list later would get no clickable words.
     */
    private void applyWordClicks(List<TextView> textViews) {
        for (TextView textView : textViews) {
            WordSpanHelper.makeWordsClickable(textView, this);

        }
    }

    /**
     * Posts the text change to the UI thread, so it can be called from the download progress
     * callback, which Ion does not run on the UI thread.
     */
    private void setStatus(final String status) {
        Activity activity = getActivity();
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(status);
                    }
                });
    }

    /**
     * Draws 0 to 99 and shows an interstitial only when the draw is at most the stored percentage
     * minus 10. With the default 30 that allows 0 to 20, about a 21% chance. A stored value below
     * 10 never shows one. isTimeToShowAd adds a second gate.
     */
    private void maybeShowAd() {
        if (utils.shouldShowAds()) {
            int adRatePercent = utils.getIntPrefWithDefault("adratePercent", 30);

            int rate = new Random().nextInt(100);
            if (rate <= adRatePercent - 10) {
                if (utils.isTimeToShowAd()) {
                    app.showInterstitialAd(getActivity(), utils);
                }
            }
        }

    }

    /**
     * Must run before setupPlayer because setupPlayer uses every field looked up here, and it
     * needs utils for the icon drawables. The play button gets a two-icon drawable, play and
     * pause, at 1.2 times the normal action icon size.
     */
    private void bindViews(View rootView) {
        sentencesContainer = (RelativeLayout) rootView.findViewById(R.id.sentences_container);
        explanationContainer = (RelativeLayout) rootView
                .findViewById(R.id.explanation_container);
        playButton = (IconicsImageView) rootView.findViewById(R.id.play_btn);
        playButton.setImageDrawable(utils.createDualButtonBackground(
                GoogleMaterial.Icon.gmd_play_circle_filled,
                GoogleMaterial.Icon.gmd_pause_circle_filled,
                (int) (1.2 * getResources().getDimension(R.dimen.action_icon_size))));
        reportButton = (IconicsImageView) rootView.findViewById(R.id.report_btn);
        reportButton.setImageDrawable(utils.createButtonBackground(GoogleMaterial.Icon.gmd_report,
                (int) getResources().getDimension(R.dimen.action_icon_size)));

        downloadButton = (IconicsImageView) rootView.findViewById(R.id.download_btn);
        downloadButton.setImageDrawable(utils.createButtonBackground(GoogleMaterial.Icon.gmd_file_download,
                (int) getResources().getDimension(R.dimen.action_icon_size)));
        favoriteButton = (IconicsImageView) rootView.findViewById(R.id.favorite_btn);
        favoriteButton.setImageDrawable(utils.createButtonBackground(GoogleMaterial.Icon.gmd_favorite,
                (int) getResources().getDimension(R.dimen.action_icon_size)));

        contentToggle = (LinearLayout) rootView
                .findViewById(R.id.content_toggle);
        questionsToggle = (LinearLayout) rootView
                .findViewById(R.id.questions_toggle);
        sentencesToggle = (LinearLayout) rootView
                .findViewById(R.id.sentences_toggle);
        explanationToggle = (LinearLayout) rootView
                .findViewById(R.id.explanation_toggle);

        introLayout = (RelativeLayout) rootView
                .findViewById(R.id.intro_layout);
        contentArrow = (ImageView) rootView.findViewById(R.id.content_arrow);
        questionsArrow = (ImageView) rootView
                .findViewById(R.id.questions_arrow);
        sentencesArrow = (ImageView) rootView
                .findViewById(R.id.sentences_arrow);
        explanationArrow = (ImageView) rootView
                .findViewById(R.id.explanation_arrow);

        contentText = (TextView) rootView.findViewById(R.id.content_text);
        explanationText = (TextView) rootView.findViewById(R.id.explanation_text);

        questionsLayout = (LinearLayout) rootView
                .findViewById(R.id.questions_container);
        sentencesLayout = (LinearLayout) rootView.findViewById(R.id.sentences_layout);

        repeatButton = (IconicsImageView) rootView
                .findViewById(R.id.repeat_btn);
        // The repeat button uses the smaller secondary icon size.
        repeatButton.setImageDrawable(utils.createButtonBackground(FontAwesome.Icon.faw_repeat,
                (int) getResources().getDimension(R.dimen.secondary_action_icon_size)));

        seekBar = (SeekBar) rootView.findViewById(R.id.seek_bar);
        currentTimeText = (TextView) rootView
                .findViewById(R.id.current_time);
        durationText = (TextView) rootView
                .findViewById(R.id.duration);

        progressLayout = (LinearLayout) rootView
                .findViewById(R.id.progress_layout);

        // These two come first in textViews; populateQuestions appends the question views after
        // them.
        textViews.add(contentText);
        textViews.add(explanationText);


    }

    /**
     * Asks before deleting the local audio. On confirm, and only while a network is available, it
     * deletes the file, marks the lesson not downloaded and starts a fresh download right away.
     * Offline it only shows a toast and keeps the file.
     */
    public void confirmDelete() {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.confirm)
                .setMessage(R.string.delete_audio_confirm)
                .setPositiveButton(R.string.delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (LessonSyncTask
                                        .isNetworkAvailable(getActivity())) {
                                    File file1 = new File(audioPath);
                                    file1.delete();
                                    lesson.setDownloaded(0);
                                    lessonDao.update(lesson);
                                    downloadAudio();
                                } else {
                                    utils.showToast("Please Connect to Internet.");
                                }
                            }

                        }).setNegativeButton(R.string.cancel, null).show();

    }

    /**
     * Fills the views from the lesson, sorts out the local audio file, starts preparing the player
     * and wires all section, playback, report, download, repeat and favorite controls; the order
     * matters because populateQuestions must add its text views before applyWordClicks runs at the
     * end.
     */
    public void setupPlayer() {
        // Guards direct calls; onCreateView already finishes the activity for a null lesson before
        // calling this.
        if (lesson == null) {
            getActivity().finish();
            return;
        }
        audioUrl = "http://audio.example/audios/listening/";

        audioDir = getAudioDir();
        audioPath = audioDir + "/" + lesson.getAudioUrl();

        // A single player is created here; playAudio and prepareLocalAudio reset and reuse it, and
        // onCompletion may replace it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        timeFormatter = new TimeFormatter();
        seekBar.setOnSeekBarChangeListener(this);

        mediaPlayer.setOnCompletionListener(this);
        // Reloads the lesson before its text and question ids are read.
        lesson.refresh();

        // Converts newlines to <br> because Html.fromHtml treats plain newlines as whitespace and
        // would merge the lines.
        String content = lesson.getText().replaceAll("\n", "<br>");

        contentText.setText(Html.fromHtml(content));
        populateQuestions(lesson.getQuestionIds());

        // A .temp file beside the audio marks an unfinished download. Cleanup happens only online,
        // so a stale file can be fetched again. Audio and marker together mean both are deleted.
        // Audio alone means the lesson is marked downloaded if it is not already. Any leftover
        // marker is removed.
        File audioFile = new File(audioPath);
        File tempFile = new File(audioPath + ".temp");
        if (utils.isNetworkAvailable()) {
            if (audioFile.exists() && tempFile.exists()) {// incomplete download, remove both
                audioFile.delete();
                tempFile.delete();
            } else if (audioFile.exists()) {
                // file is there, mark the lesson downloaded if it is not yet
                if (lesson.getDownloaded() != 1) {
                    markDownloaded();
                }

            }
            //delete temp file
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        // Prepares the player ahead of the first tap, so play can start at once. Offline without a
        // local file, playerState stays 0 and the play button shows a connect message.
        if (audioFile.exists() || utils.isNetworkAvailable()) {
            prepareLocalAudio();
        }

        // The intro overlay fades and becomes GONE when the animation ends.
        introLayout.startAnimation(fadeOut(introLayout));

        // The explanation section appears only when the text is longer than 20 characters;
        // otherwise its whole container is hidden.
        if (lesson.getExplanation() != null && lesson.getExplanation().length() > 20) {
            explanationText.setText(Html.fromHtml(lesson.getExplanation()));

            // A hidden explanation is first just made visible. After that, the first toggle caches
            // its full height. A current height under 100 px counts as collapsed and animates back
            // to the cached height; anything taller animates down. The arrow image changes to
            // match.
            explanationToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation heightAnim = null;
                    ImageView imageView = null;
                    int arrowResource = R.drawable.abc_btn_check_to_on_mtrl_000;
                    if (explanationText.getVisibility() == View.GONE) {
                        explanationText.setVisibility(View.VISIBLE);
                        imageView = explanationArrow;
                    } else {
                        // Measured only while the text is at full height, so later expand
                        // animations have a target.
                        if (explanationHeight < 2) {
                            explanationHeight = explanationText
                                    .getHeight();
                        }
                        int height = explanationText.getHeight();
                        Log.v("height", "height" + height);
                        if (height < 100) {
                            heightAnim = new HeightAnimation(explanationText, explanationHeight, true);
                            explanationText.setAnimation(heightAnim);
                            imageView = explanationArrow;

                        } else {
                            heightAnim = new HeightAnimation(explanationText, explanationHeight, false);
                            explanationText.setAnimation(heightAnim);
                            imageView = explanationArrow;
                            arrowResource = R.drawable.abc_btn_radio_to_on_mtrl_015;
                        }

                    }
                    imageView.setImageResource(arrowResource);
                }
            });
        } else {
            explanationContainer.setVisibility(View.GONE);
        }

        // Sentences appear only when the JSON text is longer than 40 characters; otherwise the
        // container is hidden.
        if (lesson.getSentences() != null && lesson.getSentences().length() > 40) {
            populateSentences();
            sentencesToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation heightAnim = null;
                    ImageView imageView = null;
                    int arrowResource = R.drawable.abc_btn_check_to_on_mtrl_000;
                    // Caches the full list height on the first tap. Below 30 px the list counts as
                    // collapsed and is expanded to the cached height; otherwise it is collapsed.
                    if (sentencesHeight < 2) {
                        sentencesHeight = sentencesLayout.getHeight();
                    }
                    if (sentencesLayout.getHeight() < 30) {
                        heightAnim = new HeightAnimation(sentencesLayout, sentencesHeight, true);
                        sentencesLayout.startAnimation(heightAnim);
                        imageView = sentencesArrow;

                    } else {

                        heightAnim = new HeightAnimation(sentencesLayout, sentencesHeight, false);
                        sentencesLayout.startAnimation(heightAnim);
                        imageView = sentencesArrow;
                        arrowResource = R.drawable.abc_btn_radio_to_on_mtrl_015;
                    }

                    imageView.setImageResource(arrowResource);
                }
            });
        } else {
            sentencesContainer.setVisibility(View.GONE);
        }


        // Same show, measure and collapse cycle as the explanation toggle, applied to the
        // transcript text with the same 100 px threshold.
        contentToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Animation heightAnim = null;
                ImageView imageView = null;
                int arrowResource = R.drawable.abc_btn_check_to_on_mtrl_000;
                if (contentText.getVisibility() == View.GONE) {
                    contentText.setVisibility(View.VISIBLE);
                    imageView = contentArrow;
                } else {
                    if (contentHeight < 2) {
                        contentHeight = contentText
                                .getHeight();
                    }
                    int height = contentText.getHeight();
                    Log.v("height", "height" + height);
                    if (height < 100) {
                        heightAnim = new HeightAnimation(contentText, contentHeight, true);
                        contentText.setAnimation(heightAnim);
                        imageView = contentArrow;

                    } else {
                        heightAnim = new HeightAnimation(contentText, contentHeight, false);
                        contentText.setAnimation(heightAnim);
                        imageView = contentArrow;
                        arrowResource = R.drawable.abc_btn_radio_to_on_mtrl_015;
                    }
                }
                imageView.setImageResource(arrowResource);
            }
        });

        // Questions use the same height cycle with a 100 px threshold; the layout is never GONE,
        // so the first tap measures and collapses it.
        questionsToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Animation heightAnim = null;
                ImageView imageView = null;
                int arrowResource = R.drawable.abc_btn_check_to_on_mtrl_000;
                if (questionsHeight < 2) {
                    questionsHeight = questionsLayout.getHeight();
                }
                if (questionsLayout.getHeight() < 100) {
                    heightAnim = new HeightAnimation(questionsLayout, questionsHeight, true);
                    questionsLayout.startAnimation(heightAnim);
                    imageView = questionsArrow;

                } else {

                    heightAnim = new HeightAnimation(questionsLayout, questionsHeight, false);
                    questionsLayout.startAnimation(heightAnim);
                    imageView = questionsArrow;
                    arrowResource = R.drawable.abc_btn_radio_to_on_mtrl_015;
                }

                imageView.setImageResource(arrowResource);
            }
        });
        // Playing pauses. A prepared player (state 2) starts, keeps the screen on and restarts the
        // progress updates. An unprepared player (state 0) calls playAudio when online or when the
        // file exists locally. State 1 is ignored while preparation is pending. Returning false
        // lets the touch continue to the view.
        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        playButton.setPressed(false);
                    }

                } else {
                    if (mediaPlayer != null && playerState == 2) {
                        mediaPlayer.start();
                        getActivity().getWindow().addFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        playButton.setPressed(true);
                        scheduleProgress();
                    } else if (playerState == 0) {
                        if (utils.isNetworkAvailable()) {//network available
                            playAudio(0);
                            playButton.setSelected(true);
                        } else {//network not available
                            //file available, play local file
                            if ((new File(audioPath)).exists()) {
                                playAudio(0);
                            } else {//tell user to connect to internet
                                utils.showToast("Please connect to internet to get audio!");
                            }

                        }

                    }
                }
                return false;
            }
        });
        // Reports are offered only once the audio has been prepared.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerState == 2) {
                    showReportDialog();
                }
            }
        });

        // An existing local file leads to the delete-and-redownload confirmation; a missing one
        // starts a download straight away.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.getCurrentPosition();
                if ((new File(audioPath)).exists()) {
                    confirmDelete();
                } else {
                    downloadAudio();
                }

            }
        });
        // Flips repeat mode and mirrors it in the pressed and selected states; returning false
        // leaves normal touch handling in place.
        repeatButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (repeatEnabled) {
                    repeatEnabled = false;
                    Toast.makeText(getActivity(), "Repeat is OFF", Toast.LENGTH_SHORT)
                            .show();
                    v.setPressed(false);
                    v.setSelected(false);
                    return false;
                }

                repeatEnabled = true;
                Toast.makeText(getActivity(), "Repeat is ON", Toast.LENGTH_SHORT)
                        .show();
                v.setPressed(true);
                v.setSelected(true);
                return false;


            }
        });
        // Flips favorite between 0 and 1: (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0.
        favoriteButton
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int vote = (lesson.getFavorite() + 1) % 2;//flip vote
                        lesson.setFavorite(vote);

                        // Online, an already synced flag stays 1 and an unsynced one stays 0.
                        // Offline, it is always cleared to 0, so onCreateView resends the like
                        // later. vote sets it to 1 after the server confirms a like.
                        if (utils.isNetworkAvailable()) {
                            if (lesson.getSynced() != 0) {
                                lesson.setSynced(1);
                            } else {
                                lesson.setSynced(0);
                            }
                        } else {
                            lesson.setSynced(0);
                        }

                        lessonDao.update(lesson);
                        vote(vote);
                        if (vote == 1) {
                            favoriteButton.setSelected(true);
                        } else {
                            favoriteButton.setSelected(false);
                        }

                        lesson.setFavorite(vote);
                        return false;
                    }
                });

        // Restores the favorite button state from the stored lesson.
        if (lesson.getFavorite() == 1) {
            favoriteButton.setSelected(true);
        } else {
            favoriteButton.setSelected(false);
        }
        applyWordClicks(textViews);

    }

    /**
     * Marks the lesson not downloaded and sets preparing to 1 before starting, so any playback in
     * the meantime streams from the server. Ion writes straight to the final audio path in
     * audioDir and reports progress through setStatus. This is also where statusText is bound.
     */
    public void downloadAudio() {
        lesson.setDownloaded(0);
        lessonDao.update(lesson);
        preparing = 1;
        progressLayout.setVisibility(View.VISIBLE);
        statusText = (TextView) progressLayout.findViewById(R.id.progress_text);

        File download = new File(audioDir);
        File downloadedFile = new File(download, lesson.getAudioUrl());
        Ion.with(getActivity()).load(audioUrl + lesson.getAudioUrl())
                .progressBar(new ProgressBar(getActivity()))
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        Log.v("download", "download " + downloaded);
                        try {
                            // With a known size it shows a percentage, for example 512000 of
                            // 2048000 bytes gives "25.00%". With an unknown size it shows
                            // megabytes, for example 3145728 bytes gives "3.00MB".
                            if (total > 0) {
                                setStatus("Downloading audio: " + String
                                        .format("%.2f", (1.0f * downloaded / total)
                                                * 100) + "%");
                            } else {
                                setStatus("Downloading audio: " + String
                                        .format("%.2f", (1.0f * downloaded / 1024) / 1024)
                                        + "MB");
                            }
                        } catch (Exception e) {
                            Log.v("download", "download eror" + e.toString());
                        }
                    }
                })
                .write(downloadedFile)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // Cleared first so the next prepare reads the local file instead of
                        // streaming.
                        preparing = 0;
                        try {
                            // On a failed request the file argument is null, so this call throws
                            // and the catch branch hides the progress and shows the connect
                            // message.
                            if (file.exists()) {
                                utils.showToast("Congratulation, audio downloaded completely!");

                            }
                            progressLayout.setVisibility(View.GONE);

                            // Does not disturb playback that is already streaming; otherwise the
                            // player is reprepared from the new local file.
                            if (!mediaPlayer.isPlaying()) {
                                prepareLocalAudio();
                            }
                            markDownloaded();
                        } catch (Exception ex) {
                            progressLayout.setVisibility(View.GONE);
                            utils.showToast("Please connect to internet to get audio!");
                            Log.e("error", e.toString());
                        }

                    }
                });
    }

    /**
     * The caller must start the returned animation; when it ends the view becomes GONE, so it
     * takes no space and gets no touches.
     */
    public AlphaAnimation fadeOut(final View view) {
        AlphaAnimation anim = (AlphaAnimation) AnimationUtils.loadAnimation(
                getActivity(), R.anim.fadeout);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.GONE);

            }
        });
        return anim;
    }

    /**
     * Uses the app's external files directory when external storage is mounted and the internal
     * files directory otherwise. The string has no trailing separator, which is why callers add
     * "/" before the file name.
     */
    public String getAudioDir() {
        File dir = null;
        // Check for external storage
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            dir = getActivity().getExternalFilesDir(null);
        } else {
            dir = getActivity().getFilesDir();
        }

        return dir.toString();

    }

    /**
     * Parses the lesson's sentences JSON, an array of objects with title, sentence and id. Each
     * entry becomes a card, and tapping a card opens the linked grammar lesson. A parse error
     * stops at the failing entry and keeps the cards added before it.
     */
    public void populateSentences() {
        try {
            JSONArray jsonArray = new JSONArray(lesson.getSentences());
            final int jsonArrayCount = jsonArray.length();
            for (int i = 0; i < jsonArrayCount; i++) {
                JSONObject sentenceJson = jsonArray.getJSONObject(i);
                final String title = sentenceJson.getString("title");
                String sentence = sentenceJson.getString("sentence");

                RelativeLayout inflatedLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.card_listening_sentence, null);
                ((TextView) inflatedLayout.findViewById(R.id.sentence)).setText(Html.fromHtml(sentence));
                ((TextView) inflatedLayout.findViewById(R.id.related_lesson)).setText(Html.fromHtml(title));
                sentencesLayout.addView(inflatedLayout);
                final String id = sentenceJson.getString("id");

                inflatedLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openLesson(id, title);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sentencesArrow.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
    }

    /**
     * Takes a JSON array of question ids, loads each question from the DAO, and adds a bold
     * numbered title and a radio group of options. It ends with a Check Answers button that scores
     * the quiz. A lesson scoring 80% or more gets status 2.
     */
    public void populateQuestions(String jsonString) {
        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            // Shared by all questions; the check-change listener finds the chosen button by
            // identity among all of them.
            ArrayList<RadioButton> correctButtons = new ArrayList<RadioButton>();

            /*
             * These boolean and integer list for making sure user answer all
             * questions and calculate the score.
             */
            final int jsonArrayCount = jsonArray.length();
            // answered starts false for every question. correct stays unset until its group is
            // checked, which is safe because scoring refuses to run until every question is
            // answered.
            final Boolean[] answered = new Boolean[jsonArrayCount];
            final Integer[] correct = new Integer[jsonArrayCount];

            for (int i = 0; i < jsonArrayCount; i++) {
                answered[i] = false;//set them initially
                // Ids are stored as strings and parsed to Long; a non-numeric id throws
                // NumberFormatException, which this catch does not handle.
                String questionId = jsonArray.getString(i);
                AudioQuestion question = questionDao
                        .load(Long.valueOf(questionId));
                //number the question if it does not start with a digit
                StringBuffer questionText = new StringBuffer(question.getQuestion());
                // Adds a number only when the text does not already start with a digit; for
                // example, the first question "Where is she?" becomes "1. Where is she?". The text
                // must not be empty.
                char firstChar = questionText.charAt(0);
                if (!Character.isDigit(firstChar)) {
                    questionText.insert(0, ((i + 1) + ". "));
                }
                TextView questionTextView = new TextView(getActivity());
                questionTextView.setText(Html.fromHtml(questionText.toString()));
                questionTextView.setTypeface(null, Typeface.BOLD);
                questionTextView.setTextColor(getResources().getColor(R.color.material_deep_purple_600));
                questionTextView.setTextSize(17);
                textViews.add(questionTextView);
                questionsLayout.addView(questionTextView);
                RadioGroup options = new RadioGroup(getActivity());

                JSONArray questionOptions = new JSONArray(question.getAnswers());
                for (int j = 0; j < questionOptions.length(); j++) {
                    RadioButton optionButton = new AppCompatRadioButton(
                            getActivity());
                    optionButton.setText(Html.fromHtml(questionOptions
                            .getString(j)));
                    // An option counts as correct when its raw string equals the stored correct
                    // answer exactly, so two identical options would both count.
                    if (questionOptions.getString(j).equals(question.getCorrect())) {
                        correctButtons.add(optionButton);
                    }
                    options.addView(optionButton);
                }
                final int index = i;
                options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int id) {
                        // Each change records the question as answered and recomputes its
                        // correctness from scratch, so switching from a right to a wrong option
                        // drops the point.
                        answered[index] = true;
                        AppCompatRadioButton checkedButton = (AppCompatRadioButton) radioGroup
                                .findViewById(id);
                        correct[index] = 0;//get into this mean user checked
                        for (RadioButton correctButton : correctButtons) {
                            if (correctButton == checkedButton) {
                                correct[index] = 1;
                                break;
                            }
                        }

                    }
                });
                questionsLayout.addView(options);

            }
            // The button is added after all questions, with margins in pixels, across the full
            // width.
            com.rey.material.widget.Button button = new com.rey.material.widget.Button(
                    getActivity());
            button.applyStyle(R.style.CheckAnswersButton);
            button.setText("Check Answers");
            button.setBackgroundResource(R.drawable.positive_byn_selector);
            button.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            param.setMargins(30, 20, 30, 0);
            questionsLayout.addView(button, param);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean allAnswered = true;
                    // Stops at the first unanswered question and shows a toast, so correct answers
                    // are only revealed once everything is answered.
                    for (boolean c : answered) {
                        allAnswered = allAnswered && c;
                        if (!allAnswered) {
                            utils.showToast(
                                    "Please answer all questions first!");
                            return;
                        }
                    }
                    //style the right answers
                    for (RadioButton correctButton : correctButtons) {
                        correctButton.setTypeface(null, Typeface.BOLD);
                        correctButton.setTextSize(17);
                        correctButton.setTextColor(getResources().getColor(R.color.material_deep_purple_500));
                    }

                    int correctCount = 0;
                    for (int c : correct) {
                        correctCount += c;
                    }
                    // Integer percentage, for example 3 of 4 correct gives 300 / 4 = 75, which is
                    // below the 80 needed to pass. Math.max avoids dividing by zero when there are
                    // no questions.
                    int percent = correctCount * 100 / Math.max(jsonArrayCount, 1);
                    utils.showToast("Your Score is: " + correctCount
                            + "/" + jsonArrayCount
                            + "  (" + percent + "%)");
                    if (percent >= 80) {
                        lesson.setStatus(2);
                        lessonDao.update(lesson);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        questionsArrow.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView and setupPlayer
     * read the lesson.
     */
    public void setLesson(AudioLesson lesson) {
        this.lesson = lesson;
    }

    /**
     * Valid only when the whole string matches the platform's email pattern.
     */
    boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Opens the grammar lesson for a sentence card, passing its id and title as extras, with
     * custom enter and exit transitions.
     */
    public void openLesson(String id, String title) {
        Intent intent = new Intent(getContext(), LessonDetaiActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.pop_enter,
                R.anim.pop_exit);
    }

    /**
     * Resets the player so a new source can be set. It uses the local file when it exists and no
     * download is running, and streams otherwise. Once prepared it starts playback, applies a
     * pending resume position and begins the progress updates.
     */
    public void playAudio(int pos) {
        Log.v("mp3_link", audioUrl + lesson.getAudioUrl());
        try {
            mediaPlayer.reset();

            if ((new File(audioPath)).exists() && preparing == 0) {
                mediaPlayer.setDataSource(audioPath);
            } else {
                mediaPlayer.setDataSource(audioUrl + lesson.getAudioUrl());
            }

            mediaPlayer.prepareAsync();
            lesson.refresh();
            // Marks preparation as pending, so play taps are ignored until onPrepared moves the
            // state to 2.
            playerState = 1;
            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            playerState = 2;
                            mp.start();
                            // A one-off seek after an early-stop restart; setting it to 1 blocks a
                            // second seek and, through onCompletion's check, a second restart.
                            if (resumePosition > 1) {
                                mp.seekTo((int) resumePosition);
                                resumePosition = 1;
                            }
                            playButton.setSelected(false);
                            playButton.setPressed(true);
                            seekBar.setProgress(0);
                            seekBar.setMax(maxProgress);
                            scheduleProgress();
                        }
                    });
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when setting the source or preparing threw; the lesson is then marked not
        // downloaded.
        lesson.setDownloaded(0);
        lessonDao.update(lesson);
    }

    /**
     * Sends a problem report only when online. A background thread fills LessonSyncTask with
     * email, device id, type, report text and lesson id and executes it. The task's handler,
     * created on the calling thread, shows the sent toast. Exceptions on the thread are ignored;
     * offline just shows a toast.
     */
    public void sendReport(final String email, final String report) {

        final LessonSyncTask syncTask = new LessonSyncTask();
        final boolean networkAvailable = LessonSyncTask
                .isNetworkAvailable(getActivity());
        if (networkAvailable) {

            final String deviceId = Settings.Secure.getString(getActivity()
                    .getContentResolver(), Settings.Secure.ANDROID_ID);

            syncTask.setHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    utils.showToast(R.string.report_sent);
                }

            });
            Thread logThread = new Thread() {
                public void run() {
                    try {
                        List<String[]> params = new ArrayList<String[]>();
                        params.add(new String[]{"email",
                                email});

                        params.add(new String[]{"device", deviceId});
                        params.add(new String[]{"type", "report"});
                        params.add(new String[]{"report",
                                report});
                        params.add(new String[]{
                                "id",
                                Long.toString(lesson.getId())});

                        syncTask.setParams(params);
                        if (LessonSyncTask.isNetworkAvailable(getActivity())) {
                            syncTask.execute(new String[]{"http://lessons.example/apiel"});
                        }

                    } catch (Exception e) {

                    }
                }

            };
            logThread.start();
        } else {
            utils.showToast(R.string.not_report_sent_alert);
        }
    }

    /**
     * Prepares the same way as playAudio but does not start playback. The play button is selected
     * while preparing and reset when ready, so the first tap can start at once. Used at setup and
     * after a download completes.
     */
    public void prepareLocalAudio() {
        playButton.setSelected(true);
        try {
            mediaPlayer.reset();

            if ((new File(audioPath)).exists() && preparing == 0) {
                mediaPlayer.setDataSource(audioPath);
            } else {
                mediaPlayer.setDataSource(audioUrl + lesson.getAudioUrl());
            }

            mediaPlayer.prepareAsync();
            playerState = 1;
            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            playerState = 2;
                            playButton.setSelected(false);
                            playButton.setPressed(false);
                            seekBar.setProgress(0);
                            seekBar.setMax(maxProgress);
                            scheduleProgress();
                        }
                    });
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // As in playAudio, a failure to set or prepare the source marks the lesson not downloaded.
        lesson.setDownloaded(0);
        lessonDao.update(lesson);
    }

    /**
     * Builds a report dialog that cannot be dismissed by tapping outside. It restores any pending
     * text. A valid email sends the report; an invalid one keeps the text in pendingReport and
     * opens a new dialog.
     */
    public void showReportDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_send_invite, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        final EditText reportInput = (EditText) view
                .findViewById(R.id.report);
        final EditText emailInput = (EditText) view
                .findViewById(R.id.email_address);

        if (pendingReport != null) {
            reportInput.setText(pendingReport);
        }

        builder.setCancelable(false)
                .setPositiveButton("Report",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String email = emailInput.getText().toString();
                                String report = reportInput.getText()
                                        .toString();
                                if (email != null && email.length() > 0
                                        && isValidEmail(email)) {
                                    sendReport(email, report);
                                    pendingReport = null;
                                } else {
                                    utils.showToast("Please type your email.");
                                    pendingReport = report;
                                    showReportDialog();
                                }

                            }

                        }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }
        );

        AlertDialog dialog = builder.create();
        try {
            // Button styling is wrapped in null checks and a try, so any failure leaves default
            // buttons and the dialog is still shown. Below Jelly Bean the deprecated drawable
            // setter is used and the accept text is black.
            int version = Build.VERSION.SDK_INT;
            Button acceptButton = dialog
                    .getButton(DialogInterface.BUTTON_POSITIVE);
            if (acceptButton != null) {
                acceptButton.setTextColor(getResources().getColor(
                        android.R.color.white));
                if (version < Build.VERSION_CODES.JELLY_BEAN) {
                    acceptButton.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.positive_byn_holo));

                    acceptButton.setTextColor(getResources().getColor(
                            android.R.color.black));
                } else {
                    acceptButton.setBackgroundResource(R.drawable.positive_byn_holo);
                }
            }

            Button cancelButton = dialog
                    .getButton(DialogInterface.BUTTON_NEGATIVE);
            if (cancelButton != null) {

                cancelButton.setTextColor(getResources().getColor(
                        android.R.color.white));
                if (version < Build.VERSION_CODES.JELLY_BEAN) {

                    cancelButton.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.negative_byn_holo));
                } else {

                    cancelButton.setBackgroundResource(R.drawable.negative_byn_holo);
                }
            }
        } catch (Exception ex) {
        }
        dialog.show();

    }


    /**
     * Persists the downloaded flag immediately.
     */
    public void markDownloaded() {
        lesson.setDownloaded(1);
        lessonDao.update(lesson);
    }

    /**
     * Removes any pending update before posting, so repeated calls never leave more than one
     * updater queued.
     */
    public void scheduleProgress() {
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, progressInterval);
    }

    /**
     * Online, it sends the vote to the listening API with the lesson id. On HTTP 200 the body is
     * read as an integer like count, stored for a like, and the lesson is marked synced. Offline
     * it only shows a toast and leaves synced at 0 for a later retry.
     */
    public void vote(final int vote) {
        if (utils.isNetworkAvailable()) {

            Ion.with(getActivity()).load(ApiUrls.listeningApiUrl
                    + "/vote?id="
                    + lesson.getId()
                    + "&vote="
                    + vote)
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            if (result != null && result.getHeaders().code() == HttpURLConnection.HTTP_OK) {
                                int votes = Integer.valueOf(result.getResult().toString());
                                if (vote == 1) {
                                    utils.showToast("You and " + votes
                                            + " people like this lesson.");
                                    lesson.setLiked(votes);
                                    lesson.setSynced(1);
                                    lessonDao.update(lesson);
                                } else {
                                    utils.showToast(
                                            "This lesson was removed from your favorite.");
                                }
                            }
                        }
                    });
        } else {
            if (vote == 1) {
                utils.showToast("This lesson is added to your favorites.");
            } else {
                utils.showToast("This lesson is removed from your favorites.");
            }
        }
    }

    /**
     * Reads duration and position, updates both time labels and the seek bar, and reposts itself
     * every progressInterval ms. It stops only when removed by onCompletion, a seek drag or
     * onDestroy. For example, 45000 of 180000 ms sets the progress to 250.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            durationText.setText(""
                    + timeFormatter.formatDuration(totalDuration));
            currentTimeText.setText(""
                    + timeFormatter.formatDuration(currentDuration));
            seekBar.setProgress(
                    (int) ((((double) currentDuration) / totalDuration) * maxProgress));

            handler.postDelayed(this, progressInterval);
        }
    };


    /**
     * Hands a tapped word to the host activity, which must be a ListeningActivity.
     */
    @Override
    public void onWordSelected(String word) {
        ((ListeningActivity) getActivity()).lookUpWord(word);
    }

    /**
     * Handles the end of playback. A stop more than 201 ms before the duration, with no earlier
     * recovery, is treated as a cut-off. Otherwise repeat restarts the track, or the screen-on
     * flag, pressed state and progress updates are cleared.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        try {
            if (this.mediaPlayer == null) {
                return;
            }
            long pos = this.mediaPlayer.getCurrentPosition();
            // playback stopped early: restart with a new media player and resume near the position
            if (pos + 201 < this.mediaPlayer.getDuration() && resumePosition == 0) {
                // The old player is released and a new one is created on the system stream, with
                // this fragment as its completion listener. The Bluetooth SCO stream volume is set
                // to index 1 with no flags.
                this.mediaPlayer.release();
                this.mediaPlayer = new MediaPlayer();
                try {
                    this.mediaPlayer.setOnCompletionListener(this);
                    getActivity().setVolumeControlStream(
                            AudioManager.STREAM_SYSTEM);
                } catch (Exception ex) {

                }

                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);

                AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                am.setStreamVolume(
                        AudioManager.STREAM_BLUETOOTH_SCO,
                        1,
                        0);
                playAudio(0);
                // Set after playAudio returns but before onPrepared runs, so the replay resumes
                // 600 ms early. For example, a stop at 45000 ms resumes at 44400. A stop before
                // 600 ms gives a negative value, so there is no seek, and because it is non-zero
                // there is no further recovery.
                resumePosition = pos - 600;
                return;
            }
            if (repeatEnabled) {
                // Calling start after completion plays the track again from the beginning.
                this.mediaPlayer.pause();
                this.mediaPlayer.start();
                return;
            }
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            playButton.setPressed(false);
            handler.removeCallbacks(progressUpdater);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Gets the DAOs from the application, routes volume keys to music and keeps the screen on,
     * then inflates the layout. A missing lesson shows a timeout toast and finishes the activity.
     * Otherwise it binds and sets up the player, resends an unsynced favorite when online and may
     * show an ad.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app = (MyApp) getActivity().getApplication();
        audioSession = app.getDaoSession();
        lessonDao = audioSession.getAudioLessonDao();
        questionDao = audioSession.getAudioQuestionDao();
        try {
            getActivity().setVolumeControlStream(
                    AudioManager.STREAM_MUSIC);
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ex) {

        }

        utils = new ActivityUtils(getActivity());
        this.rootView = inflater.inflate(
                R.layout.fragment_listening_lesson, container, false);

        if (lesson == null) {
            utils.showToast("Session time out!");
            getActivity().finish();
            return rootView;
        }

        bindViews(rootView);
        setupPlayer();

        // Retries a like that was made offline, identified by favorite 1 with synced not yet 1.
        if (utils.isNetworkAvailable()) {
            if (lesson.getFavorite() == 1 && lesson.getSynced() != 1) {
                vote(1);
            }
        }
        maybeShowAd();

        new Random().nextInt(4);
        return rootView;
    }

    /**
     * Stops the progress updates before releasing the player, so the updater never reads a
     * released instance. Stop is called only when the player is prepared and playing. Then the
     * player is released and Ion requests tied to this activity are cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressUpdater);
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mediaPlayer != null) {
            if (playerState >= 2) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
            mediaPlayer.release();
        }
        try {
            Ion.getDefault(getActivity())
                    .cancelAll(getActivity());
        } catch (Exception e) {

        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    /**
     * Pauses updates while the thumb is dragged, so the updater does not move it back.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (playerState == 2) {
            handler.removeCallbacks(progressUpdater);
        }

    }

    /**
     * Converts the thumb position back to milliseconds, for example 250 of 1000 on a 120000 ms
     * track gives 30000. It seeks and restarts updates only when the player is prepared; otherwise
     * updates stay stopped.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = totalDuration * seekBar.getProgress()
                / maxProgress;
        if (playerState == 2) {
            mediaPlayer.seekTo(currentPosition);
            scheduleProgress();
        }

    }

}
