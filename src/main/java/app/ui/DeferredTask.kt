/*
 * Packs many unrelated one-shot actions into one Runnable, with kind choosing the branch and
 * target cast to the object that branch acts on. The branches cover fragment and view helpers,
 * window-area session endings, lifecycle dispatch, a self-rescheduling serial queue, showing the
 * soft keyboard, recreating an activity, unbinding a service and resetting location. Kind 16 uses
 * relaunchThroughCallbacks below API 28 and falls back to Activity.recreate when a prerequisite is
 * missing or a step fails.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentDialog
import androidx.activity.FullyDrawnReporter
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransition
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.h0_2
import androidx.window.area.WindowAreaControllerImpl
import androidx.window.area.WindowAreaPresentationSessionCallback
import androidx.window.area.WindowAreaSessionCallback
import androidx.window.layout.WindowLayoutInfo
import app.diagnostics.CoroutineErrors
import app.executor.SerialExecutor
import app.location.LocationUpdater
import app.recreate.RecreateCallbacks
import app.recreate.RecreateHelper
import app.service.ServiceBinding
import app.tasks.RunnableHolder
import io.flutter.embedding.engine.loader.a_2
import io.flutter.plugin.platform.PlatformViewsController
import java.lang.reflect.Method
import kotlin.jvm.internal.Ref

internal class DeferredTask(
    private val kind: Int,
    private val target: Any,
) : Runnable {
    override fun run() {
        when (kind) {
            // Nothing runs if the reference holds no function.
            0 -> {
                (target as Ref.ObjectRef<Function0<Unit>?>).element?.invoke()
            }
            1 -> {
                FragmentTransition.setViewVisibility(target as ArrayList<View>, View.INVISIBLE)
            }
            2 -> {
                val fragment = target as Fragment

                // The bundle is read before the field is nulled, so the restore still receives it
                // and a later run passes null.
                val bundle = fragment.d
                fragment.U.savedStateRegistryController.performRestore(bundle)

                fragment.d = null
            }
            // Ends the session with an IllegalArgumentException carrying the invalid-token
            // message, unlike kind 5, which passes null.
            3 -> {
                (target as WindowAreaPresentationSessionCallback).onSessionEnded(
                    IllegalArgumentException("Invalid WindowAreaInfo token"),
                )
            }
            4 -> {
                (target as WindowAreaSessionCallback).onSessionEnded(
                    IllegalArgumentException("Invalid WindowAreaInfo token"),
                )
            }
            5 -> {
                (target as WindowAreaControllerImpl.RearDisplaySessionConsumer).b.onSessionEnded(
                    null,
                )
            }
            // Pause is dispatched before stop, keeping the ON_PAUSE then ON_STOP order.
            6 -> {
                (target as ProcessLifecycleOwner).dispatchPauseIfNeeded()
                target.dispatchStopIfNeeded()
            }
            7 -> {
                val holder = target as RunnableHolder
                holder.runnable?.run()
                // Clearing after a normal return makes a repeat run do nothing, but if the
                // runnable throws it stays set.
                holder.runnable = null
            }
            8 -> {
                ComponentDialog.a(target as ComponentDialog)
            }
            9 -> {
                val reporter = target as FullyDrawnReporter
                // The test and the report happen together under reporter.c's monitor, so a thread
                // synchronizing on it cannot change e, f or d in between.
                synchronized(reporter.c) {
                    reporter.e = false
                    // The action runs only when f is false and d is zero; otherwise this run only
                    // clears e.
                    if (!reporter.f && reporter.d == 0) {
                        reporter.b.invoke()
                        reporter.fullyDrawnReported()
                    }
                }
            }
            10 -> {
                // Runs one queued task at a time and reschedules itself while tasks remain.
                val serial = target as SerialExecutor
                val executor = serial.executor
                val queue = serial.queue
                val running = serial.running
                // compareAndSet lets only one run drain at a time, and a run that finds the flag
                // set returns at once, relying on the active run to reschedule.
                if (running.compareAndSet(false, true)) {
                    try {
                        queue.poll()?.run()
                    } finally {
                        running.set(false)
                        if (!queue.isEmpty()) {
                            executor.execute(DeferredTask(10, serial))
                        }
                    }
                }
            }
            11 -> {
                (target as Consumer<WindowLayoutInfo>).accept(
                    WindowLayoutInfo(emptyList()),
                )
            }
            12 -> {
                val loader = target as a_2
                loader.b.f.prefetchDefaultFontManager()
            }
            13 -> {
                val input = target as View
                // Flag 0 requests no extra behaviour.
                val inputMethodManager = input.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager
                inputMethodManager.showSoftInput(input, 0)
            }
            14 -> {
                (target as Function0<*>).invoke()
            }
            15 -> {
                (target as PlatformViewsController).b(false)
            }
            16 -> {
                val activity = target as Activity
                // Nothing happens for an activity that is already finishing.
                if (!activity.isFinishing) {
                    val scheduleRelaunch = RecreateHelper.mainHandler
                    val setCallingActivity = RecreateHelper.relaunchActivityMethod
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        activity.recreate()
                    } else {
                        // Fallback is chosen when relaunchActivityMethod is null on API 26 or 27,
                        // or when both stop methods are null. For example, on API 26 with a null
                        // method the first clause is false, so fallback is true, while on API 24
                        // with stopMethod present it is false and the callback relaunch is tried.
                        val useRecreateFallback =
                            !(
                                (sdkInt != Build.VERSION_CODES.O && sdkInt != Build.VERSION_CODES.O_MR1 || setCallingActivity != null) &&
                                    (RecreateHelper.stopMethod != null || RecreateHelper.legacyStopMethod != null)
                                )
                        // The || short-circuits, so relaunchThroughCallbacks runs only when no
                        // fallback is needed, and a false result from it also leads to recreate().
                        if (useRecreateFallback || !relaunchThroughCallbacks(
                                activity,
                                scheduleRelaunch,
                                setCallingActivity,
                                sdkInt,
                            )
                        ) {
                            activity.recreate()
                        }
                    }
                }
            }
            17 -> {
                val binding = target as ServiceBinding
                // The flag is cleared before unbinding, so a second run reports an error instead
                // of unbinding twice.
                if (binding.bound) {
                    binding.bound = false
                    binding.context.unbindService(binding)
                } else {
                    CoroutineErrors.report("bindService must be called before unbind")
                }
            }
            else -> {
                val updater = target as LocationUpdater
                // pending is cleared before the null location is delivered.
                updater.pending = null
                updater.onLocationChanged(null as Location?)
            }
        }
    }

    /**
     * Relaunches the activity while tracking it through lifecycle callbacks.
     * Returns false when the caller has to fall back to a plain recreate().
     */
    private fun relaunchThroughCallbacks(
        activity: Activity,
        scheduleRelaunch: Handler,
        setCallingActivity: Method?,
        sdkInt: Int,
    ): Boolean {
        // Any Throwable, including one from the reflective field reads, becomes false, so the
        // caller recreates instead.
        return try {
            // A null in either reflected field returns before any callbacks are registered.
            val info = RecreateHelper.tokenField.get(activity) ?: return false
            val intent = RecreateHelper.activityThreadField.get(activity) ?: return false
            val application = activity.application
            val callbacks = RecreateCallbacks(activity)
            application.registerActivityLifecycleCallbacks(callbacks)
            scheduleRelaunch.post(h0_2(4, callbacks, info))
            // On API 26 and 27 the reflected method is invoked with ten arguments. The !! relies
            // on the caller, which reaches here on those versions only when that method is
            // non-null.
            val legacyRelaunch = sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1
            val relaunched = try {
                if (legacyRelaunch) {
                    setCallingActivity!!.invoke(intent, info, null, null, 0, false, null, null, false, false)
                } else {
                    activity.recreate()
                }
                true
            } catch (_: Throwable) {
                false
            }
            // This post happens even after a failed relaunch, and the method returns true only
            // when both the relaunch and this post succeed.
            val removed = try {
                scheduleRelaunch.post(
                    h0_2(5, application, callbacks),
                )
                true
            } catch (_: Throwable) {
                false
            }
            relaunched && removed
        } catch (_: Throwable) {
            false
        }
    }
}
