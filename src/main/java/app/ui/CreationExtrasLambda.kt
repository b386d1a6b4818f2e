/*
 * Supplies the fragment's default view-model creation extras on each invoke, and both kinds lead
 * to the same call.
 */
package app.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasLambda(
    private val kind: Int,
    private val fragment: Fragment,
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return when (kind) {
            0 -> fragment.getDefaultViewModelCreationExtras()
            else -> fragment.getDefaultViewModelCreationExtras()
        }
    }
}
