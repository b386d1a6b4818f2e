/*
 * Result of a completion query. Each variant carries the queried teller transaction id plus the
 * matching CompletionResult outcome, and is Parcelable so it can travel in an intent.
 */
package com.ixvilin.teller.sdk.transactionquery.result

import android.os.Parcelable
import com.ixvilin.teller.sdk.completion.CompletionResult
import kotlinx.parcelize.Parcelize

/**
 * @see [StartTransactionQuery.Completion]
 */
sealed interface CompletionQueryResult : TransactionQueryResult {
    @Parcelize
    data class Success(
        override val tellerTransactionId: String,
        val transactionResult: CompletionResult.Success
    ) : CompletionQueryResult, Parcelable

    @Parcelize
    data class Failure(
        override val tellerTransactionId: String,
        val transactionResult: CompletionResult.Failure
    ) : CompletionQueryResult, Parcelable

    /**
     * A cancelled outcome keeps its CompletionResult.Cancelled payload rather than being reported
     * as no result.
     */
    @Parcelize
    data class Cancelled(
        override val tellerTransactionId: String,
        val transactionResult: CompletionResult.Cancelled,
    ) : CompletionQueryResult, Parcelable
}
