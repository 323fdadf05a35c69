/*
 * Carries a result as a message, a numeric code, a success flag and a string payload. All four are
 * set once in the constructor and only read afterwards.
 */
package com.peltenor.english.grammar.in.use.test.listen.model;

public class AudioResult {

    private int code;
    private String message;
    private String data = "0";
    private boolean success = false;

    /**
     * Takes message before code, unlike the order of the fields.
     */
    public AudioResult(String message, int code, boolean success, String data) {
        this.message = message;
        this.code = code;
        this.success = success;
        this.data = data;
    }
    public String getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
