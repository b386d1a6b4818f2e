/*
 * Parcelable preauth request holding the amount, teller transaction id, optional reference and
 * receipt flag.
 */
package com.ixvilin.teller.sdk.preauth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PreauthData(
  val amount: String,
  val tellerTransactionId: String,
  val reference: String? = null,
  val printReceipt: Boolean = false
) : Parcelable
