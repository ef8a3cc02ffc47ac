/*
 * Keeps link navigation inside the same WebView by loading each requested URL itself rather than
 * handing it to another app.
 */
package net.melreto.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading (WebView view, String url) {
        view.loadUrl(url);
        // Returning true marks the navigation as handled, since the loadUrl call above already
        // started it.
        return true;
    }
}
