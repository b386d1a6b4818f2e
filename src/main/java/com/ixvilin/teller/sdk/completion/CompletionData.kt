/*
 * Holds the inputs for a completion request as a Parcelable value that can be passed between
 * Android components. Every instance must name at least one earlier transaction to complete: a
 * retrieval reference number or a preauth teller transaction id. The init block enforces this.
 * Each companion factory fills in exactly one of the two.
 */
package com.ixvilin.teller.sdk.completion

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CompletionData(
    val amount: String,
    val tellerTransactionId: String,
    val retrievalReferenceNumber: String? = null,
    val preauthTellerTransactionId: String? = null,
    val reference: String? = null,
    val printReceipt: Boolean = false
) : Parcelable {
    init {
        // require throws IllegalArgumentException only when both ids are null. The primary
        // constructor still accepts both being set at once.
        require(retrievalReferenceNumber != null || preauthTellerTransactionId != null) {
            "Either retrievalReferenceNumber or preauthTellerTransactionId must be provided"
        }
    }

    companion object {
        /**
         * Leaves preauthTellerTransactionId null, so retrievalReferenceNumber alone satisfies the
         * init check.
         */
        fun withRetrievalReference(
            amount: String,
            tellerTransactionId: String,
            retrievalReferenceNumber: String,
            reference: String? = null,
            printReceipt: Boolean = false
        ) = CompletionData(
            amount = amount,
            tellerTransactionId = tellerTransactionId,
            retrievalReferenceNumber = retrievalReferenceNumber,
            reference = reference,
            printReceipt = printReceipt
        )

        /**
         * Leaves retrievalReferenceNumber null, so preauthTellerTransactionId alone satisfies the
         * init check.
         */
        fun withPreauthTellerTransaction(
            amount: String,
            tellerTransactionId: String,
            preauthTellerTransactionId: String,
            reference: String? = null,
            printReceipt: Boolean = false
        ) = CompletionData(
            amount = amount,
            tellerTransactionId = tellerTransactionId,
            preauthTellerTransactionId = preauthTellerTransactionId,
            reference = reference,
            printReceipt = printReceipt
        )
    }
}
