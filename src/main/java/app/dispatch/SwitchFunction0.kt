/*
 * Runs one of many small zero-argument actions on ctx, chosen by switchArg: lifecycle and
 * saved-state hooks, an open polymorphic descriptor, type introspection, or an iterator over
 * arrays, char sequences and iterables. The branch decides how ctx is cast, so a mismatched pair
 * throws ClassCastException. Values outside 0–16 treat ctx as an Iterable.
 */
package app.dispatch

import androidx.lifecycle.CoroutineLiveData
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.savedStateHandlesVM
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistryOwner
import app.descriptors.DescriptorBuilderAction
import com.ixvilin.teller.sdk.RequestReaderActivity
import com.pravera.flutter_foreground_task.service.ForegroundService
import kotlin.reflect.KType
import kotlin.jvm.internal.KTypeParameterBase
import kotlin.jvm.internal.KotlinGenericDeclaration
import kotlin.jvm.internal.iterator
import kotlin.time.AbstractLongTimeSource
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.descriptors.withContext
import kotlinx.serialization.internal.hashCodeImpl

class SwitchFunction0(private val switchArg: Int, private val ctx: Any) : () -> Any? {
    override operator fun invoke(): Any? = when (switchArg) {
        0 -> {
            (ctx as ForegroundService).f()
            Unit
        }
        // Clears blockRunner; the branch yields Unit.
        1 -> { (ctx as CoroutineLiveData<*>).blockRunner = null }
        2 -> (ctx as ViewModelStoreOwner).savedStateHandlesVM
        3 -> RequestReaderActivity.createTransactionServiceConnection(ctx as RequestReaderActivity)
        // Yields null when the value is not a KotlinGenericDeclaration, instead of failing.
        4 -> (ctx as KTypeParameterBase).a.let { if (it is KotlinGenericDeclaration) it.findJavaDeclaration() else null }
        // withContext attaches the serializer's baseClass, so open polymorphic descriptors for
        // different base classes compare as different even though they share the same serial name.
        5 -> (ctx as PolymorphicSerializer<*>).let { serializer ->
            buildSerialDescriptor(
                "kotlinx.serialization.Polymorphic",
                PolymorphicKind.OPEN,
                builder = DescriptorBuilderAction(2, serializer)
            ).withContext(serializer.baseClass)
        }
        // Reads the classifier of the first type and throws IndexOutOfBoundsException if the list
        // is empty.
        6 -> (ctx as java.util.ArrayList<KType>)[0].classifier
        7 -> (ctx as SerialDescriptorImpl).let { it.hashCodeImpl(it.typeParametersDescriptors) }
        // Registers a Recreator for the owner on the owner's own lifecycle.
        8 -> (ctx as SavedStateRegistryOwner).let { owner ->
            owner.lifecycle.addObserver(Recreator(owner))
        }
        // Returns ctx unchanged.
        9 -> ctx
        10 -> (ctx as CharSequence).iterator()
        11 -> (ctx as AbstractLongTimeSource).a()
        12 -> iterator(ctx as DoubleArray)
        13 -> iterator(ctx as CharArray)
        14 -> iterator(ctx as FloatArray)
        15 -> iterator(ctx as BooleanArray)
        // The cast to Array<Any?> is unchecked, so any object array is accepted.
        16 -> iterator(ctx as Array<Any?>)
        else -> (ctx as Iterable<*>).iterator()
    }
}
