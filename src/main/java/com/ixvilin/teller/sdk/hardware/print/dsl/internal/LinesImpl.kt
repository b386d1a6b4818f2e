/*
 * Builds the ordered list of line payloads for a print job. Each DSL method appends exactly one
 * payload, running its configuration block before the append. The three image overloads all end up
 * storing image data as a string: ByteArray and Bitmap inputs are Base64-encoded, while a String
 * is stored unchanged. Callers read the result through lines once building is done.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl.internal

import android.graphics.Bitmap
import com.ixvilin.teller.sdk.hardware.print.dsl.Line
import com.ixvilin.teller.sdk.hardware.print.dsl.Lines
import com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload.DividerPayload
import com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload.ImagePayload
import com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload.LinePayload
import com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload.RowPayload
import com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload.SpacerPayload
import com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload.TextPayload
import java.io.ByteArrayOutputStream
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

internal class LinesImpl : Lines {
    private val _lines: MutableList<LinePayload> = mutableListOf()

    /**
     * This is a read-only view of the same backing list rather than a copy, so any later DSL calls
     * still show up through it.
     */
    val lines: List<LinePayload> get() = _lines

    override fun divider(height: Int) {
        _lines += DividerPayload(height = height)
    }

    /**
     * The block runs inside apply before the append, so the list only receives configured
     * payloads; if the block throws, nothing is added.
     */
    override fun image(data: ByteArray, block: Line.Image.() -> Unit) {
        _lines += ImagePayload(data = data.toBase64()).apply(block)
    }

    override fun row(block: Line.Row.() -> Unit) {
        _lines += RowPayload().apply(block)
    }

    override fun spacer(height: Int) {
        _lines += SpacerPayload(height = height)
    }

    override fun text(text: String, block: Line.Text.() -> Unit) {
        _lines += TextPayload(text = text).apply(block)
    }

    /**
     * The string is stored exactly as given, with no encoding step, unlike the ByteArray and
     * Bitmap overloads.
     */
    override fun image(data: String, block: Line.Image.() -> Unit) {
        _lines += ImagePayload(data).apply(block)
    }

    override fun image(data: Bitmap, block: Line.Image.() -> Unit) {
        _lines += ImagePayload(data = data.toBase64()).apply(block)
    }

    /**
     * Compresses the bitmap to PNG in memory, then Base64-encodes those bytes. PNG is lossless, so
     * QUALITY does not change the output.
     */
    private fun Bitmap.toBase64(): String {
        return ByteArrayOutputStream().use { stream ->
            compress(CompressFormat, QUALITY, stream)
            stream.toByteArray().toBase64()
        }
    }

    /**
     * Uses the standard Base64 alphabet with padding from Kotlin's encoding API, which requires
     * this opt-in.
     */
    @OptIn(ExperimentalEncodingApi::class)
    private fun ByteArray.toBase64(): String {
        return Base64.encode(this)
    }

    private companion object {
        const val QUALITY = 100
        val CompressFormat = Bitmap.CompressFormat.PNG
    }
}
