/*
 * Reports the outcome of a queried read-card-token transaction, where each case pairs the teller
 * transaction id with the ReadCardTokenResult subtype of the same name, so the case and its nested
 * result always agree.
 */
package com.ixvilin.teller.sdk.transactionquery.result

import com.ixvilin.teller.sdk.readcardtoken.ReadCardTokenResult
import kotlinx.parcelize.Parcelize

/**
 * Sealed, so a when over it covers every case with these three branches.
 */
sealed interface ReadCardTokenQueryResult : TransactionQueryResult {
    @Parcelize
    data class Success(
        override val tellerTransactionId: String,
        val transactionResult: ReadCardTokenResult.Success,
    ) : ReadCardTokenQueryResult

    @Parcelize
    data class Failure(
        override val tellerTransactionId: String,
        val transactionResult: ReadCardTokenResult.Failure,
    ) : ReadCardTokenQueryResult

    @Parcelize
    data class Cancelled(
        override val tellerTransactionId: String,
        val transactionResult: ReadCardTokenResult.Cancelled,
    ) : ReadCardTokenQueryResult
}
