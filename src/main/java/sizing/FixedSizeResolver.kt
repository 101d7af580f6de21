/*
 * Always yields the stored Size; equality and hash follow that size.
 */
package sizing

class FixedSizeResolver(private val size: Size) : SizeResolver {

    override suspend fun size() = size

    override fun equals(other: Any?): Boolean {
        return this === other || (other is FixedSizeResolver && size == other.size)
    }

    override fun hashCode(): Int = size.hashCode()
}
