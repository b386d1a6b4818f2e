/*
 * Font settings for a line. Size and style stay null until they are set, and style is filled
 * through the styles DSL.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload

import com.ixvilin.teller.sdk.hardware.print.dsl.Fontable
import com.ixvilin.teller.sdk.hardware.print.dsl.Styles
import com.ixvilin.teller.sdk.hardware.print.dsl.internal.StylesImpl
import kotlinx.serialization.Serializable

@Serializable
internal class FontPayload : Fontable {
    override var size: Int? = null
    var style: List<StylePayload>? = null

    /**
     * Each call replaces the whole list with a fresh builder's result; an empty block gives an
     * empty list, not null.
     */
    override fun style(block: Styles.() -> Unit) {
        val dsl = StylesImpl()
        dsl.block()
        style = dsl.styles
    }
}

/**
 * Applies block to the existing font, or to a new one when the receiver is null, and returns that
 * font.
 */
internal inline fun FontPayload?.applyOrInit(block: (FontPayload) -> Unit): FontPayload =
    this?.also(block) ?: FontPayload().also(block)
