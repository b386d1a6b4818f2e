/*
 * Supplies saved state through one SavedStateProvider, with kind choosing the owner to save. Some
 * branches delegate to the activity or the fragment manager. Kind 3 assembles a bundle from a
 * SavedStateHandleImpl's maps, and the last two encode a holder's value with its serializer and
 * configuration.
 */
package app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.internal.SavedStateHandleImpl
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.serialization.encodeToSavedState
import app.collections.MapUtils
import app.savedstate.EncodedStateHolder
import app.stateholder.StateHolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.SerializationStrategy

internal class SavedStateSaver(
    private val kind: Int,
    private val target: Any,
) : androidx.savedstate.SavedStateRegistry.SavedStateProvider {
    override fun saveState(): Bundle {
        when (kind) {
            0 -> {
                val activity = target as FragmentActivity
                // The loop has no body, so only a false result from the call ends it.
                while (
                    FragmentActivity.e(activity.supportFragmentManager, Lifecycle.State.CREATED)
                ) {
                }
                // ON_STOP is handled only after the loop ends, and the empty Bundle means this
                // branch saves no keys of its own.
                activity.c.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                return Bundle()
            }
            1 -> return (target as FragmentManager).T()
            2 -> return ComponentActivity.c(target as ComponentActivity)
            3 -> {
                val impl = target as SavedStateHandleImpl
                // Flow values and then each nested provider's saveState result are written through
                // set before the bundle is taken from the entries of impl.a.
                val flowEntries = MapUtils.toMap(impl.d).entries
                for (entry in flowEntries) {
                    impl.set(entry.key as String, (entry.value as MutableStateFlow<*>).value)
                }
                val savedStateProviderEntries = MapUtils.toMap(impl.b).entries
                for (entry in savedStateProviderEntries) {
                    impl.set(
                        entry.key as String,
                        (entry.value as SavedStateRegistry.SavedStateProvider).saveState(),
                    )
                }
                val regularEntries = impl.a.entries
                // Each entry becomes one bundleOf pair, and an empty map gives an empty Bundle.
                return bundleOf(*regularEntries.map { it.key to it.value }.toTypedArray())
            }
            4      -> {
                val holder = target as EncodedStateHolder
                // The cast to SerializationStrategy<Any> is unchecked, so a serializer that does
                // not match holder.value fails during encoding, not at the cast.
                return encodeToSavedState(
                    holder.serializer as SerializationStrategy<Any>,
                    holder.value,
                    holder.configuration,
                )
            }
            else ->             {
                val holder = target as StateHolder
                return encodeToSavedState(
                    holder.serializer as SerializationStrategy<Any>,
                    holder.value,
                    holder.configuration,
                )
            }
                    }
    }
}
