package com.welvotor.dictionarylibrary;

import android.util.Log;
import android.view.View;

import e.c.d.i;
import e.c.d.o;

class ApiCallback implements e.d.a.b0.e_2<o> {
    final GlosbeCallback glosbeCallback;

    ApiCallback(GlosbeCallback _cb) {
        this.glosbeCallback = _cb;
    }

    @Override
    public void d(Exception e, o o) {
        try {
            glosbeCallback.dialog.dismissKeyboard();

            if (o != null && o.v("result").o().equals("ok")) {
                final i arr = o.w("tuc");
                final i examples = o.w("examples");

                if ((arr == null || arr.q() || arr.size() <= 0) && (examples == null || examples.q() || examples.size() <= 0))
                    return;
                glosbeCallback.dialog.saveButton.setVisibility(View.VISIBLE);
                glosbeCallback.dialog.showResults(arr, examples);

                if (glosbeCallback.vocabulary != null) {
                    glosbeCallback.vocabulary.setMeaningsJson(glosbeCallback.dialog.meaningsJson);
                    glosbeCallback.vocabulary.setExamplesJson(glosbeCallback.dialog.examplesJson);
                    glosbeCallback.dialog.vocabularyDao.I(glosbeCallback.vocabulary);
                }
                if (o.v("en_us_pro") != null && !o.v("en_us_pro").q() && o.v("en_us_pro").o().length() > 0) {
                    glosbeCallback.dialog.pronUs = "/" + o.v("en_us_pro").o() + "/";
                    glosbeCallback.dialog.audioUs = o.v("en_us_audio").o();
                    if (glosbeCallback.vocabulary != null) {
                        glosbeCallback.vocabulary.setPronUs(glosbeCallback.dialog.pronUs);
                        glosbeCallback.vocabulary.setAudioUs(glosbeCallback.dialog.audioUs);
                        glosbeCallback.dialog.vocabularyDao.I(glosbeCallback.vocabulary);
                    }
                    glosbeCallback.dialog.showPronUs();
                }
                if (o.v("en_uk_pro") != null && !o.v("en_uk_pro").q() && o.v("en_uk_pro").o().length() > 0) {
                    glosbeCallback.dialog.pronUk = "/" + o.v("en_uk_pro").o() + "/";
                    glosbeCallback.dialog.audioUk = o.v("en_uk_audio").o();
                    if (glosbeCallback.vocabulary != null) {
                        glosbeCallback.vocabulary.setPronUk(glosbeCallback.dialog.pronUk);
                        glosbeCallback.vocabulary.setAudioUk(glosbeCallback.dialog.audioUk);
                        glosbeCallback.dialog.vocabularyDao.I(glosbeCallback.vocabulary);
                    }
                    glosbeCallback.dialog.showPronUk();
                }
            }
        } catch (Exception e1) {
            Log.v("error", e1.getMessage());
        }
        glosbeCallback.dialog.dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
    }
}
