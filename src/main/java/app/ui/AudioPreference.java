/*
 * Immutable value holding one saved audio track choice: an engine tag, a list index, the raw track
 * name and the name shown to the user. These are the same four keys the audio branch of
 * MultiActionClickListener writes as JSON. Equality, hash and text form all cover these four
 * fields.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class AudioPreference {
    public final String displayName;
    public final String engine;
    public final int index;
    public final String rawName;

    /**
     * A null engine, rawName or displayName fails with an exception before any field is set, while
     * index accepts any int.
     */
    public AudioPreference(int index, String engine, String rawName, String displayName) {
        Intrinsics.checkNotNullParameter(engine, "engine");
        Intrinsics.checkNotNullParameter(rawName, "rawName");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        this.engine = engine;
        this.index = index;
        this.rawName = rawName;
        this.displayName = displayName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AudioPreference)) return false;
        AudioPreference pref = (AudioPreference) other;
        if (!Intrinsics.areEqual(this.engine, pref.engine)) return false;
        if (this.index != pref.index) return false;
        if (!Intrinsics.areEqual(this.rawName, pref.rawName)) return false;
        if (!Intrinsics.areEqual(this.displayName, pref.displayName)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds engine, index and rawName with factor 31 and adds displayName unmultiplied, so
        // objects equal under equals always hash alike.
        return this.displayName.hashCode() + (
                (this.engine.hashCode() * 31 + this.index) * 31 + this.rawName.hashCode()) * 31;
    }

    @Override
    public String toString() {
        return "AudioPreference(engine=" + this.engine + ", index=" + this.index + ", rawName=" + this.rawName + ", displayName=" + this.displayName + ")";
    }
}
