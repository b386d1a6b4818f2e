/*
 * Parcelable request payload carrying the teller transaction id for a card-token read.
 */
package com.ixvilin.teller.sdk.readcardtoken

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReadCardTokenData(val tellerTransactionId: String) : Parcelable
