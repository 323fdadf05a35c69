/*
 * Single-method callback carrying a status string, whose meaning each implementer decides.
 */
package com.welvotor.dictionarylibrary.listeners;

/**
 * Told when the dictionary dialog closes, so a screen listing the saved words can reload them.
 */
public interface OnWordListChangedListener {
    void onWordListChanged(String status);
}
