/*
 * Fills in a sealed-class descriptor in two passes chosen by mode. Mode 0 adds a string type
 * element and a contextual value descriptor. The builder for that value descriptor runs a nested
 * mode-1 instance on the same serializer. Mode 1 adds one element for each name and serializer
 * pair.
 */
package serial

import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

/**
 * Descriptor builder for [SealedClassSerializer].
 *
 * mode 0 adds the `type` and `value` elements of the sealed descriptor;
 * mode 1 adds one element per subclass serial name to the `value` descriptor.
 */
internal class SealedDescriptorInit(
    private val serializer: SealedClassSerializer<*>,
    private val mode: Int,
) : (ClassSerialDescriptorBuilder) -> Unit {

    override fun invoke(builder: ClassSerialDescriptorBuilder) {
        when (mode) {
            0 -> {
                builder.element("type", String.serializer().descriptor)
                // For a base class whose simple name is Payment, the value descriptor is named
                // kotlinx.serialization.Sealed<Payment>.
                builder.element(
                    "value",
                    buildSerialDescriptor(
                        "kotlinx.serialization.Sealed<${serializer.baseClass.simpleName}>",
                        SerialKind.CONTEXTUAL,
                    ) {
                        SealedDescriptorInit(serializer, 1).invoke(this)
                    },
                )
                builder.annotations = serializer.b
            }

            else -> {
                // Each entry's serializer descriptor becomes the descriptor of that element.
                serializer.e.forEach { (name, serializer) ->
                    builder.element(name, serializer.descriptor)
                }
            }
        }
    }
}
