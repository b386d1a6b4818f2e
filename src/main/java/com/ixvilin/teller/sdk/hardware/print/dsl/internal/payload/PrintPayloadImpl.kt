/*
 * Collects print lines from a DSL block into a serializable list of line payloads.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload

import com.ixvilin.teller.sdk.hardware.print.dsl.Lines
import com.ixvilin.teller.sdk.hardware.print.dsl.PrintPayload
import com.ixvilin.teller.sdk.hardware.print.dsl.internal.LinesImpl
import kotlinx.serialization.Serializable

@Serializable
internal class PrintPayloadImpl : PrintPayload {

    /**
     * Set only by lines(). Reading or serializing before that call throws, and each later call
     * replaces the list rather than appending to it.
     */
    lateinit var lines: List<LinePayload>

    override fun lines(block: Lines.() -> Unit) {
        LinesImpl().also(block).also {
            lines = it.lines
        }
    }

    companion object
}
