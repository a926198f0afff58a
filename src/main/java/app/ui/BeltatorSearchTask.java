/*
 * Captures one title's load inputs. reload() passes them unchanged to
 * BeltatorActivity.loadFromArray and returns Unit.INSTANCE, the Kotlin no-value result.
 */
package app.ui;

import eu.belvavo.app.BeltatorActivity;

import kotlin.Unit;

import org.json.JSONArray;

/**
 * Bundles the arguments for loadFromArray so the same load can be repeated later. Each reload
 * repeats.
 */
public final class BeltatorSearchTask {
  public final BeltatorActivity activity;
  public final String title;
  public final JSONArray files;
  public final String imdbId;
  public final int season;
  public final int episode;
  public final int year;

  /**
   * The int parameters come first here, in a different order from the fields.
   */
  public BeltatorSearchTask(int season, int episode, int year, BeltatorActivity activity, String title, String imdbId, JSONArray files) {
    this.activity = activity;
    this.title = title;
    this.files = files;
    this.imdbId = imdbId;
    this.season = season;
    this.episode = episode;
    this.year = year;
  }

  /**
   * Nothing is cached. Each call runs loadFromArray again with the stored values.
   */
  public final Object reload() {
    BeltatorActivity beltatorActivity = this.activity;
    beltatorActivity.loadFromArray(this.title, this.files, this.imdbId, this.season, this.episode, this.year);
    return Unit.INSTANCE;
  }
}
