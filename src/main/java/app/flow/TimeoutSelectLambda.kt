/*
 * Relays a flow's values to a downstream collector, failing with TimeoutCancellationException when
 * the next value takes longer than the timeout. The flow is produced into a rendezvous channel
 * within the calling scope, and each loop pass selects either the next value or the timeout.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(ExperimentalCoroutinesApi::class)

package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.onClosed
import kotlinx.coroutines.channels.onSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import kotlin.time.Duration

// Forwards values of the flow downstream and fails when no value arrives within the timeout.
fun <T> timeoutSelect(timeout: Duration, flow: Flow<T>): suspend CoroutineScope.(FlowCollector<T>) -> Unit = { downstream ->
    if (timeout <= Duration.ZERO) throw TimeoutCancellationException("Timed out immediately")

    val values = flow.buffer(Channel.RENDEZVOUS).produceIn(this)
    do {
        val keepGoing = select<Boolean> {
            // Each value is emitted before the next select starts its timer; a closed channel
            // answers false and ends the loop.
            values.onReceiveCatching { value ->
                value.onSuccess { downstream.emit(it) }.onClosed { return@onReceiveCatching false }
                true
            }
            onTimeout(timeout) { throw TimeoutCancellationException("Timed out waiting for $timeout") }
        }
    } while (keepGoing)
}
