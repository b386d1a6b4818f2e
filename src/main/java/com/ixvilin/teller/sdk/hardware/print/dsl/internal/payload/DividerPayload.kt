/*
 * Divider line payload that holds only its height and is serialized under the name divider.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload

import com.ixvilin.teller.sdk.hardware.print.dsl.Line
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("divider")
internal class DividerPayload(
    val height: Int,
) : LinePayload(), Line.Divider
