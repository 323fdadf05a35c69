/*
 * Drives the home screen's test-settings menu item to the settings screen, picks spinner positions
 * and presses start. It then checks both what was written to the app's shared preferences and the
 * extras of the intent that opens the test screen. The settings screen is built from the exact
 * intent the home screen started, so the two halves form one path.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.tests;

import android.content.Intent;
import android.widget.Spinner;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.ConfigActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.GrammarMainActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.peltenor.english.grammar.in.use.test.ultimate.tests.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void homeMenuOpensTestSettingsWhoseStartSavesThemAndOpensTheTest() {
        GrammarMainActivity home = Robolectric.buildActivity(GrammarMainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_test_settings);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), started.getComponent().getClassName());

        // The settings screen must be created from the captured intent and fully set up before its
        // spinners exist to be set.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, started).setup().get();
        ((Spinner) config.findViewById(R.id.categorySpinner)).setSelection(2);
        ((Spinner) config.findViewById(R.id.levelSpinner)).setSelection(1);
        ((Spinner) config.findViewById(R.id.numberSpinner)).setSelection(1);
        config.findViewById(R.id.startButton).performClick();

        // Positions map to stored values as asserted: category position 2 stores 2 and level
        // position 1 stores 1, but number position 1 stores 15, so the number spinner holds counts
        // rather than indexes.
        assertEquals(15, prefs(config).getInt("testnumber", 0));
        assertEquals(2, prefs(config).getInt("category", 0));
        assertEquals(1, prefs(config).getInt("level", 0));
        // The same number and category that were saved must travel as extras to the test screen,
        // with -1 as the category default so a missing extra cannot pass.
        Intent test = shadowOf(config).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(15, test.getIntExtra("number", 0));
        assertEquals(2, test.getIntExtra("category", -1));
    }
}
