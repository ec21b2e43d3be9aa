/*
 * A start/end pair of longs, read from and written to XML through the Simple framework's required
 * "start" and "end" attributes.
 */
package talvator.datasync;

import atak.core.aqp;

import org.simpleframework.xml.Attribute;

public class TimeRange {

    @Attribute(name = "start", required=true)
    private long start;

    @Attribute(name = "end", required=true)
    private long end;

    @SuppressWarnings("unused")
    public TimeRange() {
        this(-1L, -1L);
    }

    /**
     * A negative argument leaves its field at the default zero. So new TimeRange(-1, 5) holds [0,
     * 5], and the no-arg constructor gives [0, 0] until the XML attributes are read in.
     */
    public TimeRange(long start, long end) {
        if (start >= 0L) {
            this.start = start;
        }

        if (end >= 0L) {
            this.end = end;
        }
    }

    /**
     * Copies the values, not the reference. A null argument throws NullPointerException.
     */
    public TimeRange(TimeRange timeRange) {
        this(timeRange.getStart(), timeRange.getEnd());
    }

    public boolean sameAs(TimeRange o) {
        if (this.start != o.start)
            return false;
        return this.end == o.end;
    }

    public long getEnd() {
        return this.end;
    }

    public long getStart() {
        return this.start;
    }

    public boolean isValid() {
        return this.start >= 0L && this.end >= 0L;
    }

    /**
     * Two ranges are equal when both ends match. Any other type falls back to Object identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TimeRange) {
            return sameAs((TimeRange) obj);
        }

        return super.equals(obj);
    }

    @aqp
    @Override
    public String toString() {
        // For example, start 5 and end 10 give "[5, 10]".
        return "[" + this.start + ", " + this.end + "]";
    }
}
