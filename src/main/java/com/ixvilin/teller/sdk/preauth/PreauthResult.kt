/*
 * Models a preauth outcome as one parcelable sealed type with four cases: success, cancellation,
 * failure, or no result at all. Every case exposes a teller transaction id through the shared
 * interface property.
 */
package com.ixvilin.teller.sdk.preauth

import android.os.Parcelable
import com.ixvilin.teller.sdk.card.CardTransactionData
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

sealed interface PreauthResult : Parcelable {
  val tellerTransactionId: String

  @Parcelize
  data object NoPreauthResult : PreauthResult {
    /**
     * Holds an empty id and is left out of parcelling, so this object carries no transaction data.
     */
    @IgnoredOnParcel
    override val tellerTransactionId: String = ""
  }

  @Parcelize
  data class Success(
    override val tellerTransactionId: String,
    val transactionId: String,
    val amount: String,
    val cardTransactionData: CardTransactionData?
  ) : PreauthResult

  @Parcelize
  data class Cancelled(
    override val tellerTransactionId: String
  ) : PreauthResult

  @Parcelize
  data class Failure(
    override val tellerTransactionId: String,
    val transactionId: String?,
    val message: String,
    val failureReason: String,
    val cardTransactionData: CardTransactionData?
  ) : PreauthResult
}
