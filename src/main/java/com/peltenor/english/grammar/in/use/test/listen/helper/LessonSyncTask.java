/*
 * Sends form-encoded name/value pairs by HTTP POST on a background thread and passes the response
 * body to a Handler. Callers call setParams and setHandler before execute; doInBackground posts to
 * the first URL and, on an IOException, tries a fixed fallback address. Each branch returns a
 * non-null string: the joined response lines, or exception text if both attempts fail.
 * onPostExecute puts that string into a Bundle under "RESPONSE" and sends it to the handler.
 * isNetworkAvailable is a separate static check that reports whether a connected network is
 * active.
 */
package com.peltenor.english.grammar.in.use.test.listen.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LessonSyncTask extends AsyncTask<String, Void, String> {

    /**
     * Each array holds a name at index 0 and a value at index 1; the list must be set before
     * execute because postRequest iterates it.
     */
    List<String[]> params;
    private Handler handler;

    private String postRequest(String urlString) throws IOException {
        InputStream in = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Reads time out after 10 s and connecting times out after 15 s, and either timeout
            // raises an IOException that leads to the fallback.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            for (String[] pair : params) nameValuePairs.add(new BasicNameValuePair(pair[0], pair[1]));

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(nameValuePairs));
            writer.flush();
            writer.close();
            os.close();

            // getOutputStream above already connects, so this call has no further effect.
            connection.connect();
            in = connection.getInputStream();
            return readStream(in);
        } finally {
            if (in != null) in.close();
        }
    }

    /**
     * URL-encodes each name and value as UTF-8 and joins them; for example, [a, "1 2"] and [b,
     * "x&y"] give "a=1+2&b=x%26y".
     */
    private String encodeParams(List<NameValuePair> nameValuePairs) throws UnsupportedEncodingException {
        StringBuilder encodedParams = new StringBuilder();
        boolean isFirst = true;
        for (NameValuePair nameValuePair : nameValuePairs) {
            if (isFirst) isFirst = false;
            else encodedParams.append("&");
            encodedParams.append(URLEncoder.encode(nameValuePair.getName(), "UTF-8"));
            encodedParams.append("=");
            encodedParams.append(URLEncoder.encode(nameValuePair.getValue(), "UTF-8"));
        }
        return encodedParams.toString();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a missing
     * service, no network, or any exception gives false.
     */
    public static Boolean isNetworkAvailable(Activity activity) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnected()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only the first argument is used; any further URLs are ignored.
            return postRequest(urls[0]);
        } catch (IOException e) {
            // First request failed: retry against the fallback address
            try {
                return postRequest("http://android.example/loseweight/android.html");
            } catch (IOException ex) {
                return ex.toString() + R.string.str_cannot_connect_server;
            }
        }
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // When no handler is set, the result is dropped.
            if (handler != null) {
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("RESPONSE", result);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Log.v("syncServer", e.getMessage());
        }
    }

    public String readStream(InputStream is) throws IOException {
        // readLine strips line endings and the lines are appended with no separator, so "a\nb"
        // becomes "ab"; bytes are decoded with the platform default charset.
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder sb = new StringBuilder();
        while ((line=in.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setParams(List<String[]> params) {
        this.params = params;
    }
}
