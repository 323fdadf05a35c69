/*
 * Builds, for one session, its own instance of each of the seven DAOs and maps every entity class
 * to its DAO. The constructor clones each DaoConfig registered by AudioDaoMaster and gives the
 * clone an identity scope of the requested type. It then creates the DAO on that clone with this
 * session and registers the entity class, so the generic session methods can find the DAO. The
 * identity scopes live in the cloned configs, so clear empties only this session's caches. The
 * getters hand out the DAOs that entities such as AudioCat and AudioLesson use for their lookups.
 */
package com.peltenor.english.grammar.in.use.test.listen.model;

import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarCat;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarCatDao;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLesson;
import com.peltenor.english.grammar.in.use.test.ultimate.model.GrammarLessonDao;
import com.peltenor.english.grammar.in.use.test.ultimate.model.JoinGrammarCatWithLessonDao;
import com.peltenor.english.grammar.in.use.test.ultimate.model.StoryTypeLink;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class AudioDaoSession extends AbstractDaoSession {

    /**
     * Kept as fields so that clear can reach each identity scope after construction.
     */
    private final DaoConfig audioCatDaoConfig;
    private final DaoConfig audioLessonDaoConfig;
    private final DaoConfig audioQuestionDaoConfig;
    private final DaoConfig joinAudioCatWithLessonDaoConfig;
    private final DaoConfig grammarCatDaoConfig;
    private final DaoConfig grammarLessonDaoConfig;
    private final DaoConfig joinGrammarCatWithLessonDaoConfig;

    private final AudioCatDao audioCatDao;
    private final AudioLessonDao audioLessonDao;
    private final AudioQuestionDao audioQuestionDao;
    private final JoinAudioCatWithLessonDao joinAudioCatWithLessonDao;
    private final GrammarCatDao grammarCatDao;
    private final GrammarLessonDao grammarLessonDao;
    private final JoinGrammarCatWithLessonDao joinGrammarCatWithLessonDao;

    public AudioDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the master's config and from
        // other sessions. With IdentityScopeType.Session, loading the same key twice through this
        // session returns the same object.
        audioCatDaoConfig = daoConfigMap.get(AudioCatDao.class).clone();
        audioCatDaoConfig.initIdentityScope(type);

        audioLessonDaoConfig = daoConfigMap.get(AudioLessonDao.class).clone();
        audioLessonDaoConfig.initIdentityScope(type);

        audioQuestionDaoConfig = daoConfigMap.get(AudioQuestionDao.class).clone();
        audioQuestionDaoConfig.initIdentityScope(type);

        joinAudioCatWithLessonDaoConfig = daoConfigMap.get(JoinAudioCatWithLessonDao.class).clone();
        joinAudioCatWithLessonDaoConfig.initIdentityScope(type);

        grammarCatDaoConfig = daoConfigMap.get(GrammarCatDao.class).clone();
        grammarCatDaoConfig.initIdentityScope(type);

        grammarLessonDaoConfig = daoConfigMap.get(GrammarLessonDao.class).clone();
        grammarLessonDaoConfig.initIdentityScope(type);

        joinGrammarCatWithLessonDaoConfig = daoConfigMap.get(JoinGrammarCatWithLessonDao.class).clone();
        joinGrammarCatWithLessonDaoConfig.initIdentityScope(type);

        // Each DAO is created only after its config's identity scope is set, since the DAO takes
        // its scope from the config it is given.
        audioCatDao = new AudioCatDao(audioCatDaoConfig, this);
        audioLessonDao = new AudioLessonDao(audioLessonDaoConfig, this);
        audioQuestionDao = new AudioQuestionDao(audioQuestionDaoConfig, this);
        joinAudioCatWithLessonDao = new JoinAudioCatWithLessonDao(joinAudioCatWithLessonDaoConfig, this);

        grammarCatDao = new GrammarCatDao(grammarCatDaoConfig, this);
        grammarLessonDao = new GrammarLessonDao(grammarLessonDaoConfig, this);
        joinGrammarCatWithLessonDao = new JoinGrammarCatWithLessonDao(joinGrammarCatWithLessonDaoConfig, this);

        // registerDao links each entity class to its DAO, so session calls such as insert(entity)
        // or load(Class, key) resolve to it. AudioCatWithLesson and StoryTypeLink map to the two
        // join DAOs.
        registerDao(AudioCat.class, audioCatDao);
        registerDao(AudioLesson.class, audioLessonDao);
        registerDao(AudioQuestion.class, audioQuestionDao);
        registerDao(AudioCatWithLesson.class, joinAudioCatWithLessonDao);
        registerDao(GrammarCat.class, grammarCatDao);
        registerDao(GrammarLesson.class, grammarLessonDao);
        registerDao(StoryTypeLink.class, joinGrammarCatWithLessonDao);
    }
    
    /**
     * The clearIdentityScope call is made on each config. A DAO added to the constructor needs its config added
     * here as well.
     */
    public void clear() {
        audioCatDaoConfig.clearIdentityScope();
        audioLessonDaoConfig.clearIdentityScope();
        audioQuestionDaoConfig.clearIdentityScope();
        joinAudioCatWithLessonDaoConfig.clearIdentityScope();
        grammarCatDaoConfig.clearIdentityScope();
        grammarLessonDaoConfig.clearIdentityScope();
        joinGrammarCatWithLessonDaoConfig.clearIdentityScope();
    }

    public AudioCatDao getAudioCatDao() {
        return audioCatDao;
    }

    /**
     * AudioCat.getLessons and AudioLesson.attachSession both go through this getter.
     */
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
