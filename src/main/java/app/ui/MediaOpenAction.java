package app.ui;

import android.app.AlertDialog;

import app.webshare.WebshareUtils;
import eu.belvavo.app.BeltatorActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 (the constructor with the source first) picks between the movie and series flows by
 * source. Kind 1 opens the item directly through openItem.
 */
public final class MediaOpenAction implements Function0 {
    public final int kind;
    public final BeltatorActivity activity;
    public final String source;
    public final JSONObject json;
    public final String title;

    public MediaOpenAction(BeltatorActivity beltatorActivity, String str, JSONObject jSONObject, String str2) {
        this.kind = 1;
        this.activity = beltatorActivity;
        this.source = str;
        this.json = jSONObject;
        this.title = str2;
    }

    @Override
    public final Object invoke() {
        JSONObject jSONObject = this.json;
        switch (this.kind) {
            case 0:
                int i = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
                // Every source other than "movies" takes the series path.
                boolean zA = Intrinsics.areEqual(this.source, "movies");
                BeltatorActivity beltatorActivity = this.activity;
                String str = this.title;
                if (zA) {
                    Intrinsics.checkNotNull(str);
                    String strOptString = jSONObject.optString("imdb_id");
                    Intrinsics.checkNotNullExpressionValue(strOptString, "optString(...)");
                    // optString and optInt turn a missing imdb_id into "" and a missing year into
                    // 0. The 0, 0 and 24 are passed as they stand.
                    BeltatorActivity.loadWithDefaults(beltatorActivity, str, jSONObject.optJSONArray("files"), strOptString, 0, 0, jSONObject.optInt("year"), 24);
                } else {
                    Intrinsics.checkNotNull(str);
                    JSONArray jSONArrayOptJSONArray = jSONObject.optJSONArray("episodes");
                    beltatorActivity.getClass();
                    // A null or empty episodes array shows a message with only an OK button
                    // instead of an empty list.
                    if (jSONArrayOptJSONArray != null && jSONArrayOptJSONArray.length() != 0) {
                        // One "SxxEyy — n files" entry per episode
                        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(RangesKt.until(0, jSONArrayOptJSONArray.length()), 10));
                        Iterator it = RangesKt.until(0, jSONArrayOptJSONArray.length()).iterator();
                        while (it.hasNext()) {
                            JSONObject jSONObjectOptJSONObject = jSONArrayOptJSONArray.optJSONObject(((IntIterator) it).nextInt());
                            // A missing or non-object episode entry gives 0 for season, episode
                            // and count rather than failing.
                            int iOptInt = jSONObjectOptJSONObject != null ? jSONObjectOptJSONObject.optInt("season") : 0;
                            int iOptInt2 = jSONObjectOptJSONObject != null ? jSONObjectOptJSONObject.optInt("episode") : 0;
                            int iOptInt3 = jSONObjectOptJSONObject != null ? jSONObjectOptJSONObject.optInt("file_count") : 0;
                            StringBuilder sbX = new StringBuilder("S");
                            sbX.append(StringsKt.padStart(String.valueOf(iOptInt), 2, '0'));
                            sbX.append("E");
                            sbX.append(StringsKt.padStart(String.valueOf(iOptInt2), 2, '0'));
                            sbX.append(" — ");
                            sbX.append(iOptInt3);
                            sbX.append(" súborov");
                            arrayList.add(sbX.toString());
                        }
                        String[] strArr = (String[]) arrayList.toArray(new String[0]);
                        // Each index adds exactly one label, so a clicked position equals the
                        // index of its episode in the array.
                        AlertDialog.Builder builderNeutralButton = new AlertDialog.Builder(beltatorActivity).setTitle(str).setItems(strArr, new SharedDialogClickListener(jSONArrayOptJSONArray, beltatorActivity, str, 11)).setNegativeButton(beltatorActivity.getString(2131755326), null);
                        Intrinsics.checkNotNullExpressionValue(builderNeutralButton, "setNegativeButton(...)");
                        WebshareUtils.showStyledDialog(builderNeutralButton);
                    } else {
                        AlertDialog.Builder builderNeutralButton2 = new AlertDialog.Builder(beltatorActivity).setMessage(beltatorActivity.getString(2131755348)).setPositiveButton("OK", null);
                        Intrinsics.checkNotNullExpressionValue(builderNeutralButton2, "setPositiveButton(...)");
                        WebshareUtils.showStyledDialog(builderNeutralButton2);
                    }
                }
                return Unit.INSTANCE;
            default:
                int i2 = BeltatorActivity.MAX_PER_PAGE_SENTINEL;
                String str2 = this.source;
                Intrinsics.checkNotNull(str2);
                String strOptString2 = jSONObject.optString("id");
                Intrinsics.checkNotNullExpressionValue(strOptString2, "optString(...)");
                String str3 = this.title;
                Intrinsics.checkNotNull(str3);
                String strOptString3 = jSONObject.optString("url");
                Intrinsics.checkNotNullExpressionValue(strOptString3, "optString(...)");
                // origin defaults to "search" when absent, and a missing id or url becomes "".
                String strOptString4 = jSONObject.optString("_favorite_origin", "search");
                Intrinsics.checkNotNullExpressionValue(strOptString4, "optString(...)");
                this.activity.openItem(str2, strOptString2, str3, strOptString3, strOptString4);
                return Unit.INSTANCE;
        }
    }

    /**
     * In this constructor the source comes first and the title third. The other constructor puts
     * the source second and the title last.
     */
    public MediaOpenAction(String str, BeltatorActivity beltatorActivity, String str2, JSONObject jSONObject) {
        this.kind = 0;
        this.source = str;
        this.activity = beltatorActivity;
        this.title = str2;
        this.json = jSONObject;
    }
}
