/*
 * Turns Base64 text into raw bytes, trimming surrounding whitespace first.
 */
package com.peltenor.english.grammar.in.use.test.ultimate.helper;

import android.util.Base64;

/**
 * Decodes the Base64 fields of the test XML (<correct> and <explanation>) to their bytes; the callers
 * make the text with new String(bytes).
 */
public class TextDecoder {

    public byte[] decode(String text) {
        // Base64.DEFAULT accepts line breaks, and malformed input throws IllegalArgumentException.
        return Base64.decode(text.trim(), Base64.DEFAULT);
    }
}
