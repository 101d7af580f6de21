/*
 * Extends the Kotlin closed range with a comparison hook, a typed contains method and isEmpty.
 */
package range;

public interface ComparableRange<T extends Comparable<? super T>> extends kotlin.ranges.ClosedRange<T> {
    abstract public boolean lessThanOrEqual(Comparable<?> a, Comparable<?> b);

    abstract public boolean contains(final T value);

    @Override
    abstract public boolean isEmpty();
}
