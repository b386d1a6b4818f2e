package com.ixvilin.teller.sdk.hardware.print.dsl

import com.ixvilin.teller.sdk.hardware.print.dsl.internal.PrintPayloadMarker
import org.jetbrains.annotations.ApiStatus

/**
 * Sealed, so callers can use it but cannot implement it elsewhere.
 */
@ApiStatus.Internal
sealed interface Fontable {
    var size: Int?

    @PrintPayloadMarker
    fun style(block: Styles.() -> Unit)
}
