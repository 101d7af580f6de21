/*
 * Declares an interface that writes one element at a time: each method takes a descriptor and an
 * element index plus a primitive, string or serializable value, and endStructure takes only the
 * descriptor.
 */
package ib

import app.serialization.k

interface d_2 {
    fun encodeBooleanElement(descriptor: hb.f, index: Int, value: Boolean)
    fun encodeByteElement(descriptor: hb.f, index: Int, value: Byte)
    fun encodeCharElement(descriptor: hb.f, index: Int, value: Char)
    fun encodeDoubleElement(descriptor: hb.f, index: Int, value: Double)
    fun encodeFloatElement(descriptor: hb.f, index: Int, value: Float)
    /**
     * Unlike the other element methods, this takes no value and returns an f instead.
     */
    fun encodeInlineElement(descriptor: hb.f, index: Int): f
    fun encodeIntElement(descriptor: hb.f, index: Int, value: Int)
    fun encodeLongElement(descriptor: hb.f, index: Int, value: Long)

    /**
     * T ties the serializer to the value, so both must agree on the element's type.
     */
    fun <T> encodeSerializableElement(
        descriptor: hb.f,
        index: Int,
        serializer: k<T>,
        value: T
    )

    fun encodeShortElement(descriptor: hb.f, index: Int, value: Short)
    fun encodeStringElement(descriptor: hb.f, index: Int, value: String)
    fun endStructure(descriptor: hb.f)

    // Every element is encoded unless an implementation says otherwise.
    fun a(descriptor: hb.f, index: Int): Boolean {
        return true
    }
}
