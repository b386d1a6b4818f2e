/*
 * Sealed serializable base that lets line payloads such as images serialize polymorphically.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl.internal.payload

import kotlinx.serialization.Serializable

@Serializable
internal sealed class LinePayload
