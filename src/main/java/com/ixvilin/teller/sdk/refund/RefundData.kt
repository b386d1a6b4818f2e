package com.ixvilin.teller.sdk.refund

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Data class representing the parameters required to initiate a card refund transaction.
 *
 * This class is used to specify the amount and reference information for processing a refund.
 * The refund can be tied to an original sale transaction using [saleTellerTransactionId]
 * or [retrievalReferenceNumber].
 *
 * @param amount The refund amount as a string.
 *
 * @param tellerTransactionId The Teller Transaction ID.
 *
 * @param retrievalReferenceNumber The retrieval reference number of the original transaction.
 *
 * @param saleTellerTransactionId The Teller ID of the original sale transaction.
 *
 * @param reference An optional reference string (e.g., order ID, customer reference) for tracking
 *                  the transaction in your system.
 *
 * @param printReceipt A boolean indicating whether the receipt for this transaction is to be printed.
 *
 */
@Parcelize
data class RefundData(
    val amount: String,
    val tellerTransactionId: String,
    val retrievalReferenceNumber: String? = null,
    val saleTellerTransactionId: String? = null,
    val reference: String? = null,
    val printReceipt: Boolean = false
) : Parcelable
