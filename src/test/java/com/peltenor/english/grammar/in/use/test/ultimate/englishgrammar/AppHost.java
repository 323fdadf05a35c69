/*
 * Runs one app screen under Robolectric with native graphics, so drawing produces real pixels, and
 * then reports what that screen shows. run() builds the activity through its full setup and spins
 * the main looper for a fixed time. It then renders the decor view into a bitmap saved as a PNG
 * and passes the same view tree to printTexts().
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for a run on this machine (not a test: surefire runs it only when asked by name,
 * see README). Robolectric starts MyApp, then opens the screen given by -Dscreen (the launcher by
 * default) as a user would, lets the stub server's replies arrive, writes a PNG screenshot to
 * -Dshot and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen", GrammarMainActivity.class.getName());
        // The -Dscreen value must name an Activity subclass in full. An unknown name fails in
        // Class.forName, and any other class fails in asSubclass with a ClassCastException.
        Activity activity = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class)).setup().get();
        // -Dwait is in milliseconds, 3000 by default. The loop always runs for the whole time
        // rather than stopping early, so replies that arrive late are still drawn.
        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // A view that was never laid out has zero size, and createBitmap rejects zero dimensions,
        // so each side is clamped to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("shot", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
    }

    /**
     * Walks the tree depth-first and prints each visible, non-empty text on its own line in child
     * order. A hidden or gone view skips its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
