/*
 * Font styles as a serializable enum. Each constant is written under its lowercase serial name, so
 * renaming a constant leaves the serialized form unchanged.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Стиль шрифта. */
@Serializable
public enum class StylePayload {
    @SerialName("bold") Bold,
    @SerialName("italic") Italic,
    @SerialName("underline") Underline,
    @SerialName("strikethrough") Strikethrough,
}
