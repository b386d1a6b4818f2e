/*
 * Parcelable sale request input; amounts are strings, and optional fields default to null or
 * false.
 */
package com.ixvilin.teller.sdk.sale

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class SaleData(
  val amount: String,
  val tellerTransactionId: String,
  val reference: String? = null,
  val gratuity: String? = null,
  val printReceipt: Boolean = false,
) : Parcelable
