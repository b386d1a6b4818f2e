/*
 * Defines the shared outcomes of a transaction query: no result, in progress, and not found. Each
 * also implements every per-operation query result interface, so one instance fits wherever a
 * sale, reversal, refund, preauth, completion, gift card balance or read card token result is
 * expected.
 */
package com.ixvilin.teller.sdk.transactionquery.result

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

sealed interface TransactionQueryResult : Parcelable {

    @Parcelize
    data object NoTransactionQueryResult : TransactionQueryResult,
        SaleQueryResult,
        ReversalQueryResult,
        RefundQueryResult,
        PreauthQueryResult,
        CompletionQueryResult,
        GiftCardBalanceQueryResult,
        ReadCardTokenQueryResult {
        /**
         * Left out of the parcel; the singleton keeps its declared value after unparceling.
         */
        @IgnoredOnParcel
        override val tellerTransactionId: String = ""
    }

    @Parcelize
    data class InProgress(
        override val tellerTransactionId: String,
    ) : TransactionQueryResult,
        SaleQueryResult,
        ReversalQueryResult,
        RefundQueryResult,
        PreauthQueryResult,
        CompletionQueryResult,
        GiftCardBalanceQueryResult,
        ReadCardTokenQueryResult

    @Parcelize
    data class NotFound(
        override val tellerTransactionId: String,
    ) : TransactionQueryResult,
        SaleQueryResult,
        ReversalQueryResult,
        RefundQueryResult,
        PreauthQueryResult,
        CompletionQueryResult,
        GiftCardBalanceQueryResult,
        ReadCardTokenQueryResult

    /**
     * InProgress and NotFound carry this through their constructors and parcels.
     */
    val tellerTransactionId: String
}
