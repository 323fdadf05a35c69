/*
 * Loads a list of audio lessons in one of three modes and opens the tapped lesson in a
 * neighbouring fragment. onCreateView gets the DAOs from the application's session, picks a query
 * from categoryId, binds the result to ExerciseAdapter and scrolls to the row stored under the
 * "saudio" preference. The click listener stores the tapped row under that same key, builds a
 * ListeningLessonFragment for it, puts it into R.id.lesson_frag and sets the action bar title. The
 * lessons field is shared by the adapter and the listener.
 */
package com.peltenor.english.grammar.in.use.test.listen.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltenor.english.grammar.in.use.test.listen.adapter.ExerciseAdapter;
import com.peltenor.english.grammar.in.use.test.listen.util.text.TextCasing;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioCat;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioCatDao;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioDaoSession;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioLesson;
import com.peltenor.english.grammar.in.use.test.listen.model.AudioLessonDao;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.MyApp;
import com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar.R;
import com.peltenor.english.grammar.in.use.test.ultimate.helper.ActivityUtils;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * Lists audio lessons for the id given to setCategoryId and, on a tap, swaps the chosen lesson into
 * R.id.lesson_frag.
 */
public class LessonListFragment extends Fragment {

    private ExerciseAdapter adapter;
    private Long categoryId;
    private ListView listView;
    ListeningLessonFragment selectedLesson = null;
    /**
     * Filled once in onCreateView; the click listener indexes it by the adapter position, so its
     * order must match the rows the adapter shows.
     */
    private List<AudioLesson> lessons;
    private ActivityUtils prefs;
    AudioDaoSession daoSession;
    AudioCatDao catDao;
    AudioLessonDao lessonDao;

    /**
     * Must be called before onCreateView. Null or 0 shows favourite lessons, -1 shows the recent list,
     * and any other value is used as a category id.
     */
    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = new ActivityUtils(getActivity());
        daoSession = ((MyApp) getActivity().getApplication()).getDaoSession();
        catDao = daoSession.getAudioCatDao();
        lessonDao = daoSession.getAudioLessonDao();

        View view = inflater.inflate(R.layout.fragment_lesson_list, container, false);

        // Comparing the Long with int literals unboxes it, so the checks are numeric: 0L matches 0
        // and -1L matches -1.
        if (categoryId != null && categoryId != 0) {
            if (categoryId != -1) {
                MyApp myApp = new MyApp();
                // Precondition: categoryId names an existing row, because greenDAO's load returns
                // null for an unknown key and setLessonCount below needs a non-null cat.
                AudioCat cat = catDao.load(categoryId);
                lessons = myApp.getLessonsByCategory(catDao.load(categoryId), daoSession);
                // The category's lesson count is reset to the size of the list just loaded before
                // cat is passed to catDao.update.
                cat.setLessonCount(lessons.size());
                catDao.update(cat);
            } else {
                // Latest 20 lessons with status 1
                QueryBuilder<AudioLesson> queryTmp = lessonDao.queryBuilder();
                queryTmp.where(AudioLessonDao.Properties.Status.eq(1));
                queryTmp.orderDesc(AudioLessonDao.Properties.Updated);
                queryTmp.limit(20);
                lessons = queryTmp.list();
            }
        } else {
            // No category: show favourite lessons
            categoryId = 0L;
            QueryBuilder<AudioLesson> queryTmp = lessonDao.queryBuilder();
            queryTmp.where(AudioLessonDao.Properties.Favorite.eq(1));
            lessons = queryTmp.build().list();
        }

        listView = (ListView) view.findViewById(R.id.list);
        adapter = new ExerciseAdapter(getActivity(), lessons);
        // By this point categoryId holds a real category id, -1 for the recent list, or 0 for
        // favourites.
        adapter.setLevel(categoryId);
        listView.setAdapter(adapter);

        // One key serves every list mode, so the row saved in one category is reused as the scroll
        // position for the next list that opens.
        int pos = prefs.getIntPref("saudio");
        listView.setSelection(pos);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saving the row before the swap means the list returns to the tapped lesson when
                // it is built again.
                prefs.setIntPref("saudio", position);
                selectedLesson = new ListeningLessonFragment();
                selectedLesson.setLesson(lessons.get(position));
                if (selectedLesson != null) {
                    // replace removes whatever fragment is currently in R.id.lesson_frag, and
                    // commit schedules the change rather than running it immediately.
                    getFragmentManager().beginTransaction().replace(R.id.lesson_frag, selectedLesson).commit();
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(TextCasing.formatTitle(lessons.get(position).getTitle())));
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
