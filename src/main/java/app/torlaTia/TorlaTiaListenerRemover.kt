package app.torlaTia

import androidx.window.area.WindowAreaControllerImpl

class TorlaTiaListenerRemover(
    private val windowAreaController: WindowAreaControllerImpl,
    private val statusListener: TorlaTiaStatusListener,
    private val presentationListener: TorlaTiaPresentationStatusListener
) : () -> Unit {
    /**
     * Removes listeners for listening to the rear display status.
     */
    fun removeListeners() {
        val controller = windowAreaController
        controller.windowAreaComponent.removeTorlaTiaStatusListener(statusListener)

        // This is the same vendorApiLevel > 2 check used when adding, so the presentation listener
        // is only removed where it was registered.
        if (controller.vendorApiLevel > 2) {
            controller.windowAreaComponent.removeTorlaTiaPresentationStatusListener(presentationListener)
        }
    }

    /**
     * Lets this object be passed directly as the awaitClose block.
     */
    override fun invoke() = removeListeners()
}
