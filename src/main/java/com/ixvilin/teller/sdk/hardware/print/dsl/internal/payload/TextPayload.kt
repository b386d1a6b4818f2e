/*
 * Represents one printable text line as a serializable payload tagged "text". It exposes the
 * Line.Text alignment, size and style settings, but stores them as payload objects, and size and
 * styles share a single font payload.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload

import com.ixvilin.teller.sdk.hardware.print.dsl.Alignment
import com.ixvilin.teller.sdk.hardware.print.dsl.Line
import com.ixvilin.teller.sdk.hardware.print.dsl.Styles
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("text")
internal class TextPayload(
    val text: String,
) : LinePayload(), Line.Text {

    /**
     * Serialized under the key "alignment", so the stored form uses the public property name, not
     * this field's name.
     */
    @SerialName("alignment")
    private var alignmentPayload: AlignmentPayload? = null

    private var font: FontPayload? = null

    override var alignment: Alignment?
        get() = alignmentPayload?.toAlignment()
        set(value) {
            // A null alignment yields a null payload, which clears any stored alignment.
            alignmentPayload = value?.toPayload()
        }

    override var size: Int?
        get() = font?.size
        set(value) {
            // Size edits and style edits both pass through applyOrInit, and its result replaces
            // font, so both end up in the same font payload.
            font = font.applyOrInit { fontPayload -> fontPayload.size = value }
        }

    override fun style(block: Styles.() -> Unit) {
        font = font.applyOrInit { fontPayload -> fontPayload.style(block) }
    }
}
