/*
 * WebViewClient that lets the WebView load only https URLs on one fixed documentation host, under
 * a path prefix set by kind. For every other URL, shouldOverrideUrlLoading returns true and the
 * WebView does not navigate. Kind 0 allows only the manual subpath; any other kind allows the
 * wider app path.
 */
package app.ui;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

// Keeps navigation inside the policy pages; other links are not loaded in the WebView.
public final class PolicyWebViewClient extends WebViewClient {
    /**
     * 0 selects the narrower manual prefix; anything else selects the app prefix.
     */
    public final int kind;

    public PolicyWebViewClient(int kind) { super(); this.kind = kind; }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) { switch (kind) {
        case 0: {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(request, "request");
            final Uri url = request.getUrl();
            // The scheme must match https exactly, while the host match ignores case.
            boolean inApp = Intrinsics.areEqual(url.getScheme(), "https") && StringsKt.equals(url.getHost(), "docs.example", true);
            String path = url.getPath();
            // A URL without a path counts as empty and so fails the prefix test.
            if (path == null) { path = ""; }
            // The prefix test is case-sensitive; returning false lets the WebView load the page
            // itself.
            if (inApp && StringsKt.startsWith(path, "/android/SampleApp/manual/", false)) return false;
            return true;
        }
        default: {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(request, "request");
            final Uri url = request.getUrl();
            boolean inApp = Intrinsics.areEqual(url.getScheme(), "https") && StringsKt.equals(url.getHost(), "docs.example", true);
            String path = url.getPath();
            if (path == null) { path = ""; }
            if (inApp && StringsKt.startsWith(path, "/android/SampleApp/", false)) return false;
            return true;
        }
    }}
}
