package com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload

/**
 * Keeps an existing font so earlier settings survive, and creates one only when null.
 */
internal inline fun FontPayload?.applyOrInit(block: (FontPayload) -> Unit): FontPayload =
    this?.also(block) ?: FontPayload().also(block)
