/*
 * Parcelable query input holding only the teller transaction id.
 */
package com.ixvilin.teller.sdk.transactionquery

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TransactionQueryData internal constructor(
    val tellerTransactionId: String
) : Parcelable
