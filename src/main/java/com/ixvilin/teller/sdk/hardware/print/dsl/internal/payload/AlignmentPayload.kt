/*
 * Serializable alignment values with lowercase wire names, mapped one-to-one onto the public
 * Alignment type.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload

import com.ixvilin.teller.sdk.hardware.print.dsl.Alignment
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class AlignmentPayload {
    @SerialName("start")
    Start,

    @SerialName("center")
    Center,

    @SerialName("end")
    End;

    /**
     * The when is exhaustive, so adding a constant fails compilation until it is mapped here.
     */
    fun toAlignment(): Alignment {
        return when (this) {
            Start -> Alignment.Start
            Center -> Alignment.Center
            End -> Alignment.End
        }
    }
}
