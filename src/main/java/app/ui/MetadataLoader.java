/*
 * Function0 that, when invoked, sends the host activity to a library metadata screen for one
 * rating key. With children set it targets the key's children listing with screen type 2,
 * otherwise the item itself with type 3, and then returns Unit.INSTANCE.
 */
package app.ui;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Opens a library metadata path on the host. Kind 0 casts the host to KinoActivity and any other
 * kind to BeltatorPlayerActivity.
 */
public final class MetadataLoader implements Function0 {
    public final int kind;
    /**
     * Chooses between the children listing and the single item path.
     */
    public final boolean children;
    public final AppCompatActivity activity;
    /**
     * Inserted into the path unchanged, so ratingKey "42" gives /library/metadata/42 or
     * /library/metadata/42/children.
     */
    public final String ratingKey;
    public final String title;

    public MetadataLoader(boolean children, AppCompatActivity activity, String ratingKey, String title, int kind) {
        this.kind = kind;
        this.children = children;
        this.activity = activity;
        this.ratingKey = ratingKey;
        this.title = title;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        String title = this.title;
        String ratingKey = this.ratingKey;
        AppCompatActivity activity = this.activity;
        boolean children = this.children;
        switch (this.kind) {
            case 0:
                // Casting fails with ClassCastException if kind 0 is paired with another activity
                // type.
                KinoActivity kinoActivity = (KinoActivity) activity;
                if (children) {
                    String path = "/library/metadata/" + ratingKey + "/children";
                    // A null title throws here, before any screen is opened.
                    Intrinsics.checkNotNull(title);
                    KinoScreen request = new KinoScreen(path, title, 2);
                    kinoActivity.navigateTo(request);
                } else {
                    String path = "/library/metadata/" + ratingKey;
                    Intrinsics.checkNotNull(title);
                    KinoScreen request = new KinoScreen(path, title, 3);
                    kinoActivity.navigateTo(request);
                }
                return Unit.INSTANCE;
            default:
                BeltatorPlayerActivity beltatorPlayerActivity = (BeltatorPlayerActivity) activity;
                // The paths and types match kind 0, but the request is built as a ScreenInfo
                // and pushed rather than navigated to.
                if (children) {
                    String path = "/library/metadata/" + ratingKey + "/children";
                    Intrinsics.checkNotNull(title);
                    ScreenInfo request = new ScreenInfo(path, title, 2);
                    beltatorPlayerActivity.pushItem(request);
                } else {
                    String path = "/library/metadata/" + ratingKey;
                    Intrinsics.checkNotNull(title);
                    ScreenInfo request = new ScreenInfo(path, title, 3);
                    beltatorPlayerActivity.pushItem(request);
                }
                return Unit.INSTANCE;
        }
    }
}
