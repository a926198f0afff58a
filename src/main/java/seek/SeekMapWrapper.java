/*
 * Forwards every SeekMap call to the wrapped map; isSeekable is final, while subclasses may
 * override getSeekPoints and getDurationUs to change seek points or duration.
 */
package seek;

import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekMap.SeekPoints;

public abstract class SeekMapWrapper implements SeekMap {
    public final SeekMap wrapped;

    public SeekMapWrapper(SeekMap wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public final boolean isSeekable() {
        return this.wrapped.isSeekable();
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        return this.wrapped.getSeekPoints(timeUs);
    }

    @Override
    public long getDurationUs() {
        return this.wrapped.getDurationUs();
    }
}
