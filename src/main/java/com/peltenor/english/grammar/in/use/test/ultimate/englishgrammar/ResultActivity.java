/*
 * Activity that shows the score of the test just finished and, below it, the earlier daily scores.
 * The current score comes only from Intent extras. The history is read once, the data source is
 * closed, and one row per day is then added in code to result_history.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltenor.english.grammar.in.use.test.ultimate.helper.StoryDataSource;
import com.peltenor.english.grammar.in.use.test.ultimate.model.DayScore;

import java.util.List;

/**
 * Shows the result of the test just checked (extras total, correct, title, cat_title) and the scores of
 * the last days from the local table tested.
 */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);
        Intent intent = getIntent();
        // A missing extra defaults to 0. The percent line then guards against dividing by zero.
        int total = intent.getIntExtra("total", 0);
        // The percent uses integer division and always rounds down. For example, 7 correct out of
        // 9 gives 700 / 9 = 77. A total of 0 shows 0%.
        int correct = intent.getIntExtra("correct", 0);
        ((TextView) findViewById(R.id.result_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.result_cat_title)).setText(intent.getStringExtra("cat_title"));
        ((TextView) findViewById(R.id.result_score)).setText(correct + "/" + total);
        ((TextView) findViewById(R.id.result_percent)).setText(
                (total == 0 ? 0 : correct * 100 / total) + "% correct");

        StoryDataSource dataSource = new StoryDataSource(this);
        dataSource.createDatabase();
        dataSource.open();
        List<DayScore> history = dataSource.getTestHistory();
        // Closed straight after the single read, since nothing else on this screen uses it.
        dataSource.close();
        LinearLayout historyLayout = (LinearLayout) findViewById(R.id.result_history);
        // Walks the history from its last element to its first, so the final entry of the list
        // appears at the top.
        for (int i = history.size() - 1; i >= 0; i--) {
            DayScore day = history.get(i);
            TextView row = new TextView(this);
            // The padding is in raw pixels, 8 above and 8 below, not in dp.
            row.setPadding(0, 8, 0, 8);
            row.setText(day.getDate() + ":  " + day.getCorrect() + "/" + day.getTotal());
            historyLayout.addView(row);
        }
        // With no history, a single placeholder row takes the place of the list.
        if (history.isEmpty()) {
            TextView row = new TextView(this);
            row.setText(R.string.no_scores_yet);
            historyLayout.addView(row);
        }
    }
}
