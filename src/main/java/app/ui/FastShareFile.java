/*
 * Immutable record of one shared file with value semantics: equals, hashCode and toString cover
 * the same five fields, so two instances built from equal strings behave as the same key in maps
 * and sets.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class FastShareFile {
    public final String fileId;
    public final String fileName;
    public final String fileSize;
    public final String resolution;
    public final String downloadUrl;

    /**
     * Only id, name and downloadUrl are null-checked. Size and resolution may be empty strings, as
     * PlayClickListener passes.
     */
    public FastShareFile(String id, String name, String size, String resolution, String downloadUrl) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(downloadUrl, "downloadUrl");
        this.fileId = id;
        this.fileName = name;
        this.fileSize = size;
        this.resolution = resolution;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Compares field by field with the null-tolerant areEqual and stops at the first difference.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FastShareFile)) {
            return false;
        }
        FastShareFile file = (FastShareFile) other;
        if (!Intrinsics.areEqual(this.fileId, file.fileId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileName, file.fileName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileSize, file.fileSize)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.resolution, file.resolution)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.downloadUrl, file.downloadUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the field hashes as ((((id*31 + name)*31 + size)*31 + resolution)*31) + url,
        // wrapping on int overflow; if every field hash were 1 the result would be 954305.
        return this.downloadUrl.hashCode() + (((this.fileId.hashCode() * 31 + this.fileName.hashCode()) * 31 + this.fileSize.hashCode()) * 31 + this.resolution.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        // Produces File(id=…, name=…, size=…, resolution=…, downloadUrl=…), with a null field
        // printed as "null".
        return new StringBuilder("File(id=").append(this.fileId).append(", name=").append(this.fileName)
                .append(", size=").append(this.fileSize).append(", resolution=").append(this.resolution)
                .append(", downloadUrl=").append(this.downloadUrl).append(")").toString();
    }
}
