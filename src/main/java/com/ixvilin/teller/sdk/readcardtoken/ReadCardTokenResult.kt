/*
 * Models a card-token read outcome as a parcelable sealed hierarchy with four cases: success with
 * a token, failure with message and reason, cancellation, or no result at all. Every case exposes
 * the teller transaction id.
 */
package com.ixvilin.teller.sdk.readcardtoken

import android.os.Parcelable
import com.ixvilin.teller.sdk.card.CardTransactionData
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

sealed interface ReadCardTokenResult : Parcelable {
    val tellerTransactionId: String

    @Parcelize
    data class Success(
        override val tellerTransactionId: String,
        val transactionId: String,
        val cardToken: String,
        val cardTransactionData: CardTransactionData?,
    ) : ReadCardTokenResult

    @Parcelize
    data class Failure(
        override val tellerTransactionId: String,
        val transactionId: String?,
        val message: String,
        val failureReason: String,
        val cardTransactionData: CardTransactionData?,
    ) : ReadCardTokenResult

    /**
     * Cancellation carries only the teller id, with no transaction or card data.
     */
    @Parcelize
    data class Cancelled(override val tellerTransactionId: String) : ReadCardTokenResult

    @Parcelize
    data object NoReadCardTokenResult : ReadCardTokenResult {
        /**
         * This property is not written to the parcel; the no-result case has no real transaction
         * id.
         */
        @IgnoredOnParcel
        override val tellerTransactionId: String = ""
    }
}
