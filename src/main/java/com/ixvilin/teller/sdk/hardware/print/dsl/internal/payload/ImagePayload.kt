/*
 * Serializable image line carrying its string data and an optional alignment. The public alignment
 * is converted to and from an AlignmentPayload stored in a private field.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload

import com.ixvilin.teller.sdk.hardware.print.dsl.Alignment
import com.ixvilin.teller.sdk.hardware.print.dsl.Line
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("image")
internal class ImagePayload(
    val data: String
) : LinePayload(), Line.Image {

    /**
     * Only this field is serialized under "alignment", since the overriding property below has no
     * backing field.
     */
    @SerialName("alignment")
    private var alignmentPayload: AlignmentPayload? = null

    override var alignment: Alignment?
        get() = alignmentPayload?.toAlignment()
        set(value) {
            alignmentPayload = value?.toPayload()
        }

    companion object
}
