/*
 * Shows the privacy policy in a locked-down WebView, set up the same way as the manual screen. It
 * differs in three ways: it reads the device's default locale, it falls back to "sk" rather than
 * "en", and it passes 1 to the client. Back closes the screen, and onDestroy releases the view.
 */
package eu.belvavo.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.ui.PolicyWebViewClient;

public final class PrivacyActivity extends AppCompatActivity {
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
        view.setWebViewClient(new PolicyWebViewClient(1));
        this.webView = view;
        setContentView(view);
        // Lowercasing with Locale.ROOT keeps the comparison independent of locale-specific casing
        // rules.
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT);
        // Policies exist for "cs", "hu" and "sk"; anything else gets "sk"
        String pageLanguage;
        // This is a plain equality chain. For example "de" or "en" ends up in the else branch and
        // loads sk.html.
        if (language.equals("cs")) {
            pageLanguage = "cs";
        } else if (language.equals("hu")) {
            pageLanguage = "hu";
        } else {
            pageLanguage = "sk";
        }
        this.webView.loadUrl("https://policy.example/android/Streambox/" + pageLanguage + ".html");
        this.webView.requestFocus();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is taken over here; every other key goes to the default handler.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return true;
    }

    @Override
    public final void onDestroy() {
        this.webView.stopLoading();
        // The view is stopped, blanked and stripped of its history before destroy() releases it.
        this.webView.loadUrl("about:blank");
        this.webView.clearHistory();
        this.webView.removeAllViews();
        this.webView.destroy();
        super.onDestroy();
    }
}
