/*
 * Wraps one small deferred action in a Function0, with kind choosing the branch and target and
 * argument cast to the types that branch expects. A kind paired with the wrong objects fails with
 * ClassCastException. The branches do one of three things: detach a registered callback or
 * listener, check reflectively that a method is public and returns an expected type, or open a
 * preferences store or its file for a context.
 */
package app.compat

import android.content.Context
import android.os.ProfilingManager
import androidx.datastore.preferences.PreferenceDataStoreFile
import androidx.datastore.preferences.PreferenceDataStoreSingletonDelegate
import androidx.window.area.SafeWindowAreaComponentProvider
import androidx.window.embedding.SplitController
import androidx.window.layout.WindowInfoTrackerImpl
import androidx.window.reflection.ReflectionUtils
import app.callback.ConsumerCallback

internal class ReflectionLambda(
    private val kind: Int,
    private val target: Any,
    private val argument: Any,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            // Detaches the profiling callback held in argument from the manager, and invoke then
            // yields Unit.
            0 -> {
                (target as ProfilingManager).unregisterForAllProfilingResults(
                    argument as ProfilingCallback,
                )
            }
            1 -> {
                // getMethod finds only public methods and throws NoSuchMethodException when none
                // is named getWindowAreaComponent, so a missing method propagates instead of
                // giving false.
                val method = target.javaClass.getMethod("getWindowAreaComponent")
                // The result is true only when the method is public and returns the class the
                // provider reports as the window area component type.
                ReflectionUtils.isPublic(method) &&
                    ReflectionUtils.doesReturn(
                        method,
                        SafeWindowAreaComponentProvider.getWindowAreaComponentClass(
                            argument as SafeWindowAreaComponentProvider,
                        ),
                    )
            }
            2 -> {
                (target as SplitController).a.removeSplitListenerForActivity(
                    argument as ConsumerCallback,
                )
            }
            3 -> {
                (target as WindowInfoTrackerImpl).b.unregisterLayoutChangeCallback(
                    argument as ConsumerCallback,
                )
            }
            4 -> {
                (target as WindowInfoTrackerImpl).b.unregisterLayoutChangeCallback(
                    argument as ConsumerCallback,
                )
            }
            5 -> {
                // The method must exist on the class with the same signature, be public and return the same type.
                val targetClass = target as Class<*>
                val reference = argument as java.lang.reflect.Method
                // For example, a reference named foo that takes one String is looked up as
                // foo(String) on targetClass, and a failed lookup throws rather than giving false.
                val method = targetClass.getMethod(reference.name, *reference.parameterTypes)
                ReflectionUtils.isPublic(method) && ReflectionUtils.doesReturn(method, reference.returnType)
            }
            6 -> {
                (target as Context).getSharedPreferences(argument as String, Context.MODE_PRIVATE)
            }
            else -> {
                // Any kind outside 0 to 6 lands here and resolves the preferences DataStore file
                // for the context from the delegate's a value.
                PreferenceDataStoreFile.preferencesDataStoreFile(
                    target as Context,
                    (argument as PreferenceDataStoreSingletonDelegate).a,
                )
            }
        }
    }
}
