/*
 * Wraps an Activity to read and write its preferences, check network connectivity and show a
 * custom centered toast, with static helpers for choosing a storage directory. Each preference
 * method reopens the private preference file named after the package, or the file named "ielts"
 * for one reader, and stores it in a static field shared by all instances. Writers commit
 * synchronously. The instance methods need the Activity passed to the constructor, while the
 * static storage helpers take any Context.
 */
package com.welvotor.dictionarylibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class AppHelper {
    private Activity activity;
    /**
     * Static, so the editor and preferences last assigned by any instance are visible to all. Each
     * method reassigns them before using them.
     */
    private static SharedPreferences.Editor prefsEditor;
    private static SharedPreferences prefs;
    public AppHelper(Activity activity) {
        this.activity = activity;
    }
    public static boolean isExternalStorageMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()))
            return true;
        return false;
    }

    /**
     * Returns the app-specific external files directory when external storage is mounted,
     * otherwise the internal files directory. A null context returns null.
     */
    public static String getStorageDirectory(Context context) {
        if (context == null)
            return null;
        File dir;
        String extStorage = Environment.getExternalStorageState();
        if (extStorage.equals(Environment.MEDIA_MOUNTED)
                && isExternalStorageMounted())
            dir = context.getExternalFilesDir(null);
        else
            dir = context.getFilesDir();
        return dir.toString();
    }
    /**
     * Reads from the private preference file named after the package, so a value written by
     * putIntPref under the same key is returned here.
     */
    public int getIntPref(final String key, final int defaultValue) {
        prefs = activity.getSharedPreferences(
                activity.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public String getStringPref(final String key,
                                final String defaultValue) {

            prefs = activity.getSharedPreferences(
                    activity.getPackageName(), Context.MODE_PRIVATE);

        return prefs.getString(key, defaultValue);
    }
    public String getStringPrefOrNull(String key) {
        prefs = activity.getSharedPreferences(
                activity.getPackageName(), Context.MODE_PRIVATE);

        return prefs.getString(key, null);
    }
    /**
     * Reads from a separate preference file named "ielts", not the package-named file that the
     * other getters and setters use.
     */
    public String getStringFromIeltsPrefs(String key,
                                          String defaultValue) {

        prefs = activity.getSharedPreferences("ielts",
                Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }
    /**
     * Returns true only when an active network exists and reports itself connected. Any exception
     * thrown on the way, such as a null service, is logged and yields false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();

            boolean isConnected = false;
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }

            return isConnected;
        } catch (Exception e) {
            Log.v("error", e.toString());
            return false;
        }
    }
    public void putIntPref(final String key, final int value) {

            prefs = activity.getSharedPreferences(
                    activity.getPackageName(), Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            prefsEditor.putInt(key, value);
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            prefsEditor.commit();
    }

    public void putStringPref(final String key, final String value) {

            prefs = activity.getSharedPreferences(
                    activity.getPackageName(), Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            prefsEditor.putString(key, value);
            prefsEditor.commit();

    }
    /**
     * Inflates R.layout.toast, puts msg into the layout's TextView with id text, and shows it as a
     * long, horizontally centered toast. The layout must contain that TextView.
     */
    public void showToast(String msg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(msg);

        Toast toast = new Toast(activity
                .getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
