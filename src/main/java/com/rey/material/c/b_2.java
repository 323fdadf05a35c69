package com.rey.material.c;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import com.rey.material.R;

public class b_2 {
    // Reused for every theme attribute lookup
    private static TypedValue a;

    /**
     * On API 21 and later the framework attribute is read, otherwise the library's own attribute.
     * The caller's n is returned when the theme does not resolve it to a color.
     */
    @TargetApi(value=21)
    public static int a(Context context, int n) {
        int n2 = Build.VERSION.SDK_INT >= 21 ? android.R.attr.colorAccent : R.attr.colorAccent;
        return b_2.g(context, n2, n);
    }

    @TargetApi(value=21)
    public static int b(Context context, int n) {
        int n2 = Build.VERSION.SDK_INT >= 21 ? android.R.attr.colorControlActivated : R.attr.colorControlActivated;
        return b_2.g(context, n2, n);
    }

    @TargetApi(value=21)
    public static int c(Context context, int n) {
        int n2 = Build.VERSION.SDK_INT >= 21 ? android.R.attr.colorControlHighlight : R.attr.colorControlHighlight;
        return b_2.g(context, n2, n);
    }

    @TargetApi(value=21)
    public static int d(Context context, int n) {
        int n2 = Build.VERSION.SDK_INT >= 21 ? android.R.attr.colorControlNormal : R.attr.colorControlNormal;
        return b_2.g(context, n2, n);
    }

    @TargetApi(value=21)
    public static int e(Context context, int n) {
        int n2 = Build.VERSION.SDK_INT >= 21 ? android.R.attr.colorPrimary : R.attr.colorPrimary;
        return b_2.g(context, n2, n);
    }

    /**
     * Below API 21 this reads peekValue. A missing value gives 0, the same result getType gives
     * for an empty slot.
     */
    public static int h(TypedArray typedArray, int n) {
        if (Build.VERSION.SDK_INT >= 21) {
            return typedArray.getType(n);
        }
        TypedValue typedValue = typedArray.peekValue(n);
        return typedValue == null ? 0 : typedValue.type;
    }

    public static int i(Context context, int n) {
        return b_2.g(context, android.R.attr.windowBackground, n);
    }

    // Resolves a color attribute from the context's theme, or returns the fallback value
    private static int g(Context context, int n, int n2) {
        // One TypedValue is created lazily and overwritten by every lookup. Its fields are read
        // before the next call.
        if (a == null) {
            a = new TypedValue();
        }
        try {
            Resources.Theme theme = context.getTheme();
            if (theme != null && theme.resolveAttribute(n, a, true)) {
                // inline color value (TYPE_FIRST_INT..TYPE_LAST_INT)
                if (a.type >= 16 && a.type <= 31) {
                    return a.data;
                }
                // reference to a color resource
                if (a.type == 3) {
                    return context.getResources().getColor(a.resourceId);
                }
            }
        } catch (Exception exception) {
            // empty catch block
        }
        // A missing attribute, a non-color type or any exception all end here with the fallback.
        return n2;
    }

    // Converts dp to pixels, rounded
    public static int f(Context context, int n) {
        // Unit 1 is dip. At density 1.5, 3 dp gives 4.5, and adding 0.5 truncates to 5. This
        // rounds half up for non-negative n.
        float f = TypedValue.applyDimension(1, (float)n, context.getResources().getDisplayMetrics());
        return (int)(f + 0.5f);
    }
}
