/*
 * DSL marker that keeps nested print builder lambdas from implicitly reaching outer receivers.
 */
package com.ixvilin.teller.sdk.hardware.print.dsl.internal

@DslMarker
internal annotation class PrintPayloadMarker
