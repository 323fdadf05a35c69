/*
 * Provides static helpers that the home-package tests share to reach screens as a user does: the
 * launcher, then a category row, then a lesson row. Each hop reads the intent the click started,
 * checks its target class and builds that activity from it. online() changes the connectivity the
 * app sees, and idleUntil() lets queued main-looper work run until a condition holds. find() and
 * click() locate views by the exact text they show.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.GrammarMainActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.LessonDetaiActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.ListLessonsActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Walks the app's screens as a user does: the launcher, a category, a lesson. */
final class Screens {
    private Screens() {
    }

    static Context app() {
        // Every helper works on the same Robolectric application, so preferences and the database
        // persist across screens within one test.
        return RuntimeEnvironment.getApplication();
    }

    /** Turns the device's connection off or back on. */
    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // When on, a connected Wi-Fi network is reported; when off, there is no active network at
        // all.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Lets the main looper run (server replies arrive there) until done, at most 15 s. */
    static void idleUntil(BooleanSupplier done) {
        // The deadline is checked only between polls, so a single long idle() can run past 15 s
        // before fail throws the AssertionError that ends the test.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            // Each pass runs everything posted to the main looper, then sleeps 20 ms so background
            // threads can post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static GrammarMainActivity home() {
        return Robolectric.buildActivity(GrammarMainActivity.class).setup().get();
    }

    static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so each call returns the
        // following intent, and null means nothing more was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /** Home screen, then the category row with this title. */
    static ListLessonsActivity category(String title) {
        return category(home(), title);
    }

    static ListLessonsActivity category(GrammarMainActivity home, String title) {
        click(home, title);
        Intent intent = next(home);
        // Checks the target class before building, so a click that opened a different screen fails
        // here.
        assertEquals(ListLessonsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ListLessonsActivity.class, intent).setup().get();
    }

    /** Category list, then the lesson row with this title. */
    static LessonDetaiActivity lesson(String category, String title, boolean online) {
        // The list is always built offline so its rows come from the shipped database. The
        // requested connection is set after the row click and before the lesson screen is built.
        online(false);
        ListLessonsActivity list = category(category);
        click(list, title);
        online(online);
        Intent intent = next(list);
        assertEquals(LessonDetaiActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LessonDetaiActivity.class, intent).setup().get();
    }

    static List<String> lessonTitles(Activity list) {
        LinearLayout rows = list.findViewById(R.id.list_lessons_id);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row must contain an R.id.lessontitle TextView, and the titles come back in
            // on-screen order.
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.lessontitle)).getText().toString());
        }
        return titles;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing this text, or the clickable view around it. */
    static void click(Activity activity, String text) {
        // Searches from the decor view, so any visible text in the window can match.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    static View find(View view, String text) {
        // Searches depth-first in child order. A view that is not VISIBLE hides its whole subtree,
        // and the whole text must match, so "Test" does not match "Test 2".
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
