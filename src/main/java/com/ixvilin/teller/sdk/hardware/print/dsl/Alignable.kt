/*
 * Marks DSL elements that accept an optional alignment, where null leaves it unset.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
sealed interface Alignable {
    var alignment: Alignment?
}
