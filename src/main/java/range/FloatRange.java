/*
 * FloatRange stores two primitive float bounds and implements the generic range methods by
 * converting Number arguments to float. The generic lessThanOrEqual and contains cast their
 * arguments to Number, so other types throw ClassCastException. Emptiness, equality and hashing
 * are all based on floatLessOrEqual.
 */
package range;

/**
 * A closed range of float values.
 */
public final class FloatRange implements ComparableRange {

    public boolean floatLessOrEqual(float a, float b) {
        return a <= b;
    }

    public final float start;
    public final float end;

    @Override
    public boolean lessThanOrEqual(Comparable a, Comparable b) {
        return floatLessOrEqual(((Number) a).floatValue(), ((Number) b).floatValue());
    }

    public FloatRange(float start, float endInclusive) {
        this.start = start;
        this.end = endInclusive;
    }

    /**
     * Checks if the specified [value] belongs to this range.
     */
    public boolean containsFloat(float value) {
        return start <= value && value <= end;
    }

    @Override
    public Float getEndInclusive() {
        return end;
    }

    @Override
    public boolean contains(final Comparable value) {
        return containsFloat(((Number) value).floatValue());
    }

    @Override
    public Float getStart() {
        return start;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof FloatRange) {
            // Every pair of empty ranges counts as equal whatever their bounds, so 2..1 equals
            // 5..0. Non-empty ranges need matching bounds.
            return isEmpty() && ((FloatRange) other).isEmpty() ||
                    start == ((FloatRange) other).start && end == ((FloatRange) other).end;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            // All empty ranges share the hash -1, which keeps hashCode consistent with equals.
            return -1;
        }
        int $result = Float.hashCode(start);
        $result = 31 * $result + Float.hashCode(end);
        return $result;
    }

    @Override
    public boolean isEmpty() {
        // A range is empty when start is greater than end. A NaN bound also makes it empty,
        // because every comparison with NaN is false.
        return !floatLessOrEqual(start, end);
    }


    public String toString() {
        return start + ".." + end;
    }

}
