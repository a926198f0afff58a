/*
 * Immutable value holding a screen's path, title and kind, with equality, hashing and text built
 * from all three.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenInfo {
    public final String path;
    public final String title;
    public final int kind;

    /**
     * Only path is checked for null here.
     */
    public ScreenInfo(String path, String title, int kind) {
        Intrinsics.checkNotNullParameter(path, "path");
        this.path = path;
        this.title = title;
        this.kind = kind;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScreenInfo)) {
            return false;
        }
        ScreenInfo screenInfo = (ScreenInfo) obj;
        String otherPath = screenInfo.path;
        if (!Intrinsics.areEqual(this.path, otherPath)) {
            return false;
        }
        if (!title.equals(screenInfo.title)) {
            return false;
        }
        return kind == screenInfo.kind;
    }

    @Override
    public final int hashCode() {
        // Mixes the same three fields that equals compares, so equal instances hash alike.
        return (path.hashCode() * 31 + title.hashCode()) * 31 + kind;
    }

    @Override
    public final String toString() {
        return "Screen(path=" + path + ", title=" + title + ", kind=" + kind + ")";
    }
}
