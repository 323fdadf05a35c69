/*
 * Gathers the helpers the screen tests share. idleUntil is how they wait for asynchronous replies:
 * it steps the main looper in 20 ms slices and sleeps between checks. recordRequests hooks both
 * the Ion client and the JVM's default ProxySelector so every request URI lands in one list.
 * answer and answerAlternately use rightAnswers, read from the server's question bank file, to tap
 * a chosen option in each question. The view lookups cast without checks, so a wrong id or view
 * type fails with an exception rather than a false result.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.tests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the test-screen tests share: waiting for the stub server's replies, the app's prefs, the question bank. */
final class Screens {
    static final String ALICE = "test-token-alice";
    static final String BOB = "test-token-bob";

    private Screens() {
    }

    /** Runs the main looper, frames included (Ion and DownloadTask replies land there), until done holds. */
    static void idleUntil(BooleanSupplier done) {
        // The deadline is 20 000 ms of wall-clock time. The first check comes only after one 20 ms
        // idle, so queued work runs before done is asked.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is tested only after done has failed, so a condition met in the last
            // slice still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                // A real sleep gives threads off the main looper time to finish and post their
                // replies; idleFor only advances the looper's clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * From here on, the URI of each request the app makes, through Ion or HttpURLConnection (DownloadTask,
     * whose URIs the JVM's ProxySelector sees; the recording one answers as the one before it).
     */
    static List<String> recordRequests(Context context) {
        // Both hooks add from network threads while the test thread reads, hence a
        // CopyOnWriteArrayList.
        List<String> uris = new CopyOnWriteArrayList<>();
        // The previous selector is kept so that select and connectFailed delegate to it and
        // routing stays as it was.
        ProxySelector before = ProxySelector.getDefault();
        Ion.getDefault(context).getHttpClient().insertMiddleware(new SimpleMiddleware() {
            @Override
            public void onRequest(OnRequestData data) {
                uris.add(data.request.getUri().toString());
            }
        });
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                uris.add(uri.toString());
                return before.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                before.connectFailed(uri, address, e);
            }
        });
        return uris;
    }

    /** Whether uris holds a request over https to that host and path (any query). */
    static boolean requestedOverHttps(List<String> uris, String hostAndPath) {
        return uris.stream().anyMatch(u -> u.equals("https://" + hostAndPath) || u.startsWith("https://" + hostAndPath + "?"));
    }

    /** MyApp.showBannerAd puts one banner into the screen's adLayout. */
    static int banners(Activity screen) {
        return ((ViewGroup) screen.findViewById(R.id.adLayout)).getChildCount();
    }

    static SharedPreferences prefs(Context context) {
        // Both the app and the tests read and write this file, named after the package, in private
        // mode.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    static void signIn(Context context, String token) {
        // commit, unlike apply, writes before returning, so the token is stored before the next
        // screen starts.
        prefs(context).edit().putString("api_token", token).commit();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View child(View parent, int id, int index) {
        return ((ViewGroup) parent.findViewById(id)).getChildAt(index);
    }

    /** The first TextView under root that reads text (for the views the layouts wire by android:onClick only). */
    static View viewWithText(View root, String text) {
        // Searches depth-first in pre-order and returns the first exact match, or null when none
        // is found.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast was shown; otherwise it reads the text view with id R.id.text
        // in the toast's view.
        return toast == null ? null : text(toast.getView(), R.id.text);
    }

    /** The last shown AlertDialog with this message, or null. */
    static AlertDialog dialogSaying(String message) {
        AlertDialog found = null;
        // Every shown dialog is scanned and the last match is kept, so a later dialog with the
        // same message replaces an earlier one. SignInTest compares these dialogs by identity.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so a dialog without a message does
            // not throw here.
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /** Clicks a dialog button; AlertDialog hands the click on through the main looper. */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the posted click handler before the caller asserts on its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent intent(Context context, Class<?> screen) {
        return new Intent(context, screen);
    }

    /** Answers question i rightly when i is even and wrongly when odd; answers how many are right. */
    static int answerAlternately(ViewGroup questions, int idView, int options, int optionText) {
        // For example, with five questions indexes 0, 2 and 4 are answered rightly, and the method
        // returns 3.
        return answer(questions, idView, options, optionText, (i, id) -> i % 2 == 0);
    }

    /** Answers each question rightly where right(index, question id) holds, else wrongly; answers how many are right. */
    static int answer(ViewGroup questions, int idView, int options, int optionText, BiPredicate<Integer, String> right) {
        Map<String, String> answers = rightAnswers();
        int count = 0;
        for (int i = 0; i < questions.getChildCount(); i++) {
            View question = questions.getChildAt(i);
            ViewGroup choices = question.findViewById(options);
            String id = text(question, idView);
            int k = 0;
            // Finds the index k of the option whose text equals the bank's answer. This requires
            // every shown id to be in the bank and its answer to be among the options, otherwise
            // the lookup throws.
            while (!answers.get(id).equals(text(choices.getChildAt(k), optionText))) {
                k++;
            }
            boolean rightly = right.test(i, id);
            // A wrong answer is the next option, wrapping around: with four options and k = 3, (3
            // + 1) % 4 taps option 0.
            choices.getChildAt(rightly ? k : (k + 1) % choices.getChildCount()).performClick();
            count += rightly ? 1 : 0;
        }
        return count;
    }

    /** The right answer of each question of the stub server's bank, by question id. */
    static Map<String, String> rightAnswers() {
        Map<String, String> answers = new HashMap<>();
        try {
            // The path is relative to the working directory. Lines are split on "|" with -1 so
            // trailing empty fields are kept. Only lines with at least six fields and an all-digit
            // first field count, field 0 being the id and field 5 the right answer.
            for (String line : Files.readAllLines(Paths.get("stubs/server/data/questions.txt"))) {
                String[] f = line.split("\\|", -1);
                if (f.length >= 6 && f[0].matches("\\d+")) {
                    answers.put(f[0], f[5]);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable bank fails the calling test as an AssertionError.
            throw new AssertionError(e);
        }
        return answers;
    }
}
