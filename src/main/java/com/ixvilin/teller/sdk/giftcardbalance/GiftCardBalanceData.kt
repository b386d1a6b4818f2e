/*
 * Parcelable input for a gift card balance request, carrying only the teller transaction id.
 */
package com.ixvilin.teller.sdk.giftcardbalance

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class GiftCardBalanceData(
    val tellerTransactionId: String,
) : Parcelable
