package app.ui;

import eu.belvavo.app.BeltatorActivity;

import kotlin.Unit;

import org.json.JSONArray;

/**
 * Bundles the arguments for loadFromArray so the same load can be repeated later. Each invoke
 * reloads.
 */
public final class BeltatorSearchTask {
  public final BeltatorActivity activity;
  public final String title;
  public final JSONArray files;
  public final String key;
  public final int first;
  public final int second;
  public final int third;

  /**
   * Parameter order differs from field order: str2 becomes key and jSONArray becomes files.
   */
  public BeltatorSearchTask(int i, int i2, int i3, BeltatorActivity beltatorActivity, String str, String str2, JSONArray jSONArray) {
    this.activity = beltatorActivity;
    this.title = str;
    this.files = jSONArray;
    this.key = str2;
    this.first = i;
    this.second = i2;
    this.third = i3;
  }

  public final Object dismiss() {
    BeltatorActivity beltatorActivity = this.activity;
    beltatorActivity.loadFromArray(this.title, this.files, this.key, this.first, this.second, this.third);
    return Unit.INSTANCE;
  }
}
