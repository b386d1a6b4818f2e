/*
 * Reports the outcome of a queried refund, where each case pairs the teller transaction id with
 * the RefundResult subtype of the same name.
 */
package com.ixvilin.teller.sdk.transactionquery.result

import com.ixvilin.teller.sdk.refund.RefundResult
import kotlinx.parcelize.Parcelize

sealed interface RefundQueryResult : TransactionQueryResult {

    @Parcelize
    data class Success(
        override val tellerTransactionId: String,
        val transactionResult: RefundResult.Success,
    ) : RefundQueryResult

    @Parcelize
    data class Failure(
        override val tellerTransactionId: String,
        val transactionResult: RefundResult.Failure,
    ) : RefundQueryResult

    @Parcelize
    data class Cancelled(
        override val tellerTransactionId: String,
        val transactionResult: RefundResult.Cancelled,
    ) : RefundQueryResult
}
