/*
 * Returns the fragment's default ViewModelProvider.Factory on every invoke, with no caching here.
 */
package app.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryLambda(
    private val fragment: Fragment,
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.getDefaultViewModelProviderFactory()
    }
}
