/*
 * Static helpers that read colors from the current theme and convert dp to pixels. Each color
 * getter picks an attribute id for the running API level and passes it, with the caller's
 * fallback, to getColor. getColor resolves the attribute through the context's theme and returns a
 * color int. All lookups share one static TypedValue, so calls from different threads must not
 * overlap.
 */
package com.rey.material.c;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import com.rey.material.R;

public class ThemeUtil {
    // Reused for every theme attribute lookup
    private static TypedValue value;

    /**
     * On API 21 and later the framework attribute is read, otherwise the library's own attribute.
     * The caller's defaultColor is returned when the theme does not resolve it to a color.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int colorAccent(Context context, int defaultColor) {
        // API 21 or later uses android.R.attr.colorAccent. Older versions resolve the library's
        // own R.attr.colorAccent, which the app theme has to define there.
        int attr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.attr.colorAccent : R.attr.colorAccent;
        return ThemeUtil.getColor(context, attr, defaultColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int colorControlActivated(Context context, int defaultColor) {
        // Uses the same API-level switch as colorAccent, applied to colorControlActivated.
        int attr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.attr.colorControlActivated : R.attr.colorControlActivated;
        return ThemeUtil.getColor(context, attr, defaultColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int colorControlHighlight(Context context, int defaultColor) {
        int attr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.attr.colorControlHighlight : R.attr.colorControlHighlight;
        return ThemeUtil.getColor(context, attr, defaultColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int colorControlNormal(Context context, int defaultColor) {
        int attr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.attr.colorControlNormal : R.attr.colorControlNormal;
        return ThemeUtil.getColor(context, attr, defaultColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int colorPrimary(Context context, int defaultColor) {
        // colorPrimary follows the same switch. The fallback comes back when the theme sets
        // neither attribute.
        int attr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.attr.colorPrimary : R.attr.colorPrimary;
        return ThemeUtil.getColor(context, attr, defaultColor);
    }

    /**
     * Below API 21 this reads peekValue. A missing value gives TYPE_NULL, the same result getType gives
     * for an empty slot.
     */
    public static int getType(TypedArray typedArray, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // TypedArray.getType exists only from API 21, so older versions take the peekValue
            // path below.
            return typedArray.getType(index);
        }
        TypedValue typedValue = typedArray.peekValue(index);
        return typedValue == null ? TypedValue.TYPE_NULL : typedValue.type;
    }

    public static int windowBackground(Context context, int defaultColor) {
        // Reads windowBackground on every API level with no switch. A background that is not a
        // color ends with defaultColor, either through the type checks or through the catch.
        return ThemeUtil.getColor(context, android.R.attr.windowBackground, defaultColor);
    }

    // Resolves a color attribute from the context's theme, or returns the fallback value
    private static int getColor(Context context, int attr, int defaultColor) {
        // One TypedValue is created lazily and overwritten by every lookup. Its fields are read
        // before the next call.
        if (value == null) {
            value = new TypedValue();
        }
        try {
            Resources.Theme theme = context.getTheme();
            // resolveRefs true follows @ references to the final value. A null theme or an
            // unresolved attribute skips straight to the fallback.
            if (theme != null && theme.resolveAttribute(attr, value, true)) {
                // inline color value
                if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
                    // For an inline color such as #FF0000, the type falls in the int range and
                    // data holds the ARGB value 0xFFFF0000.
                    return value.data;
                }
                // reference to a color resource
                if (value.type == TypedValue.TYPE_STRING) {
                    // A TYPE_STRING result carries a resourceId, and that id is looked up as a
                    // color resource. If the id is not a color, the exception is swallowed and
                    // defaultColor is returned.
                    return context.getResources().getColor(value.resourceId);
                }
            }
        } catch (Exception exception) {
        }
        // A missing attribute, a non-color type or any exception all end here with the fallback.
        return defaultColor;
    }

    // Converts dp to pixels, rounded
    public static int dpToPx(Context context, int dp) {
        // At density 1.5, 3 dp gives 4.5, and adding 0.5 truncates to 5. This rounds half up
        // for non-negative dp.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return (int)(px + 0.5f);
    }
}
