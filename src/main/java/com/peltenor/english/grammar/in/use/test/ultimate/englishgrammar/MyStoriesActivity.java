/*
 * Activity that lists the lessons marked as voted in the local story database and opens a lesson
 * when its row is tapped. onCreate opens a StoryDataSource that stays open until onDestroy.
 * onResume reads the voted lessons again and installs a new adapter over them. The click listener
 * reads from the same stories field, so a row's position always indexes the list currently shown.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLesson;

import java.util.ArrayList;

import app.englishgrammar.lesson.LessonAdapter;

/**
 * The favourite lessons: every lesson the user voted for. A row opens the lesson.
 */
public class MyStoriesActivity extends AppCompatActivity {

    private StoryDataSource dataSource;
    /**
     * Replaced, not refilled, on each onResume. The adapter and the click listener both use the
     * newest list.
     */
    private ArrayList<GrammarLesson> stories = new ArrayList<GrammarLesson>();
    private ListView storyList;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_stories);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String title = getIntent().getStringExtra("title");
        getSupportActionBar().setTitle(title);

        dataSource = new StoryDataSource(this);
        // createDatabase is called before open, in the same order that ResultActivity uses.
        dataSource.createDatabase();
        dataSource.open();

        storyList = (ListView) findViewById(R.id.favorite_list);
        emptyView = findViewById(R.id.favorite_empty);
        storyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GrammarLesson lesson = stories.get(position);
                Intent intent = new Intent(MyStoriesActivity.this, LessonDetaiActivity.class);
                // The id travels as a String extra, so the detail screen has to read it with
                // getStringExtra, not getLongExtra.
                intent.putExtra("id", String.valueOf(lesson.getId()));
                intent.putExtra("title", lesson.getTitle());
                startActivity(intent);
            }
        });
    }

    /**
     * Reloaded on every return, so a lesson un-voted on the lesson screen leaves the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stories = dataSource.getVotedStories("");
        // A new adapter is built on each resume, so the rows always match the list just read.
        storyList.setAdapter(new LessonAdapter(this, stories));
        // The empty view shows only when no lesson is voted. Otherwise the list is shown alone.
        emptyView.setVisibility(stories.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The data source is closed before super.onDestroy, matching the open in onCreate.
        dataSource.close();
        super.onDestroy();
    }
}
