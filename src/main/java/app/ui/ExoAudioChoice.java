/*
 * Immutable value for one audio track inside a media3 Tracks.Group. It holds the track's index in
 * the group, its display title and whether it is currently selected, and compares field by field.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import androidx.media3.common.Tracks;

public final class ExoAudioChoice {
    public final Tracks.Group group;
    public final int trackIndex;
    public final String title;
    public final boolean selected;

    public ExoAudioChoice(Tracks.Group group, int trackIndex, String title, boolean selected) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.group = group;
        this.trackIndex = trackIndex;
        this.title = title;
        this.selected = selected;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExoAudioChoice)) {
            return false;
        }
        ExoAudioChoice other = (ExoAudioChoice) obj;
        // areEqual lets equals compare the group and title without calling a method on either.
        return Intrinsics.areEqual(this.group, other.group) && this.trackIndex == other.trackIndex && Intrinsics.areEqual(this.title, other.title) && this.selected == other.selected;
    }

    public final int hashCode() {
        // Combines the fields with multiplier 31. 1231 and 1237 are the values Boolean.hashCode
        // gives for true and false.
        return ((((this.group.hashCode() * 31) + this.trackIndex) * 31) + this.title.hashCode()) * 31 + (this.selected ? 1231 : 1237);
    }

    public final String toString() {
        return "ExoAudioChoice(group=" + this.group + ", trackIndex=" + this.trackIndex + ", title=" + this.title + ", selected=" + this.selected + ")";
    }
}
