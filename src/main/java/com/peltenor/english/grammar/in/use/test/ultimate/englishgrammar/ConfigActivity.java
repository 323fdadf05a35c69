/*
 * Lets the user pick a test category, level and question count from three spinners filled from
 * string-array resources, then starts TestActivity with those choices. onCreate inflates the
 * layout, builds the ActivityUtils helper, fills each spinner's adapter and finally wires the
 * start button. On click, when settings.isNetworkAvailable() is true, the count and the two
 * selected positions are saved as int preferences and also passed as intent extras. Otherwise only
 * a toast is shown.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;

public class ConfigActivity extends AppCompatActivity {
    private Spinner categorySpinner, levelSpinner, numberSpinner;
    private Button startButton;
    /**
     * Created in onCreate before bindViews runs, so the click listener can rely on it being
     * non-null.
     */
    ActivityUtils settings;

    @Override
    public void finish() {
        super.finish();
    }

    private void initCategorySpinner() {
        categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.category_arrays, R.layout.spinner_view_detail);
        adapter.setDropDownViewResource(R.layout.spinner_view);
        categorySpinner.setAdapter(adapter);
    }

    private void initNumberSpinner() {
        numberSpinner = (Spinner) findViewById(R.id.numberSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.number_arrays, R.layout
                .spinner_view_detail);
        adapter.setDropDownViewResource(R.layout.spinner_view);
        numberSpinner.setAdapter(adapter);
    }

    public void initLevelSpinner() {
        levelSpinner = (Spinner) findViewById(R.id.levelSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.level_arrays, R.layout
                .spinner_view_detail);
        adapter.setDropDownViewResource(R.layout.spinner_view);
        levelSpinner.setAdapter(adapter);
    }

    public void bindViews() {
        // Looks up the same views the init methods already found, so the adapters set there stay
        // in place.
        categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
        levelSpinner = (Spinner) findViewById(R.id.levelSpinner);
        numberSpinner = (Spinner) findViewById(R.id.numberSpinner);
        startButton = (Button) findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.isNetworkAvailable()) {
                    Intent intent = new Intent(ConfigActivity.this, TestActivity.class);
                    String strNumber = String.valueOf(numberSpinner.getSelectedItem());
                    // Kept as 10 when the selected item's text does not parse as an integer, since
                    // the exception is swallowed.
                    int number = 10;
                    try {
                        number = Integer.parseInt(strNumber);
                    } catch (Exception e) {

                    }
                    settings.setIntPref("testnumber", number);
                    // Category and level are stored as zero-based positions in their arrays, not
                    // as item text, and the same positions go into the extras below.
                    settings.setIntPref("category", categorySpinner.getSelectedItemPosition());
                    settings.setIntPref("level", levelSpinner.getSelectedItemPosition());
                    intent.putExtra("number", number);
                    intent.putExtra("category", categorySpinner.getSelectedItemPosition());
                    intent.putExtra("level", levelSpinner.getSelectedItemPosition());
                    startActivity(intent);
                } else {
                    settings.showToast(R.string.no_internet_connection);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById call, which would otherwise return null.
        setContentView(R.layout.config_activity);
        settings = new ActivityUtils(this);
        initLevelSpinner();
        initCategorySpinner();
        initNumberSpinner();
        bindViews();
    }
}
