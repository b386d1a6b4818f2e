/*
 * Runs one of four suspending jobs, chosen by caseIndex, with the constructor values cast per
 * case. Cases 0 and 1 wait for windowAreaInfos to emit once, then start rear display presentation
 * or rear display mode with the given activity, executor and callback. Case 2 treats the argument
 * as a SharingCommand that drives a MutableSharedFlow. Any other index flattens channels: each
 * item from the source channel is mapped to a channel whose elements are sent to the producer.
 */
package app.rearDisplay

import android.app.Activity
import androidx.window.area.WindowAreaControllerImpl
import androidx.window.area.WindowAreaPresentationSessionCallback
import androidx.window.area.WindowAreaSessionCallback
import java.util.concurrent.Executor
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.toChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.NO_VALUE
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.internal.Symbol

class WindowAreaSessionCoroutine(
    private val caseIndex: Int,
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?,
    private val callback: Any?
) {
    suspend operator fun invoke(scope: Any?) {
        when (caseIndex) {
            0 -> {
                val controller = primary as WindowAreaControllerImpl
                // first() only waits for a value, which is discarded. If the flow completes
                // without emitting, it throws NoSuchElementException and nothing is started.
                controller.windowAreaInfos.first()
                controller.startRearDisplayPresentationMode(secondary as Activity, tertiary as Executor, callback as WindowAreaPresentationSessionCallback)
            }
            1 -> {
                val controller = primary as WindowAreaControllerImpl
                controller.windowAreaInfos.first()
                controller.startRearDisplayMode(secondary as Activity, tertiary as Executor, callback as WindowAreaSessionCallback)
            }
            2 -> {
                val sharedFlow = tertiary as MutableSharedFlow<Any?>
                // The sharing command arrives as the invocation argument
                when (scope as SharingCommand) {
                    SharingCommand.START -> (secondary as Flow<Any?>).collect(sharedFlow)
                    SharingCommand.STOP -> {}
                    SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> {
                        val symbol: Symbol = NO_VALUE
                        // callback holds the NO_VALUE sentinel when there is no initial value. In
                        // that case the replay cache is cleared. Otherwise the stored value is
                        // re-emitted in place of the cached ones.
                        if (callback == symbol) {
                            sharedFlow.resetReplayCache()
                        } else {
                            // The boolean result of tryEmit is ignored.
                            sharedFlow.tryEmit(callback)
                        }
                    }
                }
            }
            else -> {
                val producer = scope as ProducerScope<Any?>
                val channel = tertiary as ReceiveChannel<Any?>
                val function = callback as suspend (Any?) -> ReceiveChannel<Any?>
                // Items are handled one at a time. toChannel drains each inner channel fully
                // before the next item is read, and the loop ends when the source channel closes.
                for (item in channel) {
                    function(item).toChannel(producer)
                }
            }
        }
    }
}
