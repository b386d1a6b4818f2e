/*
 * Entry point of the print DSL. printPayload creates a PrintPayloadImpl, runs the block on it and
 * returns it, ready for the PrintData constructor.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl

import com.ixvilin.teller.sdk.hardware.print.dsl.internal.PrintPayloadMarker
import com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload.PrintPayloadImpl

interface PrintPayload {
    @PrintPayloadMarker
    fun lines(block: Lines.() -> Unit)
}

@PrintPayloadMarker
fun printPayload(block: PrintPayload.() -> Unit): PrintPayload =
    PrintPayloadImpl().apply(block)
