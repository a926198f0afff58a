/*
 * Bundles many small no-argument actions for one player activity into a single Function0, and the
 * kind code given at construction picks the action. Kinds 0–2, 13 and 14 return resolved library
 * colours. Kinds 12, 16 and the default return SharedPreferences files opened in private mode (0),
 * and kind 15 returns a new DeviceSession. The other kinds drive the activity (finish, reopen,
 * server settings, back, play/pause, track pickers) and return Unit. The return type is Object, so
 * a caller that expects a given type must pair it with the matching kind.
 */
package app.ui;

import eu.belvavo.app.BeltatorPlayerActivity;

import app.beltator.BeltatorUtils;
import eu.belvavo.app.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The kind never changes after construction, so an instance performs the same single branch on
 * every invoke.
 */
public final class ActivityProvider implements Function0 {
    public final int kind;
    public final BeltatorPlayerActivity activity;

    public ActivityProvider(BeltatorPlayerActivity beltatorPlayerActivity, int kind) {
        this.kind = kind;
        this.activity = beltatorPlayerActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        BeltatorPlayerActivity beltatorPlayerActivity = this.activity;
        // Any kind above 16 falls to the default branch and returns the "beltator_audio_v1"
        // preferences, so an unknown kind never throws here.
        switch (this.kind) {
            case 0: {
                return BeltatorUtils.getColorCompat(beltatorPlayerActivity, R.color.library_background);
            }
            case 1: {
                return BeltatorUtils.getColorCompat(beltatorPlayerActivity, R.color.library_header);
            }
            case 2: {
                return BeltatorUtils.getColorCompat(beltatorPlayerActivity, R.color.library_accent);
            }
            case 3: {
                // Kinds 3 and 11 both finish the activity, and kinds 6 and 10 both go through
                // onBackPressed, so either code of a pair has the same effect.
                beltatorPlayerActivity.finish();
                return Unit.INSTANCE;
            }
            case 4: {
                // With a current screen held, that screen is reopened; when it is null, the
                // library opens instead.
                ScreenInfo childrenRequest = beltatorPlayerActivity.currentItem;
                if (childrenRequest != null) {
                    beltatorPlayerActivity.openItem(childrenRequest);
                } else {
                    beltatorPlayerActivity.openLibrary();
                }
                return Unit.INSTANCE;
            }
            case 5: {
                beltatorPlayerActivity.showServerSettings();
                return Unit.INSTANCE;
            }
            case 6: {
                beltatorPlayerActivity.onBackPressed();
                return Unit.INSTANCE;
            }
            case 7: {
                beltatorPlayerActivity.togglePlayPause();
                return Unit.INSTANCE;
            }
            case 8: {
                beltatorPlayerActivity.showAudioTracks();
                return Unit.INSTANCE;
            }
            case 9: {
                beltatorPlayerActivity.showSubtitleTracks();
                return Unit.INSTANCE;
            }
            case 10: {
                beltatorPlayerActivity.onBackPressed();
                return Unit.INSTANCE;
            }
            case 11: {
                beltatorPlayerActivity.finish();
                return Unit.INSTANCE;
            }
            case 12: {
                return beltatorPlayerActivity.getSharedPreferences("kino_test86", 0);
            }
            case 13: {
                return BeltatorUtils.getColorCompat(beltatorPlayerActivity, R.color.library_text);
            }
            case 14: {
                return BeltatorUtils.getColorCompat(beltatorPlayerActivity, R.color.library_status_text);
            }
            case 15: {
                // Each invoke of kind 15 constructs a new DeviceSession, so repeated calls on one
                // provider return distinct objects.
                return new DeviceSession(beltatorPlayerActivity, "BELTATOR");
            }
            case 16: {
                return beltatorPlayerActivity.getSharedPreferences("beltator_resume_v1", 0);
            }
            default: {
                return beltatorPlayerActivity.getSharedPreferences("beltator_audio_v1", 0);
            }
        }
    }
}
