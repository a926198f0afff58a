/*
 * Collects search results across server pages. It fetches up to 40 items per request, advances by
 * the number of items returned, and stops once at least 40 genre matches are gathered, the
 * server's total is reached or a page comes back empty. A change of activity.requestGeneration
 * between pages abandons the search without posting anything. The final cursor and total go to
 * ResultsUpdater so the UI can continue from there.
 */
package app.ui;

import eu.belvavo.app.BeltatorActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.tasks.ShowErrorTask;
import kotlin.jvm.internal.Ref;

/**
 * Runs on a worker thread. It pages through /api/v1/<endpoint>, posts the genre-filtered items to
 * ResultsUpdater on the UI thread, and sends any exception to ShowErrorTask instead.
 */
public final class PagedSearchTask implements Runnable {
    public final int offset;
    public final int generation;
    public final BeltatorActivity activity;
    public final String endpoint;
    public final String query;
    public final String filter;
    public PagedSearchTask(int offset, int generation, BeltatorActivity activity, String endpoint,
                              String query, String filter) {
        this.offset = offset;
        this.generation = generation;
        this.activity = activity;
        this.endpoint = endpoint;
        this.query = query;
        this.filter = filter;
    }

    @Override
    public void run() {
        int offset = this.offset;
        int generation = this.generation;
        BeltatorActivity activity = this.activity;
        String endpoint = this.endpoint;
        String query = this.query;
        String filter = this.filter;
        try {
            ArrayList<JSONObject> matched = new ArrayList<>();
            Ref.IntRef cursor = new Ref.IntRef();
            // offset is the start of the first page fetched.
            cursor.element = offset;
            Ref.IntRef total = new Ref.IntRef();
            // Starting at Integer.MAX_VALUE guarantees the first request before any real total is
            // known.
            total.element = Integer.MAX_VALUE;
            // The list can pass 40. Example: pages yielding 30 and then 20 matches end with 50
            // items, and none are dropped.
            while (matched.size() < 40 && cursor.element < total.element) {
                if (generation != activity.requestGeneration) return;
                // Only the query is URL-encoded; endpoint and offset are inserted as they are.
                JSONObject page = activity.fetchJson("/api/v1/" + endpoint + "?limit=40&offset=" + cursor.element + "&q=" + URLEncoder.encode(query, "UTF-8"));
                // Re-read on every page. A missing "total" gives 0, which ends the loop after the
                // current page.
                total.element = page.optInt("total", 0);
                JSONArray batch = page.optJSONArray("items");
                int n = batch != null ? batch.length() : 0;
                // An empty or missing items array stops the loop even when total claims more items
                // remain.
                if (n == 0) break;
                for (int index = 0; index < n; index++) {
                    JSONObject item = batch != null ? batch.optJSONObject(index) : null;
                    if (item != null && BeltatorActivity.matchesGenre(filter, item)) {
                        matched.add(item);
                    }
                }
                // The cursor advances by the raw item count, not by matches, so the next request
                // starts after every item already examined.
                cursor.element += n;
            }
            activity.runOnUiThread(new ResultsUpdater(generation, activity, endpoint, filter, query, total, cursor, matched, offset));
        } catch (Exception e) {
            // Exceptions from the encoding, the fetch or JSON access are reported with the same
            // generation.
            activity.runOnUiThread(new ShowErrorTask(generation, activity, e));
        }
    }
}
