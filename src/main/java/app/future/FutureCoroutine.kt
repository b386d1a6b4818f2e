/*
 * Bridges a coroutine to a CompletableFuture: a normal completion completes the future with the
 * result, and a cancellation or failure completes it exceptionally. apply, usable as a BiFunction
 * callback, cancels the coroutine and ignores both arguments.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.future

import java.util.concurrent.CompletableFuture
import java.util.function.BiFunction
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi

internal class FutureCoroutine(context: CoroutineContext, val future: CompletableFuture<Any?>) :
    AbstractCoroutine<Any?>(context, true, true), BiFunction<Any?, Throwable?, Any?> {
    override fun onCompleted(value: Any?) {
        future.complete(value)
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        future.completeExceptionally(cause)
    }

    override fun apply(t: Any?, e: Throwable?): Any? {
        cancel()
        return Unit
    }
}
