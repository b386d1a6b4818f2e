/*
 * Defines the activity-result contracts that look up an existing transaction by its teller
 * transaction id. Each nested class pairs one action string with a TransactionQueryResultParser
 * for its own result type. The private constructor passes the action to
 * ParcelableDataIntentBuilder and the parser to TellerActivityResultContract, so the input is
 * always TransactionQueryData. Because the class is sealed and its constructor private, only the
 * seven nested kinds exist. Every parser falls back to
 * TransactionQueryResult.NoTransactionQueryResult when the returned intent or its result is
 * missing.
 */
package com.ixvilin.teller.sdk.transactionquery

import android.os.Parcelable
import com.ixvilin.teller.sdk.common.ParcelableDataIntentBuilder
import com.ixvilin.teller.sdk.common.ResultParser
import com.ixvilin.teller.sdk.common.TellerActivityResultContract
import com.ixvilin.teller.sdk.transactionquery.result.CompletionQueryResult
import com.ixvilin.teller.sdk.transactionquery.result.GiftCardBalanceQueryResult
import com.ixvilin.teller.sdk.transactionquery.result.PreauthQueryResult
import com.ixvilin.teller.sdk.transactionquery.result.ReadCardTokenQueryResult
import com.ixvilin.teller.sdk.transactionquery.result.RefundQueryResult
import com.ixvilin.teller.sdk.transactionquery.result.ReversalQueryResult
import com.ixvilin.teller.sdk.transactionquery.result.SaleQueryResult
import com.ixvilin.teller.sdk.transactionquery.result.TransactionQueryResult

/**
 * Intent action strings, one per query kind; each is used by exactly one nested contract below to
 * build its launch intent.
 */
const val QUERY_SALE_ACTION = "com.ixvilin.teller.sdk.QUERY_SALE"
const val QUERY_REFUND_ACTION = "com.ixvilin.teller.sdk.QUERY_REFUND"
const val QUERY_PREAUTH_ACTION = "com.ixvilin.teller.sdk.QUERY_PREAUTH"
const val QUERY_COMPLETION_ACTION = "com.ixvilin.teller.sdk.QUERY_COMPLETION"
const val QUERY_REVERSAL_ACTION = "com.ixvilin.teller.sdk.QUERY_REVERSAL"
const val QUERY_GIFT_CARD_BALANCE_ACTION = "com.ixvilin.teller.sdk.QUERY_GIFT_CARD_BALANCE"
const val QUERY_READ_CARD_TOKEN_ACTION = "com.ixvilin.teller.sdk.QUERY_READ_CARD_TOKEN"

/**
 * Start an activity to query a transaction.
 */
sealed class StartTransactionQuery<RESULT : Parcelable> private constructor(
    action: String,
    parser: ResultParser<RESULT>
) : TellerActivityResultContract<TransactionQueryData, RESULT>(
    intentBuilder = ParcelableDataIntentBuilder(action),
    resultParser = parser
) {
    /**
     * Sale lookup; parses SaleQueryResult, else NoTransactionQueryResult.
     */
    class Sale : StartTransactionQuery<SaleQueryResult>(
        QUERY_SALE_ACTION,
        TransactionQueryResultParser(SaleQueryResult::class.java, TransactionQueryResult.NoTransactionQueryResult)
    )

    /**
     * Refund lookup; parses RefundQueryResult, else NoTransactionQueryResult.
     */
    class Refund : StartTransactionQuery<RefundQueryResult>(
        QUERY_REFUND_ACTION,
        TransactionQueryResultParser(RefundQueryResult::class.java, TransactionQueryResult.NoTransactionQueryResult)
    )

    /**
     * Preauth lookup; parses PreauthQueryResult, else NoTransactionQueryResult.
     */
    class Preauth : StartTransactionQuery<PreauthQueryResult>(
        QUERY_PREAUTH_ACTION,
        TransactionQueryResultParser(PreauthQueryResult::class.java, TransactionQueryResult.NoTransactionQueryResult)
    )

    /**
     * Completion lookup; parses CompletionQueryResult, else NoTransactionQueryResult.
     */
    class Completion : StartTransactionQuery<CompletionQueryResult>(
        QUERY_COMPLETION_ACTION,
        TransactionQueryResultParser(CompletionQueryResult::class.java, TransactionQueryResult.NoTransactionQueryResult)
    )

    /**
     * Reversal lookup; parses ReversalQueryResult, else NoTransactionQueryResult.
     */
    class Reversal : StartTransactionQuery<ReversalQueryResult>(
        QUERY_REVERSAL_ACTION,
        TransactionQueryResultParser(ReversalQueryResult::class.java, TransactionQueryResult.NoTransactionQueryResult)
    )

    /**
     * Gift card balance lookup; parses GiftCardBalanceQueryResult.
     */
    class GiftCardBalance : StartTransactionQuery<GiftCardBalanceQueryResult>(
        QUERY_GIFT_CARD_BALANCE_ACTION,
        TransactionQueryResultParser(GiftCardBalanceQueryResult::class.java, TransactionQueryResult.NoTransactionQueryResult)
    )

    /**
     * Card token lookup; parses ReadCardTokenQueryResult.
     */
    class ReadCardToken : StartTransactionQuery<ReadCardTokenQueryResult>(
        QUERY_READ_CARD_TOKEN_ACTION,
        TransactionQueryResultParser(ReadCardTokenQueryResult::class.java, TransactionQueryResult.NoTransactionQueryResult)
    )
}
