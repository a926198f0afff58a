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
    public final boolean children;
    public final AppCompatActivity activity;
    public final String ratingKey;
    public final String title;

    public MetadataLoader(boolean children, AppCompatActivity activityHost, String ratingKey, String title, int kind) {
        this.kind = kind;
        this.children = children;
        this.activity = activityHost;
        this.ratingKey = ratingKey;
        this.title = title;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // ratingKey is inserted into the path as is, so it must already be a valid path segment.
        String str = this.title;
        String str2 = this.ratingKey;
        AppCompatActivity activityHost = this.activity;
        boolean children = this.children;
        switch (this.kind) {
            case 0:
                KinoActivity kinoActivity = (KinoActivity) activityHost;
                // With children set, the path gets "/children" and the request type is 2;
                // otherwise the type is 3. For ratingKey "42" the paths are
                // "/library/metadata/42/children" and "/library/metadata/42".
                if (children) {
                    String sb = "/library/metadata/" + str2 + "/children";
                    Intrinsics.checkNotNull(str);
                    KinoScreen metadataRequest = new KinoScreen(sb, str, 2);
                    int i = KinoActivity.ZERO;
                    kinoActivity.navigateTo(metadataRequest);
                } else {
                    String sb2 = "/library/metadata/" + str2;
                    Intrinsics.checkNotNull(str);
                    KinoScreen metadataRequest2 = new KinoScreen(sb2, str, 3);
                    int i2 = KinoActivity.ZERO;
                    kinoActivity.navigateTo(metadataRequest2);
                }
                return Unit.INSTANCE;
            default:
                BeltatorPlayerActivity beltatorPlayerActivity = (BeltatorPlayerActivity) activityHost;
                // The paths and types match kind 0, but the request is built as a ChildrenRequest
                // and pushed rather than navigated to.
                if (children) {
                    String sb3 = "/library/metadata/" + str2 + "/children";
                    Intrinsics.checkNotNull(str);
                    ScreenInfo childrenRequest = new ScreenInfo(sb3, str, 2);
                    int i3 = BeltatorPlayerActivity.NONE;
                    beltatorPlayerActivity.pushItem(childrenRequest);
                } else {
                    String sb4 = "/library/metadata/" + str2;
                    Intrinsics.checkNotNull(str);
                    ScreenInfo childrenRequest2 = new ScreenInfo(sb4, str, 3);
                    int i4 = BeltatorPlayerActivity.NONE;
                    beltatorPlayerActivity.pushItem(childrenRequest2);
                }
                return Unit.INSTANCE;
        }
    }
}
