/*
 * Closed set of reprint outcomes, each a parcelable singleton for intent extras.
 */
package com.ixvilin.teller.sdk.reprint

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

sealed interface ReprintResult : Parcelable {

    /**
     * Fallback when there is no intent or no result extra.
     */
    @Parcelize
    data object NoReprintResult : ReprintResult

    @Parcelize
    data object Accepted : ReprintResult

    @Parcelize
    data object Failure : ReprintResult
}
