/*
 * Extends WebView so that tapping a word in loaded HTML selects it in the page and reports it
 * through a JsBridge. loadDataWithBaseURL injects a script into the page head. onTouchEvent
 * records where a touch starts and whether it moves beyond a density-scaled slop. A touch released
 * without moving calls performClick, which runs the injected selectWordAt at converted
 * coordinates. Taps reach the page only after setJsBridge has been called, because
 * selectWordAtTouch checks the bridge and the script calls it under the name TextSelection.
 */
package com.welvotor.dictionarylibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewBase extends WebView {
	/**
	 * Display density, which initWebView reads again. selectWordAtTouch divides by it after
	 * converting it to dp.
	 */
	private float density = 1.0f;
	private JsBridge jsBridge;

	float downX, downY;

	private boolean moved;

	/**
	 * 20 dp expressed in pixels, for example 40 px at density 2.0. Movement beyond it on either
	 * axis marks the touch as moved.
	 */
	private final float touchSlop;


	public WebViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = 20.0f * getResources().getDisplayMetrics().density;
		initWebView();
	}


	/**
	 * Converts pixels to dp using the default display's densityDpi, where 160 dpi means one pixel
	 * per dp. At 320 dpi, 200 px becomes 100 dp.
	 */
	private float pxToDp(float px) {
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		disp.getMetrics(outMetrics);
		float dp = px / (outMetrics.densityDpi / 160f);
		return dp;
	}
	private void selectWordAtTouch() {
		if(jsBridge != null) {
			// Each coordinate is pxToDp of the touch position divided by pxToDp(density). At 320
			// dpi and density 2.0, downX 200 gives 100 / 1 = 100.
			loadUrl("javascript:android.selection.selectWordAt(" + pxToDp(downX) / pxToDp(density) + "," + pxToDp(downY) / pxToDp(density) + ")");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initWebView() {
		density = getContext().getResources().getDisplayMetrics().density;
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Long clicks are turned off, and any long click that still arrives is consumed by a
		// listener that returns true.
		setLongClickable(false);
		setOnLongClickListener(new ConsumeLongClickListener(this));
	}

	public void setJsBridge(JsBridge jsBridge) {
		this.jsBridge = jsBridge;
		this.addJavascriptInterface(jsBridge, "TextSelection"); // TextSelection is used from javascript
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		// The script is injected only when "<head>" occurs after index 0. If the tag is missing,
		// or the data starts with it, the data loads unchanged. Adding 6, the length of "<head>",
		// places the script right after the tag.
		int headPos = data.indexOf("<head>");
		if( headPos > 0) {
			headPos += 6;
			// The injected selectWordAt takes the caret range at the point and follows links. It
			// ignores audio and form elements, expands the range to a word, passes non-blank text
			// to TextSelection.jsSelectWord, and highlights it for 500 ms. Errors go to jsError.
			data = data.substring(0, headPos) +
					"<script>" +
					"var android={};android.selection={}," +
					"android.selection.clearSelected=function()" +
					"{" +
					"window.getSelection().removeAllRanges()" +
					"}," +
					"android.selection.timeoutCallBack=0," +
					"android.selection.selectWordAt=function" +
					"(x,y)" +
					"{try{" +
					"window.clearTimeout(android.selection.timeoutCallBack);" +
					"var selection=window.getSelection();" +
					"selection.removeAllRanges();" +
					"var range=document.caretRangeFromPoint(x,y),itemInfo = document.elementFromPoint(x,y),linkURL = '',elementType = itemInfo.nodeName;" +
					"if('A' == elementType){" +
						"    linkURL = itemInfo.href;" +
						"    window.location.href = linkURL;" +
						"}else if('AUDIO' == elementType || 'INPUT' == elementType || 'SELECT' == elementType || 'OPTION' == elementType){" +
						"    return;" +
						"}" +
					"if(null!=range)" +
					"{" +
					"range.expand('word');" +
					"var textSelection=range.toString();" +
					"if(0==textSelection.trim().length)" +
					"return;" +
					"window.TextSelection.jsSelectWord(textSelection);" +
					"selection.addRange(range);" +
					"android.selection.timeoutCallBack=window.setTimeout(android.selection.clearSelected,500)" +
					"}" +
					"}catch(error){" +
					"console.log(error.message);" +
					"window.TextSelection.jsError(error.message)" +
					"}" +
					"};" +
					"</script>" + data.substring(headPos, data.length());
		}
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				moved = false;
				break;
			case MotionEvent.ACTION_UP:
				// A release without movement past the slop counts as a tap, and performClick then
				// triggers word selection.
				if (!moved) {
					performClick();
					return super.onTouchEvent(ev);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				float x = ev.getX();
				float y = ev.getY();


				// A drag more than 20 raw pixels wider than it is tall asks parent views not to
				// intercept, which keeps horizontal gestures in the WebView.
				if (Math.abs(x - downX) > Math.abs(y - downY) + 20.0f) {
					requestDisallowInterceptTouchEvent(true);
				}

				if (Math.abs(ev.getX() - downX) > touchSlop
						|| Math.abs(ev.getY() - downY) > touchSlop) {

					moved = true;
				}
					break;
		}

		return super.onTouchEvent(ev);
	}
	@Override
	public boolean performClick() {
		// Selection runs before the normal click handling, using the coordinates recorded on the
		// last ACTION_DOWN.
		selectWordAtTouch();
		return super.performClick();
	}
}
