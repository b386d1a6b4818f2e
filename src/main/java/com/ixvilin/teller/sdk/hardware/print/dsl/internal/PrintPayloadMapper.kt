/*
 * Turns a PrintPayload into JSON with the default Json settings; require throws
 * IllegalArgumentException for any other implementation and smart-casts for the serializer.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl.internal

import com.ixvilin.teller.sdk.hardware.print.dsl.PrintPayload
import com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload.PrintPayloadImpl
import kotlinx.serialization.json.Json

internal object PrintPayloadMapper {

    fun map(payload: PrintPayload): String {
        require(payload is PrintPayloadImpl)
        return Json.encodeToString(PrintPayloadImpl.serializer(), payload)
    }
}
