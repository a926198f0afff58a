package seek;

import text.StringHelper;

/**
 * Pair of seek points. Both are the same point when the time matched exactly or no later point
 * exists.
 */
public final class SeekPoints {
    public final SeekPoint first;
    public final SeekPoint second;

    public SeekPoints(SeekPoint first, SeekPoint second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SeekPoints.class != obj.getClass()) {
            return false;
        }
        SeekPoints seekPoints = (SeekPoints) obj;
        return this.first.equals(seekPoints.first) && this.second.equals(seekPoints.second);
    }

    @Override
    public final int hashCode() {
        // Order matters: swapping first and second changes the hash, consistent with equals
        // comparing by position.
        return this.second.hashCode() + (this.first.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("[");
        SeekPoint first = this.first;
        StringBuilder prefix = builder.append(first);
        SeekPoint second = this.second;
        // Prints a single point when both are equal, giving [a] instead of [a, a].
        return StringHelper.appendAndBuild(prefix, first.equals(second) ? "" : ", " + second, "]");
    }
}
