/*
 * Holds print content as one string so it can cross process boundaries as a Parcelable; the
 * secondary constructor flattens a DSL-built PrintPayload into that string.
 */
package com.ixvilin.teller.sdk.hardware.print

import android.os.Parcelable
import com.ixvilin.teller.sdk.hardware.print.dsl.PrintPayload
import com.ixvilin.teller.sdk.hardware.print.dsl.internal.PrintPayloadMapper
import kotlinx.parcelize.Parcelize

@Parcelize
data class PrintData(val payload: String) : Parcelable {
    constructor(payload: PrintPayload) : this(PrintPayloadMapper.map(payload))
}
