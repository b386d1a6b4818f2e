package com.ixvilin.teller.sdk.transactionquery.result

import com.ixvilin.teller.sdk.preauth.PreauthResult
import kotlinx.parcelize.Parcelize

/**
 * The corresponding [TransactionQueryResult] for a preauth transaction.
 *
 * Indicates the result of a preauth transaction.
 *
 * Possible result types are [Success], [Failure] and [Cancelled] and contain the associated
 * preauth transaction result object.
 */
interface PreauthQueryResult : TransactionQueryResult {

    /** Indicates a found preauth transaction and its [PreauthResult.Cancelled] result. */
    @Parcelize
    data class Cancelled(
        override val tellerTransactionId: String,
        val transactionResult: PreauthResult.Cancelled
    ) : PreauthQueryResult

    /** Indicates a found preauth transaction and its [PreauthResult.Failure] result. */
    @Parcelize
    data class Failure(
        override val tellerTransactionId: String,
        val transactionResult: PreauthResult.Failure
    ) : PreauthQueryResult

    /** Indicates a found preauth transaction and its [PreauthResult.Success] result. */
    @Parcelize
    data class Success(
        override val tellerTransactionId: String,
        val transactionResult: PreauthResult.Success
    ) : PreauthQueryResult
}
