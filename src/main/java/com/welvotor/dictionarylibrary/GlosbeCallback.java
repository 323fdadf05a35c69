/*
 * Receives the page fetched by DictionaryDialog.fetchFromGlosbe and forwards it, base64-encoded,
 * to the dictionary API for the same word and language, with ApiCallback handling the reply. Its
 * fields carry the request's context so that ApiCallback can update the dialog and any stored row.
 */
package com.welvotor.dictionarylibrary;

import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.welvotor.dictionarylibrary.entities.Vocabulary;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.UnsupportedEncodingException;

class GlosbeCallback implements com.koushikdutta.async.future.FutureCallback<Response<String>> {
    final DictionaryDialog dialog;
    final String word;
    final String lang;
    final Vocabulary vocabulary;

    GlosbeCallback(DictionaryDialog _dialog, String _word, String _lang, Vocabulary _voc) {
        dialog = _dialog;
        word = _word;
        lang = _lang;
        vocabulary = _voc;
    }

    @Override
    public void onCompleted(Exception e, final Response<String> response) {
        // A failed request or any status other than 200 ends the lookup here, so the loader is
        // hidden because no further call will hide it.
        if (response == null || response.getHeaders().code() != 200) {
            dialog.dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
            return;
        }
        // If UTF-8 encoding fails, the empty array is sent, which encodes to an empty string.
        byte[] data = new byte[0];
        try {
            data = response.getResult().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The fetched page goes to the API base64-encoded
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        Ion.with(dialog.activity).load("http://api.dictionary.example/api/looked-up?word=" + Uri.encode(word.trim()) + "&lang=" + lang)
                .setBodyParameter("html", base64).asJsonObject().setCallback(new ApiCallback(this));
    }
}
