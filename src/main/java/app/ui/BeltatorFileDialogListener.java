/*
 * Handles the choice made in a three-item source dialog for one title. Item 0 lists the files
 * already attached to the title in a second dialog. Item 1 needs stored credentials and then
 * starts a file search on a new thread. Any other item starts a different search thread. The same
 * BeltatorSearchTask is handed to the back button, the cancel listener and both search threads.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import app.webshare.WebshareUtils;

import app.beltator.BeltatorUtils;

import eu.belvavo.app.R;
import eu.belvavo.app.BeltatorActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BeltatorFileDialogListener implements DialogInterface.OnClickListener {
  public final BeltatorActivity activity;
  public final String title;
  /**
   * Attached file objects shown for item 0; null is treated like an empty array.
   */
  public final JSONArray files;
  public final BeltatorSearchTask task;
  public final String imdbId;
  public final int season;
  public final int episode;
  public final int year;
  /**
   * Passed only to the credentialed search of item 1.
   */
  public final JSONArray fastshareFiles;

  public BeltatorFileDialogListener(BeltatorActivity activity, String title, JSONArray files, BeltatorSearchTask task, String imdbId, int season, int episode, int year, JSONArray fastshareFiles) {
    this.activity = activity;
    this.title = title;
    this.files = files;
    this.task = task;
    this.imdbId = imdbId;
    this.season = season;
    this.episode = episode;
    this.year = year;
    this.fastshareFiles = fastshareFiles;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int which) {
    BeltatorSearchTask searchTask = this.task;
    BeltatorActivity activity = this.activity;
    String title = this.title;
    // which is the index of the clicked item in the source dialog.
    if (which == 0) {
      JSONArray fileArray = this.files;
      // Null and empty arrays both end in a message dialog, with no list.
      if (fileArray == null || fileArray.length() == 0) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(activity.localized("Zatiaľ bez priradeného súboru", "Zatím bez přiřazeného souboru", "Még nincs hozzárendelt fájl")).setPositiveButton("OK", null);
        WebshareUtils.showStyledDialog(builder);
        return;
      }
      // Walks indices 0 to length-1 (until excludes the end) and drops entries that are not JSON
      // objects. For example, three entries with a string at index 1 give a two-file list.
      IntRange range = RangesKt.until(0, fileArray.length());
      ArrayList fileList = new ArrayList();
      Iterator indexIterator = range.iterator();
      while (indexIterator.hasNext()) {
        JSONObject file = fileArray.optJSONObject(((IntIterator) indexIterator).nextInt());
        if (file != null) {
          fileList.add(file);
        }
      }
      // Labels come from the filtered list, so label n and fileList[n] are the same file for the
      // item listener.
      ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(fileList, 10));
      Iterator fileIterator = fileList.iterator();
      while (fileIterator.hasNext()) {
        JSONObject file = (JSONObject) fileIterator.next();
        String filename = file.optString("filename");
        // optLong and optString return 0 and "" for missing keys, so a file without size or name
        // still gets a label.
        labels.add(BeltatorActivity.buildSourceLabel(file.optLong("size_bytes"), filename));
      }
      String[] labelArray = (String[]) labels.toArray(new String[0]);
      // Back and cancel both lead to the same search task; the item listener resolves a tapped row
      // against fileList.
      AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setItems(labelArray, new BeltatorItemClickListener(fileList, activity, title, 0)).setNegativeButton(activity.getString(R.string.ui_back), new DismissClickListener(searchTask, 0)).setOnCancelListener(new DismissCancelListener(searchTask, 0));
      AlertDialog dialog = builder.show();
      WebshareUtils.styleDialogButtons(dialog);
      ListView listView = dialog.getListView();
      if (listView != null) {
        // Remote navigation gets an opener over the same fileList, so selecting with a remote
        // opens the same file as a touch.
        activity.setupRemoteNavigation(listView, new ItemOpener(fileList, activity, 0));
        return;
      }
      return;
    }
    // Every index other than 0 and 1 lands here, not only 2.
    if (which != 1) {
      TextView statusView = activity.status;
      // status is a late-initialised property; reading it before it is set throws instead of
      // returning null.
      if (statusView == null) {
        Intrinsics.throwUninitializedPropertyAccessException("status");
        throw null;
      }
      statusView.setText(activity.localized("Hľadám na SKTonline...", "Hledám na SKTonline...", "Keresés a SKTonline-on..."));
      // The status text is set on the calling thread before the search starts on its own thread.
      new Thread(SourceFetchTask.forSearch(this.imdbId, title, this.season, this.episode, this.year, activity, searchTask)).start();
      return;
    }
    // Without saved credentials, item 1 stops at a login-required message and starts no thread.
    Account account = BeltatorUtils.loadCredentials(activity);
    if (account == null) {
      AlertDialog.Builder loginPrompt = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.login_required)).setPositiveButton("OK", null);
      WebshareUtils.showStyledDialog(loginPrompt);
      return;
    }
    TextView statusView = activity.status;
    if (statusView == null) {
      Intrinsics.throwUninitializedPropertyAccessException("status");
      throw null;
    }
    statusView.setText(activity.getString(R.string.mapping_searching));
    // Argument order differs from the other search: title, season and year come before imdbId and
    // episode.
    new Thread(FileSearchTask.forSearch(title, this.season, this.year, this.imdbId, this.episode, this.fastshareFiles, activity, account, searchTask)).start();
  }
}
