/*
 * Maps one element to a result in a Function1, with kind choosing the branch and target cast to
 * what that branch needs. The branches test a view's transition name, render text, pass a path
 * through a forwarding file system, finish a data store's completion or build a coordinator for a
 * file.
 */
package app.ui

import android.view.View
import androidx.core.view.ViewCompat
import androidx.datastore.core.DataStoreImpl
import androidx.datastore.core.Final
import androidx.datastore.core.MultiProcessCoordinator
import java.io.File
import kotlinx.coroutines.CoroutineScope
import okio.ForwardingFileSystem
import okio.Path

internal class ResultMapper(
    private val kind: Int,
    private val target: Any,
) : Function1<Any?, Any?> {
    override fun invoke(element: Any?): Any? {
        return when (kind) {
            // The result is true when the transition name of the entry's view is contained in the
            // target collection.
            0 -> {
                val entry = element as Map.Entry<*, *>
                (target as Collection<*>).contains(
                    ViewCompat.getTransitionName(entry.value as View),
                )
            }
            // An element that is the target itself prints as (this) instead of through its
            // toString.
            1 -> if (element === target) "(this)" else element.toString()
            2 -> if (element === target) "(this)" else element.toString()
            3 -> {
                val path = element as Path
                (target as ForwardingFileSystem).onPathResult(path, "listRecursively")
            }
            4 -> {
                val e = element as Throwable?
                val dataStore = target as DataStoreImpl<Any?>
                // A null cause skips the Final update, and the close depends only on whether j is
                // initialized.
                if (e != null) {
                    dataStore.h.tryUpdate(Final(e))
                }
                if (dataStore.j.isInitialized()) {
                    dataStore.storageConnection.close()
                }
                Unit
            }
            else ->     MultiProcessCoordinator(
                (target as CoroutineScope).coroutineContext,
                element as File,
            )
                    }
    }
}
