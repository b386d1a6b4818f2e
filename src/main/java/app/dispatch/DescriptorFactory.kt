/*
 * Builds values on demand from two stored arguments, picked by factoryType: serial descriptors for
 * enums, sealed classes and objects, a map from alternative JSON keys to element indices, an array
 * of element names renamed by a naming strategy, or side effects on a foreground task or a
 * lifecycle. Each invoke casts arg1 and arg2 to the types its branch expects, so a factoryType
 * paired with the wrong arguments throws ClassCastException. Nothing is cached, and every call
 * rebuilds its result.
 */
package app.dispatch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.n_2
import app.collections.CollectionUtils
import app.descriptors.DescriptorBuilderAction
import app.serializers.SerializerBuilderAction
import com.pravera.flutter_foreground_task.models.ForegroundTaskEventAction
import com.pravera.flutter_foreground_task.service.ForegroundTask
import java.util.Locale
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.EnumDescriptor
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.internal.JsonNamesMapKt
import kotlinx.serialization.json.internal.namingStrategy

class DescriptorFactory(private val factoryType: Int, private val arg1: Any, private val arg2: Any) : () -> Any? {
    override operator fun invoke(): Any? = when (factoryType) {
        3 -> {
            val enumSer = arg1 as EnumSerializer<*>
            val name = arg2 as String
            // An overriddenDescriptor on the serializer wins unchanged. Otherwise a new
            // EnumDescriptor named by arg2 gets one element per enum constant, in array order, so
            // constants A, B give element 0 = "A" and element 1 = "B".
            enumSer.overriddenDescriptor ?: EnumDescriptor(name, enumSer.values.size).also { desc ->
                enumSer.values.forEach { variant ->
                    desc.addElement(variant.name)
                }
            }
        }
        // SerializerBuilderAction with selector 0 fills in the elements of this sealed polymorphic
        // descriptor.
        2 -> buildSerialDescriptor(
            arg1 as String,
            PolymorphicKind.SEALED,
            builder = SerializerBuilderAction(arg2 as SealedClassSerializer<*>, 0)
        )
        4 -> buildSerialDescriptor(
            arg1 as String,
            StructureKind.OBJECT,
            builder = DescriptorBuilderAction(3, arg2 as ObjectSerializer<*>)
        )
        // The action is stored and the task is called only when callbackHandle is non-null. Either
        // way the branch yields Unit so that invoke always has a value.
        0 -> {
            val task = arg1 as ForegroundTask
            val action = arg2 as ForegroundTaskEventAction
            if (task.b.callbackHandle != null) {
                task.c = action
                task.a()
            }
            Unit
        }
        1 -> (arg1 as Lifecycle).removeObserver(arg2 as n_2)
        5 -> {
            val descriptor = arg1 as SerialDescriptor
            val json = arg2 as Json
            
            val map = mutableMapOf<String, Int>()
            // Keys are lowercased only when the Json configuration enables
            // decodeEnumsCaseInsensitive and the descriptor is an enum. Otherwise names are kept
            // as written.
            val ignoreCase = json.configuration.decodeEnumsCaseInsensitive && descriptor.kind == SerialKind.ENUM
            val namingStrategy = descriptor.namingStrategy(json)

            for (i in 0 until descriptor.elementsCount) {
                val annotations = descriptor.getElementAnnotations(i)
                // singleOrNull yields null for zero or for several JsonNames annotations, so in
                // both cases no alternative names are added for that element.
                val jsonNames = annotations.filterIsInstance<JsonNames>().singleOrNull()
                jsonNames?.names?.forEach { name ->
                    val keyName = if (ignoreCase) name.lowercase(java.util.Locale.ROOT) else name
                    JsonNamesMapKt.a(map, descriptor, keyName, i)
                }
                // Case-insensitivity takes priority over a naming strategy. For example, element
                // "Red" with ignoreCase gives key "red" mapped to its index. With neither, the
                // element's own name adds no key.
                val keyName = if (ignoreCase) {
                    descriptor.getElementName(i).lowercase(Locale.ROOT)
                } else if (namingStrategy != null) {
                    namingStrategy.serialNameForJson(descriptor, i, descriptor.getElementName(i))
                } else {
                    null
                }
                if (keyName != null) {
                    JsonNamesMapKt.a(map, descriptor, keyName, i)
                }
            }
            // When no key was collected, CollectionUtils.emptyMap() is returned instead of the
            // mutable map.
            if (map.isEmpty()) CollectionUtils.emptyMap() else map
        }
        else -> {
            // Any unlisted factoryType lands here. Index i holds the strategy's JSON name for
            // element i, so a strategy turning fooBar into foo_bar makes ["foo_bar"] for a single
            // element fooBar.
            val descriptor = arg1 as SerialDescriptor
            val namingStrategy = arg2 as kotlinx.serialization.json.JsonNamingStrategy
            Array(descriptor.elementsCount) { namingStrategy.serialNameForJson(descriptor, it, descriptor.getElementName(it)) }
        }
    }
}
