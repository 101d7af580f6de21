package tuples

object PairFactory {

    /** Builds the pair `first to second`, as Java callers cannot use the `to` infix. */
    @JvmStatic
    fun <A, B> pairOf(first: A, second: B): Pair<A, B> = first to second
}
