/*
 * The public alignment choices, each mapped onto its internal AlignmentPayload counterpart.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl

import com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload.AlignmentPayload

enum class Alignment {
    Start,
    Center,
    End,
    ;

    /**
     * The when is exhaustive, so a new constant will not compile until it is mapped here.
     */
    internal fun toPayload(): AlignmentPayload = when (this) {
        Start -> AlignmentPayload.Start
        Center -> AlignmentPayload.Center
        End -> AlignmentPayload.End
    }
}
