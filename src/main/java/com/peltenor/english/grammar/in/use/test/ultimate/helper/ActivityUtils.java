/*
 * Wraps one Activity to provide UI helpers (custom toasts, icon and gradient state-list
 * backgrounds, a rating dialog), Play Store and app launching, a network check and
 * SharedPreferences access. Every preference read and write uses one private file named after the
 * package: instance methods open it through the Activity, while the static saveStringPref reaches
 * it through the MyApp instance and so needs no Activity. Ad timing links several methods:
 * setNextShowAd stores "nextShowAd", and isTimeToShowAd compares it with the clock after the same
 * network and ApiUrls.enabled checks that shouldShowAds makes.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.LessonDetaiActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.ListLessonsActivity;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.MyApp;

public class ActivityUtils {

    /**
     * Used for resources, layouts, preferences and starting other activities; only rateApp checks
     * it for null.
     */
    private Activity activity;

    /**
     * Static, so one reference is shared by every ActivityUtils and by saveStringPref; each
     * preference method reassigns it before use, so no call depends on what an earlier one left
     * here.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    /**
     * The three constructors only store the activity; the two subtype overloads behave exactly
     * like this one.
     */
    public ActivityUtils(Activity activity) {
        this.activity = activity;
    }
    public ActivityUtils(ListLessonsActivity activity) {
        this.activity = activity;
    }
    public ActivityUtils(LessonDetaiActivity activity) {
        this.activity = activity;
    }
    /**
     * The file name and mode match the instance accessors, so getStringPref reads back what this
     * stores. commit writes synchronously on the calling thread.
     */
    public static void saveStringPref(String key,String value){
        preferences = MyApp.getInstance().getSharedPreferences(MyApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
        editor  = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Upper-cases only the first character, e.g. "present perfect" becomes "Present perfect". A
     * null string makes the StringBuilder constructor throw and an empty one makes charAt(0)
     * throw; the catch turns either into an empty result.
     */
    public static String capitalize(String str) {
        String result = "";
        try{
            StringBuilder sb = new StringBuilder(str);
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            result = sb.toString();
        } catch (Exception ex){

        }
        return result;
    }

    /**
     * Stores under the key that isTimeToShowAd reads, which compares it with
     * System.currentTimeMillis, so the value is taken as epoch milliseconds.
     */
    public void setNextShowAd(Long nextShowAd) {
        setLongPref("nextShowAd", nextShowAd);
    }

    /**
     * Shows a string resource in the custom toast layout for Toast.LENGTH_LONG; the String
     * overload below is identical except that it uses LENGTH_SHORT.
     */
    public void showToast(Integer resId) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // custom toast layout
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        // The toast layout must contain a TextView with id text; otherwise findViewById returns
        // null and setText throws.
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(resId);

        // Built on the application context with the inflated custom view, centred horizontally
        // with zero offsets.
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
    public void showToast(String content) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // custom toast layout
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(content);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
    /**
     * Builds a state list from one icon: pressed and selected share the icon_selected drawable,
     * and every other state shows a copy tinted icon_disabled.
     */
    public StateListDrawable createButtonBackground(IIcon icon, int iconsize) {
        IconicsDrawable mIconDefault = new IconicsDrawable(activity, icon);
        mIconDefault.sizeDp(iconsize);
        mIconDefault.color(activity.getResources().getColor(R.color.icon_selected));
        mIconDefault.paddingDp(1);

        // Order matters: StateListDrawable uses the first state set that matches, and the empty
        // set matches everything, so it must be added last.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, mIconDefault);
        background.addState(new int[]{android.R.attr.state_selected}, mIconDefault);

        // default state uses a copy in another colour
        IconicsDrawable mIconDisabled = mIconDefault.clone();
        // The clone gives the default state its own drawable; recolouring mIconDefault itself
        // would also change the pressed and selected states that share it.
        mIconDisabled.color(activity.getResources().getColor(R.color.icon_disabled));
        background.addState(new int[] {}, mIconDisabled);

        return background;
    }
    /**
     * Uses two glyphs: pressed shows iconEnabled in icon_enabled, selected shows iconDisabled in
     * icon_selected, and all other states show iconDisabled in icon_disabled.
     */
    public StateListDrawable createDualButtonBackground(IIcon iconDisabled, IIcon iconEnabled, int iconsize) {
        IconicsDrawable mIconDefault = new IconicsDrawable(activity, iconEnabled);
        mIconDefault.sizeDp(iconsize);
        mIconDefault.color(activity.getResources().getColor(R.color.icon_enabled));
        mIconDefault.paddingDp(1);

        IconicsDrawable mIconDisabled = new IconicsDrawable(activity, iconDisabled);
        mIconDisabled.sizeDp(iconsize);
        mIconDisabled.color(activity.getResources().getColor(R.color.icon_disabled));
        mIconDisabled.paddingDp(1);

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, mIconDefault);

        // Cloned so that tinting it icon_selected leaves the default-state drawable in
        // icon_disabled.
        IconicsDrawable mIconSelected = mIconDisabled.clone();
        mIconSelected.color(activity.getResources().getColor(R.color.icon_selected));
        background.addState(new int[]{android.R.attr.state_selected}, mIconSelected);

        background.addState(new int[] {}, mIconDisabled);

        return background;
    }

    /**
     * Picks a colour pair by type and returns a state list of two gradients. Types 0 and 20 are
     * tested before the modulo, so 20 gets its own flat colour rather than the case 2 pair that 20
     * % 6 = 2 would select; type 8 gives 8 % 6 = 2 and does use that pair.
     */
    @SuppressLint("DefaultLocale")
    public Drawable createGradientBackground(int type) {

        int [] colorsPress;
        int colorGr1;
        int colorGr2;
        if (type == 0) {
            // A pair of one repeated colour renders as a flat fill; cases 3 to 5 do the same.
            colorsPress = new int[] {  0xFF00B8F0,  0xFF00B8F0};
        } else if (type == 20) {
            colorGr1 = 0xFFD05D5C;
            colorsPress = new int[] {colorGr1, colorGr1};
        } else {
            // other types cycle through six colour sets
            switch (type % 6) {
                case 0:
                    colorGr1 = 0xFF82B24A;
                    colorGr2 = 0xFF79AD3D;
                    colorsPress = new int[] {colorGr1, colorGr2};
                    break;
                case 1:
                    colorGr1 = 0xFF223ECF;
                    colorGr2 = 0xFF223EFF;
                    colorsPress = new int[] {colorGr1, colorGr2};
                    break;
                case 2:
                    colorGr1 = 0xFF406BBA;
                    colorGr2 = 0xFF3865B7;
                    colorsPress = new int[] {colorGr1, colorGr2};
                    break;
                case 3:
                    colorGr1 = 0xFF2DA4C4;
                    colorsPress = new int[] {colorGr1, colorGr1};
                    break;
                case 4:
                    colorGr1 = 0xFF29B8E5;
                    colorsPress = new int[] {colorGr1, colorGr1};
                    break;
                case 5:
                    colorGr1 = 0xFF1ABC9C;
                    colorsPress = new int[] {colorGr1, colorGr1};
                    break;
                case 7:
                    colorGr1 = 0xFF000000;
                    colorGr2 = 0xFF717171;
                    colorsPress = new int[] {colorGr1, colorGr2};
                    break;
                default:
                    // negative types
                    return activity.getResources().getDrawable(R.drawable.bg_category_default);
            }
        }

        // Both gradients share colorsPress and differ only in direction; the bottom-to-top one
        // serves pressed and focused, the top-to-bottom one the default state.
        GradientDrawable gradientPress = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colorsPress);
        GradientDrawable gradientDefault = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, colorsPress);

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, gradientDefault);
        background.addState(new int[]{android.R.attr.state_focused}, gradientDefault);
        // Added last because the empty state set matches every state and would hide the entries
        // after it.
        background.addState(new int[] {}, gradientPress);

        return background;
    }

    /**
     * Uses the app-specific external files directory while external storage is mounted, and the
     * internal files directory otherwise.
     */
    public String getStoragePath() {
        return (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? activity.getExternalFilesDir(null)
                : activity.getFilesDir()).toString();
    }

    /**
     * Only category 0 has an icon; any other value returns 0, which Android never assigns as a
     * resource id, so callers need to check for it before loading a drawable.
     */
    @SuppressLint("DefaultLocale")
    public int getIconResId(int catType) {
        int myResId;
        switch (catType) {
            case 0:
                // drawable resource for category 0
                myResId = R.drawable.ic_category;
                break;
            default :
                myResId = 0;
                break;
        }
        return myResId;
    }

    /**
     * Reads from the package-named private file shared with the setters and saveStringPref; a
     * missing key yields 0.
     */
    public int getIntPref(String key) {
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    public int getIntPrefWithDefault(String key, int defaultValue) {
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    /**
     * A missing key yields 0, so isTimeToShowAd treats an unset schedule as already due.
     */
    public Long getLongPref(String key) {
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    /**
     * Returns null for a missing key; getStringValue performs the same lookup.
     */
    public String getStringPref(String key) {
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    public String getStringPrefWithDefault(String key, String defaultValue) {
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public String getStringValue(String key) {
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    public String getStringValueWithDefault(String key, String defaultValue) {
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    /**
     * Launches the package when it is installed, otherwise opens its store listing.
     */
    public void openPackage(String packageName) {
        // Install status comes from isPackageInstalled, so a package with no launch intent is sent
        // to its store page even if present.
        if (!isPackageInstalled(packageName)) {
            try {
                // The market: scheme needs an installed store app; without one,
                // ActivityNotFoundException triggers the web page fallback.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + packageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + packageName)));
            }
        } else {
            PackageManager manager = activity.getPackageManager();
            Intent applicationIntent = manager
                    .getLaunchIntentForPackage(packageName);
            activity.startActivity(applicationIntent);
        }
    }
    /**
     * Counts a package as installed only when the package manager returns a launch intent for it.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = activity.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packagename);
        if (intent == null)
            return false;
        else
            return true;
    }

    /**
     * True only when an active network exists and reports itself connected; any exception while
     * querying is logged under the tag error and treated as offline.
     */
    public boolean isNetworkAvailable() {

        try {
            ConnectivityManager conManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            boolean response;

            if (networkInfo != null && networkInfo.isConnected())
                response = true;
            else
                response = false;

            return response;

        } catch (Exception e) {
            Log.v("error", e.toString());
            return false;
        }
    }
    public boolean shouldShowAds() {
        if (!isNetworkAvailable())
            return false;

        return !ApiUrls.enabled;
    }

    /**
     * Applies the same two gates as shouldShowAds, then reports due once the clock reaches the
     * stored nextShowAd. Example: stored 1,000,000 and now 1,000,500 gives true; with nothing
     * stored getLongPref returns 0, so the check returns true.
     */
    public boolean isTimeToShowAd() {
        if (!isNetworkAvailable())
            return false;

        if (ApiUrls.enabled)
            return false;

        // Both are boxed Longs unboxed by >=; getLongPref never returns null, so the comparison
        // cannot throw.
        Long currentTime = System.currentTimeMillis();
        Long schedule = getLongPref("nextShowAd");

        if (currentTime >= schedule)
            return true;

        return false;
    }
    /**
     * Opens the store's developer listing, falling back to the web page when no app handles the
     * market: URI.
     */
    public void openDeveloperPage() {

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Example+Studio")));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/developer?id=Example+Studio")));
        }
    }

    /**
     * Opens this app's own listing by the host's package name; returns without doing anything when
     * no activity was given.
     */
    public void rateApp() {
        if (activity == null)
            return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + activity.getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + activity.getPackageName())));
        }
    }

    /**
     * Always opens the listing, installed or not; openPackage uses these same two URIs when the
     * app is absent.
     */
    public void openStorePage(String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }
    /**
     * The positive button opens the rating page via rateApp; the negative one finishes the host
     * activity, so declining also leaves the screen.
     */
    public void showRateDialog(String appName) {

        new AlertDialog.Builder(activity,
                AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.rate_dialog_title)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateApp();
                    }
                })
                .setNegativeButton(R.string.rate_dialog_exit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }
    /**
     * commit writes synchronously before returning, so a following get sees the value, from this
     * or any other ActivityUtils.
     */
    public void setIntPref(String key, int value) {
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        editor  = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public void setLongPref(String key, Long value) {
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        editor  = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void setStringPref(String key, String value) {
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        editor  = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
