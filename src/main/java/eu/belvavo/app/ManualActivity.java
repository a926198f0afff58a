/*
 * Shows the user manual in a WebView built in code, with scripts, file access, content access, DOM
 * storage and extra windows all turned off. The page language comes from the app's language
 * setting. The URL is chosen once in onCreate. The Back key closes the screen, and onDestroy tears
 * the view down.
 */
package eu.belvavo.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.PolicyWebViewClient;

import app.beltator.BeltatorUtils;

public final class ManualActivity extends AppCompatActivity {
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView view = new WebView(this);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.getSettings().setJavaScriptEnabled(false);
        view.getSettings().setAllowFileAccess(false);
        view.getSettings().setAllowContentAccess(false);
        view.getSettings().setDomStorageEnabled(false);
        view.getSettings().setSupportMultipleWindows(false);
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        view.getSettings().setLoadsImagesAutomatically(true);
        // This is the same client type PrivacyActivity uses, but it is built with 0 instead of 1.
        view.setWebViewClient(new PolicyWebViewClient(0));
        this.webView = view;
        setContentView(view);
        // The language comes from the app setting, not the device locale that PrivacyActivity
        // reads.
        String appLanguage = BeltatorUtils.getAppLanguage(this);
        // Pages exist for "cs", "hu" and "sk"; anything else falls back to "en"
        String pageLanguage = "en";
        // Switching on String.hashCode picks the branch, and equals then confirms the match in
        // case of collisions. For example "cs" hashes to 99*31+115 = 3184, "hu" to 3341 and "sk"
        // to 3672.
        int languageHash = appLanguage.hashCode();
        if (languageHash != 3184) {
            if (languageHash != 3341) {
                if (languageHash == 3672 && appLanguage.equals("sk")) {
                    pageLanguage = "sk";
                }
            } else if (appLanguage.equals("hu")) {
                pageLanguage = "hu";
            }
        } else if (appLanguage.equals("cs")) {
            pageLanguage = "cs";
        }
        this.webView.loadUrl("https://policy.example/android/Streambox/manual/" + pageLanguage + ".html");
        // Focus goes to the view so that key events reach it straight away.
        this.webView.requestFocus();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity rather than stepping back through the page history; other keys
        // keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return true;
    }

    @Override
    public final void onDestroy() {
        this.webView.stopLoading();
        // The page is blanked and its history cleared before destroy, so nothing stays loaded when
        // the view is released.
        this.webView.loadUrl("about:blank");
        this.webView.clearHistory();
        this.webView.removeAllViews();
        this.webView.destroy();
        super.onDestroy();
    }
}
