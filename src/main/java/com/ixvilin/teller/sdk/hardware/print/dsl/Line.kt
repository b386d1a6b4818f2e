/*
 * Defines the kinds of line a payload can hold and which settings each takes. Text takes font and
 * alignment, rows align and hold fonted items, and images only align.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl

import com.ixvilin.teller.sdk.hardware.print.dsl.internal.PrintPayloadMarker

sealed interface Line {
    interface Text : Line, Fontable, Alignable

    interface Row : Line, Alignable {
        interface Item : Fontable

        @PrintPayloadMarker
        fun item(text: String, block: Item.() -> Unit = {})
    }

    interface Image : Line, Alignable

    interface Spacer : Line

    interface Divider : Line
}
