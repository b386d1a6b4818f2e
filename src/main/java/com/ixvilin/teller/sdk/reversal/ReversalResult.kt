/*
 * Models the outcomes of a reversal as a sealed set of parcelable values that can travel back
 * inside an intent; every variant exposes the teller transaction id so a result can be matched to
 * its request.
 */
package com.ixvilin.teller.sdk.reversal

import android.os.Parcelable
import com.ixvilin.teller.sdk.card.CardTransactionData
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

sealed interface ReversalResult : Parcelable {
    val tellerTransactionId: String

    @Parcelize
    data class Cancelled(
        override val tellerTransactionId: String,
    ) : ReversalResult

    @Parcelize
    data class Failure(
        override val tellerTransactionId: String,
        val transactionId: String?,
        val message: String,
        val failureReason: String,
        val cardTransactionData: CardTransactionData?,
    ) : ReversalResult

    @Parcelize
    data object NoReversalResult : ReversalResult {
        /**
         * Kept out of the parcel, so this fixed id is neither written nor restored.
         */
        @IgnoredOnParcel
        override val tellerTransactionId: String = ""
    }

    @Parcelize
    data class Success(
        override val tellerTransactionId: String,
        val transactionId: String,
        val cardTransactionData: CardTransactionData?,
    ) : ReversalResult
}
