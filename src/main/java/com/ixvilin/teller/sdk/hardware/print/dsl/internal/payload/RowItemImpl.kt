package com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload

import com.ixvilin.teller.sdk.hardware.print.dsl.Line
import com.ixvilin.teller.sdk.hardware.print.dsl.Styles
import kotlinx.serialization.Serializable

@Serializable
internal class RowItemImpl(
    val text: String
) : Line.Row.Item {

    /**
     * Shared by [size] and [style], so both write to one payload. While it is null, [size] reads
     * as null.
     */
    private var font: FontPayload? = null

    /** Sets the size of the text. */
    override var size: Int?
        get() = font?.size
        set(value) {
            font = font.applyOrInit {
                it.size = value
            }
        }

    /** Invoke the provided [block] to style the text. */
    override fun style(block: Styles.() -> Unit) {
        font = font.applyOrInit {
            it.style(block)
        }
    }
}
