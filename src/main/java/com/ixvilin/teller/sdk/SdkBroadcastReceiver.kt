/*
 * Receives result broadcasts and forwards them to ResultDataSource, and logs version validation
 * outcomes. A result broadcast needs a Parcelable result extra, and its code travels with it in
 * ResultData. A validation broadcast is parsed into VersionValidationResult and logged at a
 * matching level. Any other action, or a null intent, is only logged.
 */
package com.ixvilin.teller.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import com.ixvilin.teller.sdk.communication.VersionValidationResult
import com.ixvilin.teller.sdk.logger.SdkLogger
import com.ixvilin.teller.sdk.results.ResultData
import com.ixvilin.teller.sdk.utils.getResult

class SdkBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action

        if(intent != null && action == SdkIntent.RESULT_ACTION) {
            @Suppress("DEPRECATION")
            val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getResult(Parcelable::class.java)
            } else {
                intent.getParcelableExtra<Parcelable>(SdkIntent.RESULT_ARG)
            }

            if(data == null) {
                SdkLogger.d("Received null result")
                return
            }

            // -1 equals Activity.RESULT_OK, so a broadcast without a code reaches setResult as
            // RESULT_OK.
            val resultCode = intent.getIntExtra(SdkIntent.RESULT_CODE_ARG, -1)
            ResultDataSource.publish(ResultData(data, resultCode))
            return
        } else if (intent != null && action == SdkIntent.SDK_VALIDATION_RESULT_ACTION) {
            // A missing extra becomes an empty string, which valueOf rejects; unknown names
            // likewise become null, and nothing is logged.
            val validationResult = (intent.getStringExtra("teller_version_validation_result_arg") ?: "").let { value ->
                runCatching {
                    VersionValidationResult.valueOf(value)
                }.getOrNull()
            }

            if(validationResult != null) log(validationResult)
            return
        }

        SdkLogger.d("Received invalid action ${intent?.action}")
    }

    private fun log(validationResult: VersionValidationResult) {
        when(validationResult) {
            VersionValidationResult.Valid -> SdkLogger.d("SDK and Teller versions are compatible")
            VersionValidationResult.NotValid -> SdkLogger.w("SDK is not compatible with Teller." +
                    "Check the compatibility matrix in the SDK documentation for supported versions.")
            VersionValidationResult.CannotRead -> SdkLogger.w("SDK and/or Teller version are not readable")
        }
    }
}
