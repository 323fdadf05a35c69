/*
 * Handles the dictionary API's reply to the second lookup that GlosbeCallback sends, which is the
 * last step of the chain started by DictionaryDialog.fetchWord. It reaches the owning
 * DictionaryDialog through glosbeCallback. It writes the meanings, examples and pronunciation
 * fields that the dialog's save button later copies into a new Vocabulary, and it updates the
 * stored row when the lookup began from one. Unlike fetchWord it has no further fallback, so an
 * empty reply just ends the lookup.
 */
package com.welvotor.dictionarylibrary;

import android.util.Log;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class ApiCallback implements com.koushikdutta.async.future.FutureCallback<JsonObject> {
    /**
     * Carries the dialog, word, language and optional stored row of the request being answered.
     */
    final GlosbeCallback glosbeCallback;

    ApiCallback(GlosbeCallback _cb) {
        this.glosbeCallback = _cb;
    }

    @Override
    public void onCompleted(Exception e, JsonObject o) {
        try {
            glosbeCallback.dialog.dismissKeyboard();

            // A null reply or a result other than "ok" skips to hiding the loader. A missing
            // "result" key throws here and is caught below, with the same outcome.
            if (o != null && o.get("result").getAsString().equals("ok")) {
                final JsonArray arr = o.getAsJsonArray("tuc");
                final JsonArray examples = o.getAsJsonArray("examples");

                // Neither list has entries, so nothing was found: only the loader is hidden, and
                // the save button stays hidden as lookUp left it.
                if ((arr == null || arr.isJsonNull() || arr.size() <= 0) && (examples == null || examples.isJsonNull() || examples.size() <= 0)) {
                    glosbeCallback.dialog.dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
                    return;
                }
                glosbeCallback.dialog.saveButton.setVisibility(View.VISIBLE);
                glosbeCallback.dialog.showResults(arr, examples);

                // vocabulary is non-null only when the word was already stored, so a fresh word
                // stays in the dialog's fields until the user saves it.
                if (glosbeCallback.vocabulary != null) {
                    glosbeCallback.vocabulary.setMeaningsJson(glosbeCallback.dialog.meaningsJson);
                    glosbeCallback.vocabulary.setExamplesJson(glosbeCallback.dialog.examplesJson);
                    glosbeCallback.dialog.vocabularyDao.update(glosbeCallback.vocabulary);
                }
                // The pronunciation is wrapped in slashes, so ab becomes /ab/. The audio value is
                // read only when the pronunciation is non-empty.
                if (o.get("en_us_pro") != null && !o.get("en_us_pro").isJsonNull() && o.get("en_us_pro").getAsString().length() > 0) {
                    glosbeCallback.dialog.pronUs = "/" + o.get("en_us_pro").getAsString() + "/";
                    glosbeCallback.dialog.audioUs = o.get("en_us_audio").getAsString();
                    if (glosbeCallback.vocabulary != null) {
                        glosbeCallback.vocabulary.setPronUs(glosbeCallback.dialog.pronUs);
                        glosbeCallback.vocabulary.setAudioUs(glosbeCallback.dialog.audioUs);
                        glosbeCallback.dialog.vocabularyDao.update(glosbeCallback.vocabulary);
                    }
                    glosbeCallback.dialog.showPronUs();
                }
                if (o.get("en_uk_pro") != null && !o.get("en_uk_pro").isJsonNull() && o.get("en_uk_pro").getAsString().length() > 0) {
                    glosbeCallback.dialog.pronUk = "/" + o.get("en_uk_pro").getAsString() + "/";
                    glosbeCallback.dialog.audioUk = o.get("en_uk_audio").getAsString();
                    if (glosbeCallback.vocabulary != null) {
                        glosbeCallback.vocabulary.setPronUk(glosbeCallback.dialog.pronUk);
                        glosbeCallback.vocabulary.setAudioUk(glosbeCallback.dialog.audioUk);
                        glosbeCallback.dialog.vocabularyDao.update(glosbeCallback.vocabulary);
                    }
                    glosbeCallback.dialog.showPronUk();
                }
            }
        } catch (Exception e1) {
            Log.v("error", String.valueOf(e1.getMessage()));
        }
        // Reached on every path except the early return above, which hides the loader itself, so
        // the loader never stays up after a reply or an exception.
        glosbeCallback.dialog.dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
    }
}
