/*
 * Pairs a Teller transaction ID with a queried reversal's outcome, as three sealed cases that a
 * when-expression can match exhaustively.
 */
package com.ixvilin.teller.sdk.transactionquery.result

import com.ixvilin.teller.sdk.reversal.ReversalResult
import kotlinx.parcelize.Parcelize

sealed interface ReversalQueryResult :
    TransactionQueryResult {

    /**
     * The field type ties each case to the matching ReversalResult case, so Success can only hold
     * a successful reversal.
     */
    @Parcelize
    data class Success(
        override val tellerTransactionId: String,
        val transactionResult: ReversalResult.Success
    ) : ReversalQueryResult

    @Parcelize
    data class Cancelled(
        override val tellerTransactionId: String,
        val transactionResult: ReversalResult.Cancelled
    ) : ReversalQueryResult

    @Parcelize
    data class Failure(
        override val tellerTransactionId: String,
        val transactionResult: ReversalResult.Failure
    ) : ReversalQueryResult
}
