package range;

public interface ComparableRange<T extends Comparable<? super T>> extends Range<T> {
    abstract public boolean lessThanOrEqual(Comparable<?> a, Comparable<?> b);

    abstract public boolean contains(final Comparable<?> value);

    @Override
    abstract public boolean isEmpty();
}
