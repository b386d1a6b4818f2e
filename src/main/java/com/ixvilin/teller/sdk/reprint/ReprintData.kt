/*
 * Wraps the chosen receipt type as a parcelable reprint request.
 */
package com.ixvilin.teller.sdk.reprint

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class ReprintData(
    val receiptType: ReceiptType
) : Parcelable
