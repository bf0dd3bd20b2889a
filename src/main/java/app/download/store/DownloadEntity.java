/*
 * Holds one download's state as an immutable value: identifiers, file name and URL, progress,
 * pause flag, byte counts and a speed string. The constructor rejects null strings, so equals,
 * hashCode and toString read every field without null checks, and copy$default builds changed
 * versions from a bit mask instead of mutating. Equality and hashing cover all nine fields, so
 * equal entities always get equal hashes.
 */
package app.download.store;

import kotlin.jvm.internal.Intrinsics;

/**
 * Row of the {@code downloads} table.
 */
public final class DownloadEntity {
    public final int downloadId;
    public final int notificationId;

    public final String fileName;
    public final String fileUrl;

    public final int progress;
    public final boolean isPaused;

    public final long downloadedBytes;
    public final long totalBytes;
    public final String downloadSpeed;

    public DownloadEntity(
            final int downloadId,
            final int notificationId,
            final String fileName,
            final String fileUrl,
            final int progress,
            final boolean isPaused,
            final long downloadedBytes,
            final long totalBytes,
            final String downloadSpeed
    ) {
        // Only the three String fields can be null from Java, and each is checked before any
        // assignment, so a failing check leaves no partly built object.
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(fileUrl, "fileUrl");
        Intrinsics.checkNotNullParameter(downloadSpeed, "downloadSpeed");
        this.downloadId = downloadId;
        this.notificationId = notificationId;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.progress = progress;
        this.isPaused = isPaused;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.downloadSpeed = downloadSpeed;
    }

    // Fields whose mask bit is clear take the argument; those without an argument fall back to zero or null.
    public static DownloadEntity copy$default(DownloadEntity downloadEntity, int downloadId, boolean isPaused, long totalBytes, String downloadSpeed, final int mask) {
        // Mask bits in order: 1 downloadId, 2 notificationId, 4 fileName, 8 fileUrl, 16 progress,
        // 32 isPaused, 64 downloadedBytes, 128 totalBytes, 256 downloadSpeed. A set bit keeps the
        // current value. For example, mask 222 (2+4+8+16+64+128) keeps everything except
        // downloadId, isPaused and downloadSpeed, which come from the arguments.
        int newDownloadId = (mask & 1) != 0 ? downloadEntity.downloadId : downloadId;
        int newNotificationId = (mask & 2) != 0 ? downloadEntity.notificationId : 0;
        // A clear bit 4 or 8 leaves a null here, which the checks below turn into an exception, so
        // callers need both bits set.
        String newFileName = (mask & 4) != 0 ? downloadEntity.fileName : null;
        String newFileUrl = (mask & 8) != 0 ? downloadEntity.fileUrl : null;
        int newProgress = (mask & 16) != 0 ? downloadEntity.progress : 0;
        boolean newIsPaused = (mask & 32) != 0 ? downloadEntity.isPaused : isPaused;
        long newDownloadedBytes = (mask & 64) != 0 ? downloadEntity.downloadedBytes : 0L;
        long newTotalBytes = (mask & 128) != 0 ? downloadEntity.totalBytes : totalBytes;
        String newDownloadSpeed = (mask & 256) != 0 ? downloadEntity.downloadSpeed : downloadSpeed;
        // These checks repeat the constructor's, so a null coming from the mask fails here first
        // with the same parameter name.
        Intrinsics.checkNotNullParameter(newFileName, "fileName");
        Intrinsics.checkNotNullParameter(newFileUrl, "fileUrl");
        Intrinsics.checkNotNullParameter(newDownloadSpeed, "downloadSpeed");
        return new DownloadEntity(newDownloadId, newNotificationId, newFileName, newFileUrl, newProgress, newIsPaused, newDownloadedBytes, newTotalBytes, newDownloadSpeed);
    }

    @Override
    public final boolean equals(Object other) {
        // The identity test short-circuits; the instanceof test also returns false for null.
        if (this == other) {
            return true;
        }
        if (!(other instanceof DownloadEntity)) {
            return false;
        }
        DownloadEntity otherEntity = (DownloadEntity) other;
        if (this.downloadId != otherEntity.downloadId) {
            return false;
        }
        if (this.notificationId != otherEntity.notificationId) {
            return false;
        }
        // Intrinsics.areEqual compares with equals and treats two nulls as equal, though the
        // constructor keeps these fields non-null.
        if (!Intrinsics.areEqual(this.fileName, otherEntity.fileName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileUrl, otherEntity.fileUrl)) {
            return false;
        }
        if (this.progress != otherEntity.progress) {
            return false;
        }
        if (this.isPaused != otherEntity.isPaused) {
            return false;
        }
        if (this.downloadedBytes != otherEntity.downloadedBytes) {
            return false;
        }
        if (this.totalBytes != otherEntity.totalBytes) {
            return false;
        }
        if (!Intrinsics.areEqual(this.downloadSpeed, otherEntity.downloadSpeed)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31; for downloadId 1 and
        // notificationId 2 this first step gives (1*31+2)*31 = 1023.
        int result = (this.downloadId * 31 + this.notificationId) * 31;
        // The boolean maps to 1231 or 1237, the same values Boolean.hashCode uses.
        result = ((((result + this.fileName.hashCode()) * 31 + this.fileUrl.hashCode()) * 31 + this.progress) * 31 + (this.isPaused ? 1231 : 1237)) * 31;
        // Each long is folded to an int by xoring its high and low halves, as Long.hashCode does:
        // totalBytes 4294967297 gives (2^32+1) ^ 1 = 2^32, which casts to 0. downloadSpeed is
        // added last with no further multiply.
        return this.downloadSpeed.hashCode() + ((result + (int) (this.downloadedBytes ^ (this.downloadedBytes >>> 32))) * 31 + (int) (this.totalBytes ^ (this.totalBytes >>> 32))) * 31;
    }

    @Override
    public final String toString() {
        // Lists all nine fields by name in declaration order, closing with a parenthesis.
        return "DownloadEntity(downloadId=" + this.downloadId + ", notificationId=" + this.notificationId + ", fileName=" + this.fileName + ", fileUrl=" + this.fileUrl + ", progress=" + this.progress + ", isPaused=" + this.isPaused + ", downloadedBytes=" + this.downloadedBytes + ", totalBytes=" + this.totalBytes + ", downloadSpeed=" + this.downloadSpeed + ')';
    }
}
