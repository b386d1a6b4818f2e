/*
 * Holds a queried sale's outcome together with its Teller transaction ID, as Success, Cancelled or
 * Failure cases that match SaleResult's cases.
 */
package com.ixvilin.teller.sdk.transactionquery.result

import com.ixvilin.teller.sdk.sale.SaleResult
import kotlinx.parcelize.Parcelize

sealed interface SaleQueryResult : TransactionQueryResult {

    @Parcelize
    data class Success(
        override val tellerTransactionId: String,
        val transactionResult: SaleResult.Success
    ) : SaleQueryResult

    @Parcelize
    data class Cancelled(
        override val tellerTransactionId: String,
        val transactionResult: SaleResult.Cancelled
    ) : SaleQueryResult

    @Parcelize
    data class Failure(
        override val tellerTransactionId: String,
        val transactionResult: SaleResult.Failure
    ) : SaleQueryResult
}
