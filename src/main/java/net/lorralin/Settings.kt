package net.lorralin

/**
 * HTTP/2 Settings
 * 对应HTTP/2设置参数
 */
class Settings {
    companion object

    private var flags: Int = 0
    /**
     * Ten slots for ids 0..9. Bit i of flags marks slot i as set.
     */
    private val values: IntArray = IntArray(10)

    /**
     * Get setting value by ID
     */
    fun get(id: Int): Int {
        // The flag is not checked, so an unset id reads 0. An id outside 0..9 throws.
        return values[id]
    }

    /**
     * Get header table size
     */
    fun headerTableSize(): Int {
        return if (flags and (1 shl 1) != 0) values[1] else -1
    }

    /**
     * Get initial window size
     */
    fun initialWindowSize(): Int {
        // Falls back to 65535 while id 7 is unset.
        return if (flags and (1 shl 7) != 0) values[7] else 65535
    }

    /**
     * Get max concurrent streams
     */
    fun maxConcurrentStreams(): Int {
        return if (flags and (1 shl 4) != 0) values[4] else Integer.MAX_VALUE
    }

    /**
     * Get max frame size
     */
    fun getMaxFrameSize(defaultValue: Int): Int {
        return if (flags and (1 shl 5) != 0) values[5] else defaultValue
    }

    /**
     * Check if a setting is set
     */
    fun isSet(id: Int): Boolean {
        return (flags and (1 shl id)) != 0
    }

    /**
     * Merge another settings into this one
     */
    fun merge(other: Settings) {
        // Only values set in other are copied. Unset ids keep this instance's value.
        for (i in 0 until 10) {
            if (other.isSet(i)) {
                set(i, other.get(i))
            }
        }
    }

    /**
     * Set a setting value
     */
    fun set(id: Int, value: Int): Settings {
        // Ids outside 0..9 are silently ignored, and this is still returned so calls can be
        // chained.
        if (id in 0 until values.size) {
            flags = flags or (1 shl id)
            values[id] = value
        }
        return this
    }

    /**
     * Get the number of settings that are set
     */
    fun size(): Int {
        return Integer.bitCount(flags)
    }
}
