package com.ixvilin.teller.sdk.refund

import android.os.Parcelable
import com.ixvilin.teller.sdk.card.CardTransactionData
import kotlinx.parcelize.Parcelize

/**
 * Represents the outcome of a card refund transaction request.
 *
 * A result may be successful, failed, cancelled, or absent.
 *
 * @property tellerTransactionId The identifier of the Teller transaction.
 *
 */
sealed interface RefundResult : Parcelable {
    /**
     * Every variant supplies this id, including Cancelled and NoRefundResult, so callers can read
     * it without matching on the subtype. Because the interface is sealed, a when over
     * RefundResult is exhaustive with these four cases.
     */
    val tellerTransactionId: String

    /**
     * A refund transaction was completed successfully.
     *
     * @property tellerTransactionId The identifier of the Teller transaction.
     * @property transactionId The identifier of the refund transaction.
     * @property amount The amount processed by this transaction.
     * @property cardTransactionData Information about the card used in the transaction, if available.
     */
    @Parcelize
    data class Success(
        override val tellerTransactionId: String,
        val transactionId: String,
        val amount: String,
        val cardTransactionData: CardTransactionData?
    ) : RefundResult

    /**
     * The refund failed.
     *
     * @property tellerTransactionId The identifier of the Teller transaction.
     * @property transactionId The identifier of the refund transaction, if available.
     * @property message A human-readable message describing the failure.
     * @property failureReason The reason code associated with the failure.
     * @property cardTransactionData Information about the card used in a refund attempt, if available.
     */
    @Parcelize
    data class Failure(
        override val tellerTransactionId: String,
        val transactionId: String?,
        val message: String,
        val failureReason: String,
        val cardTransactionData: CardTransactionData?
    ) : RefundResult

    /**
     * The refund transaction was cancelled.
     *
     * @property tellerTransactionId The identifier of the Teller transaction.
     */
    @Parcelize
    data class Cancelled(
        override val tellerTransactionId: String
    ) : RefundResult

    /**
     * Represents the case where there was no result object to parse.
     */
    @Parcelize
    data object NoRefundResult : RefundResult {
        /**
         * No transaction backs this case, so the id is a fixed value shared by every
         * NoRefundResult; detect this case by its type, not by this id.
         */
        override val tellerTransactionId: String = ""
    }
}
