/*
 * Sends a form-encoded POST request and hands the response body to a Handler. The caller fills
 * params, sets handler and calls execute with the URL as its first argument. doInBackground calls
 * executePost, which encodes the pairs through encodeParams, writes them as the request body and
 * reads the reply with readStream. onPostExecute puts the resulting string under "RESPONSE" in a
 * Bundle and sends it to handler. An IOException becomes a text result instead of an exception, so
 * the handler receives a string in both outcomes.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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

public class HttpPostTask extends AsyncTask<String, Void, String> {

    /**
     * Must be set before execute; each array needs at least two elements, and an empty list sends
     * an empty body.
     */
    ArrayList<String[]> params;  //String[0]: param name, String[1]: param's value

    /**
     * Must be assigned before execute; onPostExecute sends the response to it.
     */
    Handler handler;

    /**
     * Allows 25 seconds to connect and 20 seconds per read. The body is written through
     * getOutputStream, which already opens the connection, so the later connect() call has no
     * further effect.
     */
    private String executePost(String urlToCall) throws IOException {
        InputStream is = null;

        try {
            URL url = new URL(urlToCall);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(20000 /* milliseconds */);
            conn.setConnectTimeout(25000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Copies each name/value array into a pair so encodeParams can encode the list in
            // order.
            List<NameValuePair> paramEncode = new ArrayList<NameValuePair>();
            for (String[] p : params) {
                paramEncode.add(new BasicNameValuePair(p[0], p[1]));
            }

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(paramEncode));
            writer.flush();
            writer.close();
            os.close();

            // Starts the query
            conn.connect();
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readStream(is);

            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            if (is != null) {
                is.close();
            }
        }

    }


    /**
     * Builds an application/x-www-form-urlencoded string by URL-encoding each name and value as
     * UTF-8 and joining the pairs with "&". For example, the pairs (q, "a b") and (id, "7") give
     * "q=a+b&id=7", and an empty list gives "".
     */
    private String encodeParams(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // Keeps a "&" from being written before the first pair.
        boolean first = true;
        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    @Override
    protected String doInBackground(String... url) {
        try {
            // Only the first execute argument is used as the URL.
            return executePost(url[0]);
        } catch (IOException e) {
            return e.toString() + R.string.error;
        }
    }

    // onPostExecute displays the results of the AsyncTask.
    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("RESPONSE", result);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    // Reads an InputStream and converts it to a String.
    public String readStream(InputStream stream)
            throws IOException {
        // Joins the lines without separators, so "a\nb" becomes "ab". The reader is not closed
        // here; the finally block in executePost closes the underlying stream.
        BufferedReader reader = null;
        reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            total.append(line);
        }
        return total.toString();
    }
}
