/*
 * A screen that only inflates the activity_listening_list_lessons layout and adds no behaviour of
 * its own.
 */
package com.peltenor.english.grammar.in.use.test.listen.englishlisteningfull;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;

public class ListeningListLessons extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening_list_lessons);
    }
}
