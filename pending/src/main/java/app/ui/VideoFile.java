package app.ui;

import app.util.HashHelper;

/**
 * Value type for one file entry. All five fields take part in equals, and hashCode must use the
 * same five.
 */
public final class VideoFile {
    public final String fileId;
    public final String fileName;
    public final String fileSize;
    public final String resolution;
    public final String downloadUrl;

    /**
     * Only id, name and downloadUrl are passed to e. Size and resolution may be empty strings, as
     * PlayClickListener passes.
     */
    public VideoFile(String id, String name, String size, String resolution, String downloadUrl) {
        G1.g_2.e(id, "id");
        G1.g_2.e(name, "name");
        G1.g_2.e(downloadUrl, "downloadUrl");
        this.fileId = id;
        this.fileName = name;
        this.fileSize = size;
        this.resolution = resolution;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoFile)) {
            return false;
        }
        VideoFile videoFile = (VideoFile) obj;
        if (!G1.g_2.a(this.fileId, videoFile.fileId)) {
            return false;
        }
        if (!G1.g_2.a(this.fileName, videoFile.fileName)) {
            return false;
        }
        if (!G1.g_2.a(this.fileSize, videoFile.fileSize)) {
            return false;
        }
        if (!G1.g_2.a(this.resolution, videoFile.resolution)) {
            return false;
        }
        if (!G1.g_2.a(this.downloadUrl, videoFile.downloadUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // fileId and downloadUrl are dereferenced directly, so both must be non-null. Any field
        // added to equals must be added here too.
        return this.downloadUrl.hashCode() + HashHelper.combine(HashHelper.combine(HashHelper.combine(this.fileId.hashCode() * 31, 31, this.fileName), 31, this.fileSize), 31, this.resolution);
    }

    @Override
    public final String toString() {
        return HashHelper.appendLast(new StringBuilder("File(id=").append(this.fileId).append(", name=").append(this.fileName)
                .append(", size=").append(this.fileSize).append(", resolution=").append(this.resolution)
                .append(", downloadUrl="), this.downloadUrl, ")");
    }
}
