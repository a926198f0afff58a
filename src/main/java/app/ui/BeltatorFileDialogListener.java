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

/**
 * Item 0 lists the assigned files, item 1 searches with stored credentials, and any other item
 * searches online. The two searches run on new threads.
 */
public final class BeltatorFileDialogListener implements DialogInterface.OnClickListener {
  public final BeltatorActivity activity;
  public final String title;
  public final JSONArray files;
  public final BeltatorSearchTask task;
  public final String key;
  public final int first;
  public final int second;
  public final int third;
  public final JSONArray extraFiles;

  public BeltatorFileDialogListener(BeltatorActivity beltatorActivity, String str, JSONArray jSONArray, BeltatorSearchTask beltatorSearchTask, String str2, int i, int i2, int i3, JSONArray jSONArray2) {
    this.activity = beltatorActivity;
    this.title = str;
    this.files = jSONArray;
    this.task = beltatorSearchTask;
    this.key = str2;
    this.first = i;
    this.second = i2;
    this.third = i3;
    this.extraFiles = jSONArray2;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int i) {
    BeltatorSearchTask beltatorSearchTask = this.task;
    BeltatorActivity beltatorActivity = this.activity;
    String str = this.title;
    if (i == 0) {
      JSONArray jSONArray = this.files;
      // A null or empty file array shows a localized message instead of an empty list.
      if (jSONArray == null || jSONArray.length() == 0) {
        AlertDialog.Builder builder = new AlertDialog.Builder(beltatorActivity).setMessage(beltatorActivity.localized("Zatiaľ bez priradeného súboru", "Zatím bez přiřazeného souboru", "Még nincs hozzárendelt fájl")).setPositiveButton("OK", null);
        WebshareUtils.showStyledDialog(builder);
        return;
      }
      IntRange range = RangesKt.until(0, jSONArray.length());
      ArrayList arrayList = new ArrayList();
      Iterator it = range.iterator();
      while (it.hasNext()) {
        // Entries that are not JSON objects are skipped.
        JSONObject jSONObjectOptJSONObject = jSONArray.optJSONObject(((IntIterator) it).nextInt());
        if (jSONObjectOptJSONObject != null) {
          arrayList.add(jSONObjectOptJSONObject);
        }
      }
      // Labels come from the filtered list, so label n and arrayList[n] are the same file for the
      // item listener.
      ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
      Iterator it2 = arrayList.iterator();
      while (it2.hasNext()) {
        JSONObject jSONObject = (JSONObject) it2.next();
        String strOptString = jSONObject.optString("filename");
        // A missing size reads as 0 and a missing filename as "".
        arrayList2.add(BeltatorActivity.buildSourceLabel(jSONObject.optLong("size_bytes"), strOptString));
      }
      Object[] array = arrayList2.toArray(new String[0]);
      String[] strArr = (String[]) array;
      // The cancel button and a back-press cancel both hand the same task to the cancel listeners.
      AlertDialog.Builder builderSetOnCancelListener = new AlertDialog.Builder(beltatorActivity).setTitle(str).setItems((CharSequence[]) strArr, new BeltatorItemClickListener(arrayList, beltatorActivity, str, 0)).setNegativeButton(beltatorActivity.getString(2131755326), new DismissClickListener(beltatorSearchTask, 0)).setOnCancelListener(new DismissCancelListener(beltatorSearchTask, 0));
      AlertDialog alertDialogShow = builderSetOnCancelListener.show();
      WebshareUtils.styleDialogButtons(alertDialogShow);
      ListView listView = alertDialogShow.getListView();
      if (listView != null) {
        beltatorActivity.setupRemoteNavigation(listView, new ItemOpener(arrayList, beltatorActivity, 0));
        return;
      }
      return;
    }
    if (i != 1) {
      TextView textView = beltatorActivity.status;
      if (textView == null) {
        Intrinsics.throwUninitializedPropertyAccessException("status");
        throw null;
      }
      // The status is set on the UI thread before the worker thread starts.
      textView.setText(beltatorActivity.localized("Hľadám na SKTonline...", "Hledám na SKTonline...", "Keresés a SKTonline-on..."));
      new Thread(SourceFetchTask.forSearch(this.key, str, this.first, this.second, this.third, beltatorActivity, beltatorSearchTask)).start();
      return;
    }
    Account accountLoadCredentials = BeltatorUtils.loadCredentials(beltatorActivity);
    // Without stored credentials, show a login prompt and start no search.
    if (accountLoadCredentials == null) {
      AlertDialog.Builder builder2 = new AlertDialog.Builder(beltatorActivity).setMessage(beltatorActivity.getString(R.string.login_required)).setPositiveButton("OK", null);
      WebshareUtils.showStyledDialog(builder2);
      return;
    }
    TextView textView2 = beltatorActivity.status;
    if (textView2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("status");
      throw null;
    }
    textView2.setText(beltatorActivity.getString(R.string.mapping_searching));
    new Thread(FileSearchTask.forSearch(str, this.first, this.third, this.key, this.second, this.extraFiles, beltatorActivity, accountLoadCredentials, beltatorSearchTask)).start();
  }
}
