/*
 * Extension helpers on PolymorphicSerializerBase find the concrete deserializer by serial name, or
 * the serializer by a value's runtime class. They pass any miss, with baseClass, to the
 * throwSubtypeNotFound helpers, so neither one returns null.
 */
package app.serialization

import app.serialization.core.PolymorphicSerializerBase
import app.serialization.core.throwSubtypeNotFound
import app.serialization.core.throwSubtypeNotFoundForEncoder
import app.serialization.encoding.Decoder
import app.serialization.encoding.Encoder

fun PolymorphicSerializerBase<*>.findPolymorphicSerializer(
    decoder: Decoder,
    serialName: String?,
): DeserializationStrategy<*> =
    findDeserializer(decoder, serialName)
        ?: throwSubtypeNotFound(serialName, baseClass)

fun PolymorphicSerializerBase<*>.findPolymorphicEncoder(
    encoder: Encoder,
    value: Any,
): SerializationStrategy<*> =
    findSerializer(encoder, value)
        ?: throwSubtypeNotFoundForEncoder(value::class, baseClass)
