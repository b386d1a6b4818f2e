/*
 * Adapts an intent builder and a result parser into an AndroidX activity result contract.
 * createIntent resolves the Teller package first, so a missing app fails at launch time. After
 * that it builds the intent, and parseResult passes only the returned intent on.
 */
package com.ixvilin.teller.sdk.common

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.ixvilin.teller.sdk.utils.TellerPackageNameProvider

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
abstract class TellerActivityResultContract<IN, OUT>(
    private val intentBuilder: IntentBuilder<IN>,
    private val resultParser: ResultParser<OUT>
) : ActivityResultContract<IN, OUT>() {

    override fun createIntent(context: Context, input: IN): Intent {
        // Throws TellerNotInstalledException in the caller's launch, before anything is started.
        TellerPackageNameProvider(context).provide()
        return intentBuilder.build(input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): OUT {
        // The result code is ignored, so a cancelled result reaches the parser like any other and
        // the parser must cope with a null intent.
        return resultParser.parse(intent)
    }
}
