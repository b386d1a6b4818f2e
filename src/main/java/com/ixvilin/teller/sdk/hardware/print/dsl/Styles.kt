package com.ixvilin.teller.sdk.hardware.print.dsl

import com.ixvilin.teller.sdk.hardware.print.dsl.internal.PrintPayloadMarker

/**
 * Only the DSL supplies the receiver of style blocks.
 */
interface Styles {
    @PrintPayloadMarker
    fun bold()

    @PrintPayloadMarker
    fun underline()

    @PrintPayloadMarker
    fun italic()

    @PrintPayloadMarker
    fun strikethrough()
}
