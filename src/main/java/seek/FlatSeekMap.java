/*
 * Implements a media3 SeekMap in modes chosen by kind: kind 0 looks up seek points in a FLAC seek
 * table, kind 1 is unseekable and returns one fixed SeekPoints pair, and any other kind combines
 * an array of seek maps. data holds the FlacStreamMetadata, SeekPoints or SeekMap array matching
 * the kind, and durationOrOffset is the stream start offset for kind 0 and the duration for the
 * others.
 */
package seek;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.FlacStreamMetadata.SeekTable;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekMap.SeekPoints;
import androidx.media3.extractor.SeekPoint;

public class FlatSeekMap implements SeekMap {
    /**
     * Every method casts data by kind, so kind and data must always match.
     */
    public int kind;
    public final Object data;
    public final long durationOrOffset;

    public FlatSeekMap(int kind, long durationOrOffset, Object data) {
        this.kind = kind;
        this.data = data;
        this.durationOrOffset = durationOrOffset;
    }

    @Override
    public final boolean isSeekable() {
        switch (kind) {
            case 0:
                return true;
            case 1:
                return false;
            default:
                return true;
        }
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        switch (kind) {
            case 0: {
                // Seek table lookup: convert the time to a sample number, then shift the offset by the stream start.
                FlacStreamMetadata metadata = (FlacStreamMetadata) this.data;
                Assertions.checkNotNull(metadata.seekTable);
                SeekTable seekTable = metadata.seekTable;
                long[] sampleNumbers = seekTable.pointSampleNumbers;
                // The time becomes a sample number, sampleRate * timeUs / 1000000 clamped to
                // 0..totalSamples-1, e.g. 2,000,000 us at 44100 Hz is sample 88200; the floor
                // search returns the last table point at or before it, or -1 when it precedes the
                // first point.
                int index = Util.binarySearchFloor(sampleNumbers,
                        Util.constrainValue(metadata.sampleRate * timeUs / 1000000L, 0L, metadata.totalSamples - 1L), true, false);
                long sampleNumber = index == -1 ? 0L : sampleNumbers[index];
                long[] offsets = seekTable.pointOffsets;
                long offset = index != -1 ? offsets[index] : 0L;
                int sampleRate = metadata.sampleRate;
                // Converts the table point back to microseconds; sample 88200 at 44100 Hz gives
                // 2,000,000 us.
                long seekTimeUs = sampleNumber * 1000000L / sampleRate;
                long startOffset = this.durationOrOffset;
                SeekPoint seekPoint = new SeekPoint(seekTimeUs, offset + startOffset);
                // An exact hit or the last table point returns that point twice; otherwise the
                // next table point is paired with it so the requested time lies between them.
                if (seekTimeUs != timeUs && index != sampleNumbers.length - 1) {
                    int next = index + 1;
                    SeekPoint nextPoint = new SeekPoint(sampleNumbers[next] * 1000000L / sampleRate, startOffset + offsets[next]);
                    return new SeekPoints(seekPoint, nextPoint);
                }
                return new SeekPoints(seekPoint, seekPoint);
            }
            case 1:
                return (SeekPoints) this.data;
            default: {
                // Picks the track whose first seek point has the lowest position.
                SeekMap[] seekers = (SeekMap[]) this.data;
                // The array must hold at least one map, which seeds the result.
                SeekPoints result = seekers[0].getSeekPoints(timeUs);
                int trackIndex = 1;
                while (true) {
                    if (trackIndex >= seekers.length) {
                        return result;
                    }
                    SeekPoints candidate = seekers[trackIndex].getSeekPoints(timeUs);
                    // Only the first point's position is compared, and on a tie the earlier map in
                    // the array is kept.
                    if (candidate.first.position < result.first.position) {
                        result = candidate;
                    }
                    trackIndex++;
                }
            }
        }
    }

    @Override
    public final long getDurationUs() {
        switch (kind) {
            case 0:
                return ((FlacStreamMetadata) this.data).getDurationUs();
            case 1:
                return this.durationOrOffset;
            default:
                return this.durationOrOffset;
        }
    }

    /**
     * Builds an unseekable kind 1 map whose single seek point is the stream start.
     */
    public FlatSeekMap(long durationUs) {
        this(durationUs, 0L);
    }

    public FlatSeekMap(long durationUs, long startPosition) {
        this.kind = 1;
        this.durationOrOffset = durationUs;
        // A nonzero start gives a point at time 0 and that byte position, e.g. 4096 gives (0 us,
        // 4096).
        SeekPoint seekPoint = startPosition == 0L ? SeekPoint.START : new SeekPoint(0L, startPosition);
        this.data = new SeekPoints(seekPoint, seekPoint);
    }
}
