/*
 * Unchecked exception for an absent Teller app, with an overridable message.
 */
package com.ixvilin.teller.sdk.utils

class TellerNotInstalledException(
    override val message: String = "Teller app not installed",
): RuntimeException(message)
