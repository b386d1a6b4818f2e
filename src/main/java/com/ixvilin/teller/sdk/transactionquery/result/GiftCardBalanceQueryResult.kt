package com.ixvilin.teller.sdk.transactionquery.result

import com.ixvilin.teller.sdk.giftcardbalance.GiftCardBalanceResult
import kotlinx.parcelize.Parcelize

/**
 * The corresponding [TransactionQueryResult] for a gift card balance transaction.
 *
 * Indicates the result of a gift card balance transaction.
 *
 * Possible result types are [Success], [Failure] and [Cancelled] and contain the associated
 * gift card balance transaction result object.
 */
interface GiftCardBalanceQueryResult : TransactionQueryResult {

    /** Indicates a found gift card balance transaction and its [GiftCardBalanceResult.Cancelled] result. */
    @Parcelize
    data class Cancelled(
        override val tellerTransactionId: String,
        val transactionResult: GiftCardBalanceResult.Cancelled
    ) : GiftCardBalanceQueryResult

    /** Indicates a found gift card balance transaction and its [GiftCardBalanceResult.Failure] result. */
    @Parcelize
    data class Failure(
        override val tellerTransactionId: String,
        val transactionResult: GiftCardBalanceResult.Failure
    ) : GiftCardBalanceQueryResult

    /** Indicates a found gift card balance transaction and its [GiftCardBalanceResult.Success] result. */
    @Parcelize
    data class Success(
        override val tellerTransactionId: String,
        val transactionResult: GiftCardBalanceResult.Success
    ) : GiftCardBalanceQueryResult
}
