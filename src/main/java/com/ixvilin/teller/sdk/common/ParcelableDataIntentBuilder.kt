/*
 * Builds an intent with a fixed action and puts the whole Parcelable input into one extra under
 * the data-arg key.
 */
package com.ixvilin.teller.sdk.common

import android.content.Intent
import android.os.Parcelable

internal class ParcelableDataIntentBuilder<IN : Parcelable>(
    private val action: String
) : IntentBuilder<IN> {

    override fun build(input: IN): Intent {
        val intent = Intent(action)
        intent.putExtra("data-arg", input)
        return intent
    }
}
