package com.ixvilin.teller.sdk.reversal

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Data class representing the data required for reversal.
 *
 * @property tellerTransactionId The Teller transaction ID.
 * @property receiptNumber The receipt number (optional).
 * @property printReceipt Whether to print a receipt (default: false).
 */
@Parcelize
data class ReversalData(
    val tellerTransactionId: String,
    val receiptNumber: String? = null,
    val printReceipt: Boolean = false,
): Parcelable
