package info.infinity.shps.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (the school calendar) in a dialog holding a WebView.
 */
public class MyWebView {

    public static void webView(Context context, String url) {
        WebView webView = new WebView(context);
        // Scripts on the loaded page run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the dialog rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
