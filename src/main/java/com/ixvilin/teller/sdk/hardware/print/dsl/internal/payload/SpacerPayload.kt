package com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload

import com.ixvilin.teller.sdk.hardware.print.dsl.Line
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Реализация `Line.Spacer`. */
@Serializable
@SerialName("spacer")
internal class SpacerPayload(
    val height: Int,
) : LinePayload(), Line.Spacer
