package app.reader

/** Integer flags of the reader DTOs. */
object ReaderFlags {
    /** 1 means free; 0, null or any other value does not. */
    fun isFreeFlag(flag: Int?): Boolean = flag == 1
}
