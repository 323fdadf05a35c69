package com.welvotor.dictionarylibrary;

import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.welvotor.dictionarylibrary.entities.Vocabulary;

import e.d.b.c0.i;
import e.d.b.j;
import e.d.b.x;

import java.io.UnsupportedEncodingException;

class GlosbeCallback implements e.d.a.b0.e_2<x<String>> {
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
    public void d(Exception e, final x<String> response) {
        if (response == null || response.b().a() != 200) {
            dialog.dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
            return;
        }
        byte[] data = new byte[0];
        try {
            data = response.c().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The fetched page goes to the API base64-encoded
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        i loadX = j.q(dialog.activity);
        loadX.k("http://api.dictionary.example/api/looked-up?word=" + Uri.encode(word.trim()) + "&lang=" + lang);
        loadX.f("html", base64).e().g(new ApiCallback(this));
    }
}
