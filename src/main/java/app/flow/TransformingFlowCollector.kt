@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.NULL
import kotlin.jvm.internal.Ref

// Keeps a running accumulation: the first value passes through unchanged,
// every later value is combined with the previous result before being emitted.
public class TransformingFlowCollector(
    val ref: Ref.ObjectRef<Any?>,
    val transform: suspend (Any?, Any?) -> Any?,
    val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    /**
     * ref must start as NULL, or the first value is also combined. With addition, inputs 1, 2, 3
     * emit 1, 3, 6.
     */
    override suspend fun emit(value: Any?) {
        ref.element = if (ref.element === NULL) value else transform(ref.element, value)
        downstream.emit(ref.element)
    }
}
