/*
 * Describes a sale's outcome as a sealed set of Parcelable cases, each exposing
 * tellerTransactionId, so a when over SaleResult needs no else branch.
 */
package com.ixvilin.teller.sdk.sale

import android.os.Parcelable

import com.ixvilin.teller.sdk.card.CardTransactionData

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

sealed interface SaleResult : Parcelable {
  val tellerTransactionId: String

  @Parcelize
  data class Success(
    override val tellerTransactionId: String,
    val transactionId: String,
    val paymentMethod: PaymentMethod,
    val amount: String,
    val gratuity: String? = null,
    val cardTransactionData: CardTransactionData?
  ) : SaleResult

  @Parcelize
  data class Cancelled(
    override val tellerTransactionId: String,
  ) : SaleResult

  /**
   * Unlike Success, a failure may have no transactionId, and it reports both a readable message
   * and a separate failureReason.
   */
  @Parcelize
  data class Failure(
    override val tellerTransactionId: String,
    val transactionId: String?,
    val message: String,
    val failureReason: String,
    val cardTransactionData: CardTransactionData?,
  ) : SaleResult

  @Parcelize
  data object NoSaleResult : SaleResult {
    /**
     * The object holds no state, so this fixed id stays out of the parcel.
     */
    @IgnoredOnParcel
    override val tellerTransactionId: String = ""
  }
}
