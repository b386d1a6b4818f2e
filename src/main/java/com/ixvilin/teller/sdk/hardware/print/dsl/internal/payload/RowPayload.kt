/*
 * Keeps a DSL row line as serializable state. Each item call adds a configured item, in call
 * order. The public alignment is converted to and from a private payload serialized under
 * "alignment".
 */
package com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload

import com.ixvilin.teller.sdk.hardware.print.dsl.Alignment
import com.ixvilin.teller.sdk.hardware.print.dsl.Line
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Реализация `Line.Row`. */
@Serializable
@SerialName("row")
internal class RowPayload : LinePayload(), Line.Row {

    val items: MutableList<RowItemImpl> = mutableListOf()

    @SerialName("alignment")
    private var alignmentPayload: AlignmentPayload? = null

    override var alignment: Alignment?
        get() = alignmentPayload?.toAlignment()
        set(value) {
            // Setting null clears the stored payload, so the serialized row carries no alignment.
            alignmentPayload = value?.toPayload()
        }

    override fun item(text: String, block: Line.Row.Item.() -> Unit) {
        items += RowItemImpl(text).apply(block)
    }
}
