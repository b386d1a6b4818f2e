/*
 * Collects text style flags in call order, with each method appending one StylePayload constant.
 * Repeated calls add duplicates, and styles is a live read-only view of the list.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl.internal

import com.ixvilin.teller.sdk.hardware.print.dsl.Styles
import com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload.StylePayload

internal class StylesImpl : Styles {
    private val _styles: MutableList<StylePayload> = mutableListOf()

    val styles: List<StylePayload> get() = _styles

    override fun bold() {
        _styles += StylePayload.Bold
    }

    override fun italic() {
        _styles += StylePayload.Italic
    }

    override fun strikethrough() {
        _styles += StylePayload.Strikethrough
    }

    override fun underline() {
        _styles += StylePayload.Underline
    }
}
