/*
 * Wraps listener removal as a no-argument function, so it can be handed to awaitClose as the
 * cleanup step of the rear-display status producer.
 */
package app.rearDisplay

import androidx.window.area.WindowAreaControllerImpl

class RearDisplayListenerRemover(
    private val windowAreaController: WindowAreaControllerImpl,
    private val statusListener: RearDisplayStatusListener,
    private val presentationListener: RearDisplayPresentationStatusListener
) : () -> Unit {
    /**
     * Removes listeners for listening to the rear display status.
     */
    fun removeListeners() {
        windowAreaController.windowAreaComponent.removeRearDisplayStatusListener(statusListener)

        // This mirrors the registration check, so the presentation listener is removed only when
        // it was added.
        if (windowAreaController.vendorApiLevel > 2) {
            windowAreaController.windowAreaComponent.removeRearDisplayPresentationStatusListener(presentationListener)
        }
    }

    override fun invoke() = removeListeners()
}
