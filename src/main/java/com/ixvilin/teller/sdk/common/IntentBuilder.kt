/*
 * Turns a request input into the Intent used to launch it; contravariant in the input.
 */
package com.ixvilin.teller.sdk.common

import android.content.Intent

interface IntentBuilder<in IN> {
    fun build(input: IN): Intent
}
