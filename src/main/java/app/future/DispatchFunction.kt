/*
 * Packs many small one-argument callbacks into a single Function1. kind picks the behaviour,
 * payload carries the captured object, and the invoke argument supplies the per-call input. The
 * cases complete futures, fill serial descriptor builders, help build JSON, test predicates and
 * membership, render strings that guard against self-reference, and cancel channels. A payload or
 * argument whose class does not fit its kind throws ClassCastException at the cast.
 */
package app.future

import app.compat.Preconditions
import app.json.JsonObjectBuilder
import java.util.concurrent.CompletableFuture
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref
import kotlin.sequences.Sequence
import kotlin.text.MatchGroupCollection
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed
import kotlinx.serialization.ContextualSerializer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.internal.TripleSerializer
import kotlinx.serialization.json.JsonElement

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal class DispatchFunction(val kind: Int, val payload: Any?) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // Completes the future normally when the argument is null and exceptionally with it
            // otherwise; Unit is the callback's result.
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val future = payload as CompletableFuture<Unit>
                val error = p1 as Throwable?
                if (error == null) future.complete(Unit) else future.completeExceptionally(error)
                Unit
            }

            // Copies the annotations of the fallback serializer's descriptor, or sets an empty
            // list when there is no fallback.
            1 -> {
                val serializer = payload as ContextualSerializer<*>
                val builder = p1 as ClassSerialDescriptorBuilder
                builder.annotations = serializer.fallbackSerializer?.descriptor?.annotations ?: emptyList()
                Unit
            }

            2 -> {
                val serializer = payload as PolymorphicSerializer<*>
                val builder = p1 as ClassSerialDescriptorBuilder
                builder.element("type", String.serializer().descriptor)
                // The value element's serial name embeds the base class simple name; for example,
                // base class Shape gives kotlinx.serialization.Polymorphic<Shape>.
                builder.element(
                    "value",
                    buildSerialDescriptor(
                        "kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">",
                        SerialKind.CONTEXTUAL
                    )
                )
                builder.annotations = serializer._annotations
                Unit
            }

            3 -> {
                val serializer = payload as ObjectSerializer<*>
                val builder = p1 as ClassSerialDescriptorBuilder
                builder.annotations = serializer._annotations
                Unit
            }

            // Renders an element index as its name plus its serial name; for example, element id
            // of type kotlin.Int gives "id: kotlin.Int".
            4 -> {
                val descriptor = payload as SerialDescriptor
                val index = p1 as Int
                descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }

            // Declares the three elements in the fixed order first, second, third, each taking its
            // descriptor from the matching component serializer.
            5 -> {
                val serializer = payload as TripleSerializer<*, *, *>
                val builder = p1 as ClassSerialDescriptorBuilder
                builder.element("first", serializer.aSerializer.descriptor)
                builder.element("second", serializer.bSerializer.descriptor)
                builder.element("third", serializer.cSerializer.descriptor)
                Unit
            }

            // Stores the argument under the builder's last key, so at least one key must already
            // be present.
            6 -> {
                val builder = payload as JsonObjectBuilder
                builder.put(builder.keys.last(), p1 as JsonElement)
                Unit
            }

            // Writes the argument into a shared reference cell, so code holding the same Ref sees
            // the new element.
            7 -> {
                @Suppress("UNCHECKED_CAST")
                (payload as Ref.ObjectRef<JsonElement>).element = p1 as JsonElement
                Unit
            }

            // Ignores the argument and returns whatever the wrapped function returns.
            8 -> {
                @Suppress("UNCHECKED_CAST")
                (payload as Function0<Any?>).invoke()
            }

            // Class.isInstance yields false for a null argument.
            9 -> {
                (payload as Class<*>).isInstance(p1)
            }

            // Non-null elements pass through unchanged; on null, the sequence and message go to
            // Preconditions, and null is returned if that call returns.
            10 -> {
                if (p1 == null) {
                    Preconditions.failWithMessage(payload as Sequence<*>, "null element found in ")
                    return null
                }
                p1
            }

            // Spreads an IndexedValue into its index and value for a two-argument predicate.
            11 -> {
                @Suppress("UNCHECKED_CAST")
                (payload as Function2<Any?, Any?, Boolean>).invoke((p1 as IndexedValue<*>).index, p1.value)
            }

            // Kinds 12 to 14 test whether the argument is in the payload array, collection or
            // list.
            12 -> {
                (payload as Array<*>).contains(p1)
            }

            13 -> {
                (payload as Collection<*>).contains(p1)
            }

            14 -> {
                (payload as List<*>).contains(p1)
            }

            // Ignores the argument and returns the payload typed as a serializer.
            15 -> {
                payload as KSerializer<*>
            }

            // Looks up a match group by index; the result is null for a group that took no part in
            // the match.
            16 -> {
                (payload as MatchGroupCollection).get(p1 as Int)
            }

            // Prints a placeholder instead of recursing when a collection contains itself; a null
            // element prints as "null".
            17 -> {
                if (p1 === payload) "(this Collection)" else p1.toString()
            }

            // Formats an entry as key=value and replaces a self-reference in either position; for
            // example, key a with the map itself as value gives "a=(this Map)".
            18 -> {
                (p1 as Map.Entry<*, *>).let { entry ->
                    StringBuilder().append(if (entry.key === payload) "(this Map)" else entry.key).append('=')
                        .append(if (entry.value === payload) "(this Map)" else entry.value)
                        .toString()
                }
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val channels = payload as Array<ReceiveChannel<*>>
                val cause = p1 as Throwable?
                var exception: Throwable? = null
                // Every kind not listed above lands here. Every channel is cancelled even if an
                // earlier one throws; the first failure is rethrown after the loop, with later
                // ones attached as suppressed.
                for (ch in channels) {
                    try {
                        ch.cancelConsumed(cause)
                    } catch (e: Throwable) {
                        if (exception == null) exception = e else exception.addSuppressed(e)
                    }
                }
                if (exception != null) throw exception
                Unit
            }
        }
    }

}
