/*
 * IntRangeIterator yields ints from a start value toward an end value, moving by step. The range
 * runs upward when step is positive and downward otherwise. hasRemaining turns false once the
 * value equal to end has been returned.
 */
package range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    public final int step;
    public final int end;
    public boolean hasRemaining;
    public int nextValue;

    public IntRangeIterator(int startVal, int endVal, int stepVal) {
        this.step = stepVal;
        this.end = endVal;
        // With step 3, start 1 and end 7, the iterator returns 1, 4, 7. Start 5 with end 1 and a
        // positive step gives an empty range.
        this.hasRemaining = stepVal > 0 ? startVal <= endVal : startVal >= endVal;
        // An empty range stores end as the next value, so the first nextInt takes the equals-end
        // branch and throws.
        this.nextValue = this.hasRemaining ? startVal : end;
    }

    public boolean hasNext() {
        return hasRemaining;
    }

    public int nextInt() {
        int value = nextValue;
        // Returning end clears hasRemaining, and a later call then throws NoSuchElementException.
        if (value == end) {
            if (!hasRemaining) {
                throw new NoSuchElementException();
            }
            hasRemaining = false;
        } else {
            nextValue += step;
        }
        return value;
    }
}
