package app.rearDisplay

import androidx.window.area.WindowAreaControllerImpl
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class RearDisplayStatusProducer(private val controller: WindowAreaControllerImpl) {
    /**
     * Produces a listener for listening to the changes in the rear display status. Removes listener
     * once the channel is no longer active.
     *
     * @param producerScope The scope that is producing the status
     */
    suspend fun produce(producerScope: ProducerScope<*>) {
        val statusListener = RearDisplayStatusListener(0, controller, producerScope)
        // This is built even when it will not be registered (level 2 or below), so the remover
        // always receives both listeners.
        val presentationListener = RearDisplayPresentationStatusListener(controller, producerScope)

        controller.windowAreaComponent.addRearDisplayStatusListener(statusListener)
        if (controller.vendorApiLevel > 2) {
            controller.windowAreaComponent.addRearDisplayPresentationStatusListener(presentationListener)
        }

        val remover = RearDisplayListenerRemover(controller, statusListener, presentationListener)
        // Keeps the producer open until its channel is closed or cancelled. Only then does the
        // remover unregister the listeners added above.
        producerScope.awaitClose(remover)
    }
}
