// Lesson page script. The word-tap bridge (window.TextSelection) and its selection script are
// added by the app's WebViewBase, so the page itself needs nothing more here.
