/*
 * Turns a returned intent, which may be null, into the result value; covariant in its output.
 */
package com.ixvilin.teller.sdk.common

import android.content.Intent

interface ResultParser<out OUT> {
    fun parse(intent: Intent?): OUT
}
