/*
 * Builds serializers for a KClass by first asking SignState for a compiled serializer and then,
 * for classes PluginSupport reports as generated serializable, wrapping the class in
 * RecommendItem. Four factory values wrap the plain, nullable, generic and nullable generic
 * builders. serializerOrNull and genericSerializerFor pick the plain or the nullable factory by
 * the wrapInNullable flag. Generic builds resolve a serializer for each type argument against an
 * empty module before SignState builds the class serializer.
 */
package app.serialization

import app.serialization.builtins.makeNullable
import app.serialization.core.GenericSerializerFactory
import app.serialization.core.PluginSupport
import app.serialization.core.SerializerFactories
import app.serialization.core.SerializerFactory
import app.serialization.modules.SerializersModule
import kotlin.reflect.KClass
import kotlin.reflect.KType

val serializer: SerializerFactory =
    SerializerFactories.single { createSerializer(it) }

val nullableSerializer: SerializerFactory =
    SerializerFactories.single { createNullableSerializer(it) }

val genericSerializer: GenericSerializerFactory =
    SerializerFactories.generic { clazz, typeArguments ->
        createGenericSerializer(clazz, typeArguments)
    }

val nullableGenericSerializer: GenericSerializerFactory =
    SerializerFactories.generic { clazz, typeArguments ->
        createNullableGenericSerializer(clazz, typeArguments)
    }

fun createSerializer(clazz: KClass<*>): KSerializer<*>? {
    SignState.findCompiledSerializer(clazz)?.let {
        return it
    }
    if (PluginSupport.isGeneratedSerializable(clazz)) {
        return RecommendItem(clazz)
    }
    return null
}

fun createNullableSerializer(clazz: KClass<*>): KSerializer<*>? {
    // Uses the same lookup order as createSerializer, and makeNullable is applied only when a
    // serializer was found, so a miss still returns null.
    val serializer = SignState.findCompiledSerializer(clazz)
        ?: if (PluginSupport.isGeneratedSerializable(clazz)) RecommendItem(clazz) else null
    return serializer?.makeNullable()
}

fun createGenericSerializer(
    clazz: KClass<*>,
    typeArguments: List<KType>,
): KSerializer<*>? {
    // The !! throws a NullPointerException if the lookup returns null, so a null result from this
    // function can only come from buildClassSerializer.
    val argumentSerializers = SignState.serializersForTypes(
        module = SerializersModule.empty(),
        types = typeArguments,
        failOnMissingTypeArgSerializer = true,
    )!!
    return SignState.buildClassSerializer(clazz, argumentSerializers) {
        typeArguments[0].classifier
    }
}

fun createNullableGenericSerializer(
    clazz: KClass<*>,
    typeArguments: List<KType>,
): KSerializer<*>? {
    val argumentSerializers = SignState.serializersForTypes(
        module = SerializersModule.empty(),
        types = typeArguments,
        failOnMissingTypeArgSerializer = true,
    )!!
    return SignState.buildClassSerializer(clazz, argumentSerializers, { typeArguments[0].classifier })?.makeNullable()
}

internal fun serializerOrNull(
    clazz: KClass<*>,
    wrapInNullable: Boolean,
): KSerializer<*>? {
    // For example, wrapInNullable = true sends the class through nullableSerializer, which gives
    // null when no serializer exists rather than a nullable wrapper.
    return if (!wrapInNullable) {
        serializer.create(clazz)
    } else {
        nullableSerializer.create(clazz)
    }
}

internal fun genericSerializerFor(
    clazz: KClass<*>,
    types: List<KType>,
    wrapInNullable: Boolean,
): Any? {
    return if (!wrapInNullable) {
        genericSerializer.create(clazz, types)
    } else {
        nullableGenericSerializer.create(clazz, types)
    }
}
