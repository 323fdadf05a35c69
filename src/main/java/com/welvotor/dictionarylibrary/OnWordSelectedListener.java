/*
 * Callback that receives the word a user tapped, as WordClickableSpan calls it.
 */
package com.welvotor.dictionarylibrary;

public interface OnWordSelectedListener {
    void onWordSelected(String word);
}
