/*
 * Value type for a screen: a non-null path, a title and an int kind. Equality and hashing use all
 * three fields. toString prints them under the label Screen.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class KinoScreen {
    public final String path;
    public final String title;
    public final int kind;

    public KinoScreen(String path, String title, int kind) {
        // Only path is checked here; title is stored as given.
        Intrinsics.checkNotNullParameter(path, "path");
        this.path = path;
        this.title = title;
        this.kind = kind;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof KinoScreen)) return false;
        KinoScreen screen = (KinoScreen) other;
        if (!Intrinsics.areEqual(this.path, screen.path)) return false;
        // Titles are compared with equals, so case and spacing matter.
        if (!this.title.equals(screen.title)) return false;
        return this.kind == screen.kind;
    }

    @Override
    public final int hashCode() {
        // Combines the three fields with the usual factor of 31, for example (pathHash * 31 +
        // titleHash) * 31 + kind. int overflow simply wraps.
        return (this.path.hashCode() * 31 + this.title.hashCode()) * 31 + this.kind;
    }

    @Override
    public final String toString() {
        return "Screen(path=" + this.path + ", title=" + this.title + ", kind=" + this.kind + ")";
    }
}
