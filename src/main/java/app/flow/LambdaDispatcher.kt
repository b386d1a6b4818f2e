/*
 * Acts as a one-argument function whose branch is fixed by kind at construction. Each call casts
 * the argument to the type that branch expects and returns its result, so a mismatched non-null
 * argument throws ClassCastException. Kinds without a branch, such as 20 to 24, expect a Char and
 * report whether it equals '-'.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.flow

import androidx.savedstate.serialization.serializers.SparseArraySerializer
import com.ixvilin.teller.sdk.hardware.print.dsl.Line
import com.ixvilin.teller.sdk.hardware.print.dsl.Lines
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KClass
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.isInterface
import kotlinx.serialization.json.JsonArraySerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonLiteralSerializer
import kotlinx.serialization.json.JsonNullSerializer
import kotlinx.serialization.json.JsonObjectSerializer
import kotlinx.serialization.json.JsonPrimitiveSerializer
import kotlinx.serialization.json.defer
import kotlinx.serialization.json.internal.printQuoted
import kotlinx.serialization.serializerOrNull

@Suppress("UNCHECKED_CAST")
class LambdaDispatcher(val kind: Int) : (Any?) -> Any? {

    // The captured value is not used by any of the branches.
    constructor(kind: Int, captured: Any?) : this(kind)

    override fun invoke(p: Any?): Any? = when (kind) {
        // Any Throwable yields true; the cast only checks the argument's type.
        0 -> (p as Throwable).let { true }
        1 -> {
            val projection = p as KTypeProjection
            val variance = projection.variance
            // A null variance is the star projection, rendered as "*".
            if (variance == null) {
                "*"
            } else {
                // Non-TypeReference types fall back to toString; an OUT projection reads "out "
                // plus that text.
                val typeString = (projection.type as? TypeReference)?.asString(true)
                    ?: projection.type.toString()
                when (variance) {
                    KVariance.INVARIANT -> typeString
                    KVariance.IN -> "in $typeString"
                    KVariance.OUT -> "out $typeString"
                }
            }
        }
        2 -> {
            val kClass = p as KClass<Any>
            // Prefers the class's own serializer; an interface lacking one gets a
            // PolymorphicSerializer, and any other class yields null.
            kClass.serializerOrNull() ?: if (kClass.isInterface()) PolymorphicSerializer(kClass) else null
        }
        // As kind 2, but a found serializer also accepts null.
        3 -> {
            val kClass = p as KClass<Any>
            (kClass.serializerOrNull() ?: if (kClass.isInterface()) PolymorphicSerializer(kClass) else null)?.nullable
        }
        // Declares a required epochSeconds and an optional nanosecondsOfSecond, both Long-typed.
        4 -> (p as ClassSerialDescriptorBuilder).let {
            val longDescriptor = LongSerializer.descriptor
            it.element("epochSeconds", longDescriptor)
            it.element("nanosecondsOfSecond", longDescriptor, isOptional = true)
        }
        5 -> (p as ClassSerialDescriptorBuilder).let { }
        6 -> (p as ClassSerialDescriptorBuilder).let { }
        7 -> (p as ClassSerialDescriptorBuilder).let {
            // defer fetches each JSON serializer's descriptor lazily, on first access.
            it.element("JsonPrimitive", defer { JsonPrimitiveSerializer.descriptor })
            it.element("JsonNull", defer { JsonNullSerializer.descriptor })
            it.element("JsonLiteral", defer { JsonLiteralSerializer.descriptor })
            it.element("JsonObject", defer { JsonObjectSerializer.descriptor })
            it.element("JsonArray", defer { JsonArraySerializer.descriptor })
        }
        8 -> (p as Map.Entry<String, JsonElement>).let {
            // For key a and value 1 this yields "a":1, the key quoted by printQuoted.
            buildString { printQuoted(it.key); append(':'); append(it.value) }
        }
        9 -> Line.Row.a(p as Line.Row.Item)
        10 -> Lines.c(p as Line.Text)
        11 -> Lines.a(p as Line.Image)
        12 -> Lines.d(p as Line.Image)
        13 -> Lines.b(p as Line.Image)
        // Kinds 14 and 15 differ only in the source type.
        14 -> (p as Sequence<*>).iterator()
        15 -> (p as Iterable<*>).iterator()
        16 -> p
        17 -> (p as IndexedValue<Any?>).value
        18 -> p == null
        // Only the list's first serializer is used; an empty list throws NoSuchElementException.
        19 -> SparseArraySerializer((p as List<*>).first() as KSerializer<Any?>)
        // Kind 25 needs an actual String, while kinds 26 to 28 convert any char sequence.
        25 -> p as String
        26 -> (p as kotlin.CharSequence).toString()
        27 -> (p as kotlin.CharSequence).toString()
        28 -> (p as kotlin.CharSequence).toString()
        else -> (p as kotlin.Char).equals('-', ignoreCase = true)
    }
}
