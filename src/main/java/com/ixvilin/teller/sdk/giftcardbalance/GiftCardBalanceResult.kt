/*
 * Models each outcome of a gift card balance transaction as a sealed, parcelable hierarchy: a
 * no-result placeholder, Cancelled, Success carrying the amount, and Failure carrying a message
 * and reason.
 */
package com.ixvilin.teller.sdk.giftcardbalance

import android.os.Parcelable
import com.ixvilin.teller.sdk.card.CardTransactionData
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

sealed interface GiftCardBalanceResult : Parcelable {

    /**
     * Every subtype carries this id, so callers can read it without matching on the subtype.
     */
    val tellerTransactionId: String

    @Parcelize
    data object NoGiftCardBalanceResult : GiftCardBalanceResult {
        /**
         * Not written to the parcel; after unparcelling, the singleton keeps its constant
         * initializer.
         */
        @IgnoredOnParcel
        override val tellerTransactionId: String = ""
    }

    @Parcelize
    data class Cancelled(
        override val tellerTransactionId: String,
    ) : GiftCardBalanceResult

    @Parcelize
    data class Success(
        override val tellerTransactionId: String,
        val transactionId: String,
        val amount: String,
        val cardTransactionData: CardTransactionData?,
    ) : GiftCardBalanceResult

    @Parcelize
    data class Failure(
        override val tellerTransactionId: String,
        val transactionId: String?,
        val message: String,
        val failureReason: String,
        val cardTransactionData: CardTransactionData?,
    ) : GiftCardBalanceResult
}
