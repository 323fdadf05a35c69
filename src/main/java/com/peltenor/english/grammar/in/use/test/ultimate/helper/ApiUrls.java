/*
 * Holds static, reassignable endpoint addresses for grammar and listening APIs and a grammar
 * question source, plus a constant flag fixed at false.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.helper;

public class ApiUrls {
    public static String grammarApiUrl = "http://api.quizserver.example/api/grammar";
    public static String listeningApiUrl = "http://lessons.example/apiv1/api/listening";

    public static String grammarQuestionsUrl = "http://lessons.example/apiegr/getQuestions_v2";


    public final static Boolean enabled = false;
}
