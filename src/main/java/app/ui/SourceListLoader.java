/*
 * Runs one search against the source named by sourceName and hands the outcome to the UI thread.
 * Matches are gathered as pairs of source name and item, and each failure becomes a prefixed error
 * string instead of ending the search; the pairs are then scored against the query, the unscored
 * ones dropped and the rest sorted. A SearchResultsRunnable posted through runOnUiThread receives
 * the sorted results and the errors, plus the request id, search state, dialog, lists, adapter and
 * status view passed in unchanged.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.belvavo.app.BeltatorActivity;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.beltator.BeltatorUtils;
import app.webshare.WebshareUtils;

import java.util.ArrayList;
import java.util.List;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;

public final class SourceListLoader implements Runnable {
    public final String sourceName;
    /**
     * Needed only for the "Webshare" source; when it is null there, an error is recorded and no
     * search is made.
     */
    public final Session credentials;
    public final BeltatorActivity activity;
    public final String query;
    /**
     * Not read here; it is passed on with searchState to SearchResultsRunnable.
     */
    public final int requestId;
    public final Ref.IntRef searchState;
    public final AlertDialog progressDialog;
    public final ArrayList resultItems;
    public final ArrayList selectedItems;
    public final ArrayAdapter adapter;
    public final TextView statusView;

    public SourceListLoader(String sourceName, Session session, BeltatorActivity beltatorActivity, String query, int requestId, Ref.IntRef searchState, AlertDialog alertDialog, ArrayList resultItems, ArrayList selectedItems, ArrayAdapter arrayAdapter, TextView textView) {
        this.sourceName = sourceName;
        this.credentials = session;
        this.activity = beltatorActivity;
        this.query = query;
        this.requestId = requestId;
        this.searchState = searchState;
        this.progressDialog = alertDialog;
        this.resultItems = resultItems;
        this.selectedItems = selectedItems;
        this.adapter = arrayAdapter;
        this.statusView = textView;
    }

    @Override
    public final void run() {
        ArrayList results = new ArrayList<>();
        ArrayList errors = new ArrayList<>();
        String sourceName = this.sourceName;
        // Source names are compared exactly; any other name runs no search and yields empty
        // results and no errors.
        boolean isWebshare = Intrinsics.areEqual(sourceName, "Webshare");
        Session session = this.credentials;
        BeltatorActivity beltatorActivity = this.activity;
        String query = this.query;
        if (isWebshare && session != null) {
            try {
                Context applicationContext = beltatorActivity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                // The session passed in is only validated; the search itself uses the token of the
                // credentials saved in the app context.
                if (!WebshareUtils.isLoginValid(applicationContext, session)) {
                    // Thrown with a fixed message so that the catch below records it as a Webshare
                    // error, like any search failure.
                    throw new Exception("Neplatné prihlásenie");
                }
                Context appContext = beltatorActivity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");
                Session savedSession = WebshareUtils.loadSavedCredentials(appContext);
                if (savedSession == null) {
                    throw new Exception("Chýba prihlásenie");
                }
                // FastShare and Webshare receive the query through StringsKt.take(query, 100).
                // SKTonline receives it unchanged.
                for (WebshareFile file : (List<WebshareFile>) WebshareUtils.searchFiles(StringsKt.take(query, 100), savedSession.token)) {
                    results.add(new Pair("Webshare", file));
                }
            } catch (Exception e) {
                // getMessage may be null, which concatenates as the text null.
                errors.add("Webshare: " + e.getMessage());
            }
        }
        // Kept outside the try above, so a missing session yields exactly one error entry.
        if (Intrinsics.areEqual(sourceName, "Webshare") && session == null) {
            errors.add("Webshare: chýba prihlásenie");
        }
        if (Intrinsics.areEqual(sourceName, "FastShare")) {
            try {
                for (FastShareFile file : (List<FastShareFile>) BeltatorUtils.searchFastShare(StringsKt.take(query, 100))) {
                    results.add(new Pair("FastShare", file));
                }
            } catch (Exception e) {
                errors.add("FastShare: " + e.getMessage());
            }
        }
        if (Intrinsics.areEqual(sourceName, "SKTonline")) {
            try {
                for (ManualVideo item : (List<ManualVideo>) BeltatorActivity.searchSktorrent(query)) {
                    results.add(new Pair("SKTonline", item));
                }
            } catch (Exception e) {
                errors.add("SKTonline: " + e.getMessage());
            }
        }
        // Score every result against the query and drop the ones without a score.
        ArrayList scored = new ArrayList<>();
        for (Pair result : (ArrayList<Pair>) results) {
            Object value = result.getSecond();
            // The matched text depends on the item type; an item of any other type is scored
            // against an empty string.
            String name = value instanceof WebshareFile ? ((WebshareFile) value).name
                    : value instanceof FastShareFile ? ((FastShareFile) value).fileName
                    : value instanceof ManualVideo ? ((ManualVideo) value).title : "";
            Number score = BeltatorActivity.matchScore(name, query);
            Pair scoredResult;
            if (score != null) {
                // Each kept result becomes a (score, original pair) pair; a null from matchScore
                // drops the result.
                Integer scoreValue = score.intValue();
                scoredResult = new Pair(scoreValue, result);
            } else {
                scoredResult = null;
            }
            if (scoredResult != null) {
                scored.add(scoredResult);
            }
        }
        SortComparator sortComparator = new SortComparator(8);
        // TitleComparator wraps SortComparator(8) and the activity; sortedWith returns a new list
        // and leaves scored untouched.
        Iterable sorted = CollectionsKt.sortedWith(scored, new TitleComparator(sortComparator, beltatorActivity));
        // Only presizes the list: the collection's size, or 10 if sorted is not a Collection.
        int size = CollectionsKt.collectionSizeOrDefault(sorted, 10);
        ArrayList sortedResults = new ArrayList<>(size);
        for (Pair entry : (Iterable<Pair>) sorted) {
            // Unwraps the score, leaving (source name, item) pairs in sorted order.
            sortedResults.add((Pair) entry.getSecond());
        }
        Ref.IntRef searchState = this.searchState;
        ArrayList resultItems = this.resultItems;
        ArrayList selectedItems = this.selectedItems;
        ArrayAdapter arrayAdapter = this.adapter;
        TextView textView = this.statusView;
        int requestId = this.requestId;
        AlertDialog alertDialog = this.progressDialog;
        // All UI work happens in SearchResultsRunnable on the UI thread; up to here this method
        // touches only its local lists.
        beltatorActivity.runOnUiThread(new SearchResultsRunnable(requestId, searchState, alertDialog, beltatorActivity, resultItems, sortedResults, selectedItems, arrayAdapter, textView, errors));
    }
}
