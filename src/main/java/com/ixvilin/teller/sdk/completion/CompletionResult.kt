/*
 * Models each outcome of a completion as a sealed Parcelable hierarchy, so an exhaustive when
 * covers success, failure, cancellation and no result. Each outcome exposes a teller transaction
 * id.
 */
package com.ixvilin.teller.sdk.completion

import android.os.Parcelable
import com.ixvilin.teller.sdk.card.CardTransactionData
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

sealed interface CompletionResult : Parcelable {
    val tellerTransactionId: String

    @Parcelize
    data class Success(
        override val tellerTransactionId: String,
        val transactionId: String,
        val amount: String,
        val cardTransactionData: CardTransactionData?
    ) : CompletionResult

    @Parcelize
    data object NoCompletionResult : CompletionResult {
        /**
         * The id is left out of the parcel, so every NoCompletionResult reports the empty string.
         */
        @IgnoredOnParcel
        override val tellerTransactionId = ""
    }

    @Parcelize
    data class Failure(
        override val tellerTransactionId: String,
        val transactionId: String?,
        val message: String,
        val failureReason: String,
        val cardTransactionData: CardTransactionData?
    ) : CompletionResult

    @Parcelize
    data class Cancelled(
        override val tellerTransactionId: String
    ) : CompletionResult
}
