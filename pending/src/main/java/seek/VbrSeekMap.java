package seek;

import collection.LongList;
import util.Checks;
import util.Utils;

/**
 * Seek map over parallel position and time lists that always grow together, so an index is valid
 * in both.
 */
public final class VbrSeekMap implements SeekMap {
    public final LongList positions;
    public final LongList timesUs;
    public long durationUs;

    /**
     * The arrays must have equal length. A table starting after time zero gets an extra (0, 0)
     * point first.
     */
    public VbrSeekMap(long durationUs, long[] positions, long[] timesUs) {
        Checks.checkArgument(positions.length == timesUs.length);
        int length = timesUs.length;
        // A point at time zero is added when the table does not start there.
        if (length > 0 && timesUs[0] > 0) {
            int i = length + 1;
            this.positions = new LongList(i, 3);
            this.timesUs = new LongList(i, 3);
            this.positions.add(0L);
            this.timesUs.add(0L);
        } else {
            this.positions = new LongList(length, 3);
            this.timesUs = new LongList(length, 3);
        }
        this.positions.addAll(positions);
        this.timesUs.addAll(timesUs);
        this.durationUs = durationUs;
    }

    @Override
    public final boolean isSeekable() {
        // Becomes seekable only once at least one point exists.
        return this.timesUs.size > 0;
    }

    public final void add(long timeUs, long position) {
        LongList timesUs = this.timesUs;
        int size = timesUs.size;
        LongList positions = this.positions;
        // Mirrors the constructor: a first point after time zero is preceded by a (0, 0) point.
        if (size == 0 && timeUs > 0) {
            positions.add(0L);
            timesUs.add(0L);
        }
        positions.add(position);
        timesUs.add(timeUs);
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        LongList timesUs = this.timesUs;
        // With no points, every time maps to the stream start.
        if (timesUs.size == 0) {
            SeekPoint seekPoint = SeekPoint.START;
            return new SeekPoints(seekPoint, seekPoint);
        }
        int index = Utils.floorIndex(timesUs, timeUs);
        long foundTimeUs = timesUs.get(index);
        LongList positions = this.positions;
        SeekPoint seekPoint2 = new SeekPoint(foundTimeUs, positions.get(index));
        // An inexact match that is not the last entry also returns the following entry as the
        // second point.
        if (foundTimeUs != timeUs && index != timesUs.size - 1) {
            int i = index + 1;
            return new SeekPoints(seekPoint2, new SeekPoint(timesUs.get(i), positions.get(i)));
        }
        return new SeekPoints(seekPoint2, seekPoint2);
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }
}
