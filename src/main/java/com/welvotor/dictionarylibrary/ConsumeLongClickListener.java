/*
 * Returns true for every long click, marking it handled so that no further long-press handling
 * follows.
 */
package com.welvotor.dictionarylibrary;

import android.view.View;

class ConsumeLongClickListener implements View.OnLongClickListener {
	ConsumeLongClickListener(WebViewBase webView) {
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
