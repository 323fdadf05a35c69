/*
 * Receives calls from page JavaScript: showLog writes to Logcat, jsError prints to standard error,
 * and jsSelectWord receives each tapped word.
 */
package com.welvotor.dictionarylibrary;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class JsBridge {
	@JavascriptInterface
	public void showLog(String log) {
		Log.v("javascript", log);
	}
	@JavascriptInterface
	public void jsError(String error) {
		System.err.println("Javascript error: " + error);
	}

	@JavascriptInterface
	public void jsSelectWord(String word) {

	}
}
