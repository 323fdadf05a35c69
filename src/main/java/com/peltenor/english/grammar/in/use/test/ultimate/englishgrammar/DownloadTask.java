/*
 * Downloads the content at a URL into a file on a background thread and reports the outcome to a
 * Handler. doInBackground opens the connection, picks the target directory through getDownloadDir,
 * copies the body in 1024-byte chunks and returns "done" or "false". onPostExecute then sends that
 * string to the constructor's handler. The arguments passed to execute are ignored, because the
 * URL and file name come from the constructor.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Void, String> {

    private Handler handler;
    Context context;
    String url, fileName;

    /**
     * Only stores what doInBackground and onPostExecute read later; the caller must still call
     * execute to start the download.
     */
    public DownloadTask(Context context, String uri, String fileName, Handler handler) {
        Log.v("download", "downloading");
        this.context = context;

        this.url = uri;
        this.fileName = fileName;
        this.handler = handler;
    }

    protected String doInBackground(String... arg0) {

        try {

            URL url = new URL(this.url);


            Log.w("DOWNLOAD", "URL TO CALL : " + url.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            Environment.getExternalStorageDirectory().getAbsolutePath();


            File output = getDownloadDir();
            if (!output.exists())
                output.mkdir();

            // FileOutputStream truncates an existing file, so a file of the same name is
            // overwritten.
            File outputFile = new File(output, this.fileName);
            FileOutputStream fostream = new FileOutputStream(outputFile);
            InputStream istream = connection.getInputStream();
            //----------------------
            int totalSize = connection.getContentLength();

            int downloadedSize = 0;
            //----------------------
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            while ((bufferLength = istream.read(buffer)) > 0) {
                fostream.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;

                Log.v("DOWNLOADDING", "progress " + downloadedSize + " / " + totalSize);
            }
            fostream.close();

            return "done";
        } catch (MalformedURLException e) {
            Log.e("DOWNLOAD", "ERROR : " + e);
            return "false";
        } catch (IOException e) {
            Log.e("DOWNLOAD", "ERROR : " + e);
            return "false";
        }

    }

    /**
     * Uses the app-specific external files directory when external storage is mounted, otherwise
     * the internal files directory.
     */
    public File getDownloadDir() {
        File root = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            root = context.getExternalFilesDir(null);
            root.mkdir();
        } else {
            root = context.getFilesDir();
        }

        return root;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the thread that created the task; the receiver reads the result from the message
        // data under the key "RESPONSE".
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("RESPONSE", result);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    protected void onPreExecute() {
        Log.v("DOWNLOAD", "Wait for downloading url : " + this.url);
    }
}
