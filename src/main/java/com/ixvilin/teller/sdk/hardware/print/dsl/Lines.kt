/*
 * Receiver of the lines block; each call describes one line, optionally configured through its
 * block.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl

import android.graphics.Bitmap
import com.ixvilin.teller.sdk.hardware.print.dsl.internal.PrintPayloadMarker

interface Lines {
    @PrintPayloadMarker
    fun text(text: String, block: Line.Text.() -> Unit = {})

    @PrintPayloadMarker
    fun row(block: Line.Row.() -> Unit)

    @PrintPayloadMarker
    fun image(data: Bitmap, block: Line.Image.() -> Unit = {})

    /**
     * The image overloads accept a Bitmap, raw bytes or a String; how each one is encoded is not
     * decided here.
     */
    @PrintPayloadMarker
    fun image(data: ByteArray, block: Line.Image.() -> Unit = {})

    @PrintPayloadMarker
    fun image(data: String, block: Line.Image.() -> Unit = {})

    /**
     * Divider and spacer take only a height, with no configuration block.
     */
    @PrintPayloadMarker
    fun divider(height: Int)

    @PrintPayloadMarker
    fun spacer(height: Int)
}
