/*
 * Builds suspend lambdas that pause for the given milliseconds, as coroutine-scope or
 * flow-collector extensions.
 */
package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

fun delayLambda(timeMillis: Long): suspend CoroutineScope.() -> Unit = { delay(timeMillis) }

fun delayInFlowLambda(timeMillis: Long): suspend FlowCollector<Any?>.() -> Unit = { delay(timeMillis) }
