/*
 * Names shared with the bound transaction service: the binding action, the service class inside
 * the Teller package, and the extra keys for the SDK version and the version check result.
 */
package com.ixvilin.teller.sdk.communication

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object TransactionServiceData {

    const val ACTION_NAME = "com.ixvilin.teller.sdk.communication.TransactionService"

    const val CLASS_NAME = "com.loomis.teller.integration.sdk.TransactionServiceImpl"

    const val VERSION_NAME_ARG = "version-name-arg"

    const val TELLER_VERSION_VALIDATION_RESULT_ARG = "teller_version_validation_result_arg"
}
