package com.welvotor.dictionarylibrary.listeners;

/**
 * Handed to each MeaningView by the dictionary dialog; the callers call no method on it.
 */
public interface WordSaveListener {
}
