package com.ixvilin.teller.sdk.hardware.print.dsl

import com.ixvilin.teller.sdk.hardware.print.dsl.internal.PrintPayloadMarker
import org.jetbrains.annotations.ApiStatus

/**
 * Callers use it; only the DSL's own payloads implement it.
 */
@ApiStatus.Internal
interface Fontable {
    var size: Int?

    @PrintPayloadMarker
    fun style(block: Styles.() -> Unit)
}
