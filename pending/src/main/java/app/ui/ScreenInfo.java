package app.ui;

import app.util.HashHelper;

/**
 * Value object. equals and hashCode both use path, title and kind.
 */
public final class ScreenInfo {
    public final String path;
    public final String title;
    public final int kind;

    /**
     * Only path is checked here, yet equals and hashCode dereference title, so title must be
     * non-null as well.
     */
    public ScreenInfo(String path, String title, int kind) {
        G1.g_2.e(path, "path");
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
        if (!G1.g_2.a(this.path, otherPath)) {
            return false;
        }
        if (!title.equals(screenInfo.title)) {
            return false;
        }
        return kind == screenInfo.kind;
    }

    @Override
    public final int hashCode() {
        // Built from the same three fields that equals compares, so equal screens hash equally.
        return HashHelper.combine(path.hashCode() * 31, 31, title) + kind;
    }

    @Override
    public final String toString() {
        return "Screen(path=" + path + ", title=" + title + ", kind=" + kind + ")";
    }
}
