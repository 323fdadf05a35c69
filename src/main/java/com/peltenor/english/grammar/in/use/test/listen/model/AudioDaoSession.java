package com.peltenor.english.grammar.in.use.test.listen.model;

import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarCat;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarCatDao;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLesson;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLessonDao;
import com.peltenor.english.grammar.in.use.test.ultimate.model.JoinGrammarCatWithLessonDao;
import com.peltenor.english.grammar.in.use.test.ultimate.model.StoryTypeLink;

import java.util.Map;

/**
 * This holds one DAO for each entity type, all working on one database.
 */
public class AudioDaoSession extends f.a.a.c_2 {

    private final f.a.a.j.a audioCatDaoConfig;
    private final f.a.a.j.a audioLessonDaoConfig;
    private final f.a.a.j.a audioQuestionDaoConfig;
    private final f.a.a.j.a joinAudioCatWithLessonDaoConfig;
    private final f.a.a.j.a grammarCatDaoConfig;
    private final f.a.a.j.a grammarLessonDaoConfig;
    private final f.a.a.j.a joinGrammarCatWithLessonDaoConfig;

    private final AudioCatDao audioCatDao;
    private final AudioLessonDao audioLessonDao;
    private final AudioQuestionDao audioQuestionDao;
    private final JoinAudioCatWithLessonDao joinAudioCatWithLessonDao;
    private final GrammarCatDao grammarCatDao;
    private final GrammarLessonDao grammarLessonDao;
    private final JoinGrammarCatWithLessonDao joinGrammarCatWithLessonDao;

    public AudioDaoSession(f.a.a.h.a db, f.a.a.i.d_2 type, Map<Class<? extends f.a.a.a<?, ?>>, f.a.a.j.a>
            daoConfigMap) {
        super(db);

        // Map.get returns null for a DAO class missing from daoConfigMap, and the chained clone
        // call then throws NullPointerException. Each DAO below needs an entry.
        audioCatDaoConfig = daoConfigMap.get(AudioCatDao.class).clone();
        audioCatDaoConfig.f(type);

        audioLessonDaoConfig = daoConfigMap.get(AudioLessonDao.class).clone();
        audioLessonDaoConfig.f(type);

        audioQuestionDaoConfig = daoConfigMap.get(AudioQuestionDao.class).clone();
        audioQuestionDaoConfig.f(type);

        joinAudioCatWithLessonDaoConfig = daoConfigMap.get(JoinAudioCatWithLessonDao.class).clone();
        joinAudioCatWithLessonDaoConfig.f(type);

        grammarCatDaoConfig = daoConfigMap.get(GrammarCatDao.class).clone();
        grammarCatDaoConfig.f(type);

        grammarLessonDaoConfig = daoConfigMap.get(GrammarLessonDao.class).clone();
        grammarLessonDaoConfig.f(type);

        joinGrammarCatWithLessonDaoConfig = daoConfigMap.get(JoinGrammarCatWithLessonDao.class).clone();
        joinGrammarCatWithLessonDaoConfig.f(type);

        // The DAOs are built only after every config has been given type, and each DAO receives
        // this session.
        audioCatDao = new AudioCatDao(audioCatDaoConfig, this);
        audioLessonDao = new AudioLessonDao(audioLessonDaoConfig, this);
        audioQuestionDao = new AudioQuestionDao(audioQuestionDaoConfig, this);
        joinAudioCatWithLessonDao = new JoinAudioCatWithLessonDao(joinAudioCatWithLessonDaoConfig, this);

        grammarCatDao = new GrammarCatDao(grammarCatDaoConfig, this);
        grammarLessonDao = new GrammarLessonDao(grammarLessonDaoConfig, this);
        joinGrammarCatWithLessonDao = new JoinGrammarCatWithLessonDao(joinGrammarCatWithLessonDaoConfig, this);

        // Each entity class is paired with its DAO. StoryTypeLink goes with
        // joinGrammarCatWithLessonDao.
        b(AudioCat.class, audioCatDao);
        b(AudioLesson.class, audioLessonDao);
        b(AudioQuestion.class, audioQuestionDao);
        b(AudioCatWithLesson.class, joinAudioCatWithLessonDao);
        b(GrammarCat.class, grammarCatDao);
        b(GrammarLesson.class, grammarLessonDao);
        b(StoryTypeLink.class, joinGrammarCatWithLessonDao);
    }
    
    /**
     * The b call is made on each config. A DAO added to the constructor needs its config added
     * here as well.
     */
    public void clear() {
        audioCatDaoConfig.b();
        audioLessonDaoConfig.b();
        audioQuestionDaoConfig.b();
        joinAudioCatWithLessonDaoConfig.b();
        grammarCatDaoConfig.b();
        grammarLessonDaoConfig.b();
        joinGrammarCatWithLessonDaoConfig.b();
    }

    /**
     * AudioCat.attachSession calls this getter, and AudioCat.getLessons uses getAudioLessonDao.
     */
    public AudioCatDao getAudioCatDao() {
        return audioCatDao;
    }

    public AudioLessonDao getAudioLessonDao() {
        return audioLessonDao;
    }

    public AudioQuestionDao getAudioQuestionDao() {
        return audioQuestionDao;
    }

    public GrammarCatDao getGrammarCatDao() {
        return grammarCatDao;
    }

    public JoinAudioCatWithLessonDao getJoinAudioCatWithLessonDao() {
        return joinAudioCatWithLessonDao;
    }

}
