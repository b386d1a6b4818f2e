/*
 * Intent action names and extra keys that the receiver and the request activity share to pass
 * results.
 */
package com.ixvilin.teller.sdk

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object SdkIntent {
    const val DATA_ARG = "data-arg"
    const val RESULT_ARG = "result-arg"
    const val RESULT_CODE_ARG = "result-code-arg"

    const val RESULT_ACTION = "com.ixvilin.teller.sdk.RESULT"
    const val SDK_VALIDATION_RESULT_ACTION = "com.ixvilin.teller.sdk.SDK_VALIDATION_RESULT"
}
