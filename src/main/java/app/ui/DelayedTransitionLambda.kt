/*
 * When invoked, passes the captured scene root and transition to beginDelayedTransition on host.f.
 */
package app.ui

import android.view.ViewGroup
import androidx.fragment.app.g_2

internal class DelayedTransitionLambda(
    private val host: g_2,
    private val sceneRoot: ViewGroup,
    private val transition: Any,
) : Function0<Unit> {
    override fun invoke() {
        host.f.beginDelayedTransition(sceneRoot, transition)
    }
}
