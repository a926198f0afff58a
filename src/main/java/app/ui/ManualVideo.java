/*
 * Immutable value holding a manual entry's id, title and page URL, with equality, hashing and text
 * form over all three fields. The constructor rejects null for each field with Kotlin's null-check
 * exception.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

// One manual entry: its id, title and page URL.
public final class ManualVideo {
    public final String id; public final String title; public final String pageUrl;

    public ManualVideo(String id, String title, String pageUrl) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(pageUrl, "pageUrl");
        this.id = id;
        this.title = title;
        this.pageUrl = pageUrl;
    }

    public boolean equals(Object other) {
        if (this == other) return true; if (!(other instanceof ManualVideo)) return false;
        ManualVideo video = (ManualVideo) other;
        if (!Intrinsics.areEqual(this.id, video.id)) return false;
        if (!Intrinsics.areEqual(this.title, video.title)) return false; return Intrinsics.areEqual(this.pageUrl, video.pageUrl);
    }

    /**
     * Equals ((id*31)+title)*31+pageUrl over the String hashes, so equal objects hash equally.
     */
    public int hashCode() { return this.pageUrl.hashCode() + (this.id.hashCode() * 31 + this.title.hashCode()) * 31; }

    public String toString() {
        // The label in the text form is SktManualVideo, not the class name.
        return new StringBuilder("SktManualVideo(id=").append(this.id).append(", title=").append(this.title).append(", pageUrl=").append(this.pageUrl).append(")").toString();
    }
}
