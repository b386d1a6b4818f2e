/*
 * Bundles the details of one card transaction into a single immutable value that can cross Android
 * Parcel boundaries. Every nested group is its own Parcelable data class, so the outer class
 * parcels by writing each group in turn. Absent details are stored as null rather than replaced by
 * defaults.
 */
package com.ixvilin.teller.sdk.card

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel code for the constructor properties. The warning suppression
 * covers the deprecated shortId property inside.
 */
@Parcelize
@Suppress("DEPRECATION")
data class CardTransactionData(
    val transactionData: TransactionData,
    val amount: AmountData,
    val merchant: MerchantData,
    val receipt: ReceiptData,
    val card: CardData,
    val acquirer: AcquirerData,
    val terminal: TerminalData,
    val token: TokenData,
    val other: Other
): Parcelable {

    /**
     * retrievalReferenceNumber defaults to null, so callers can leave it out.
     */
    @Parcelize
    data class TransactionData(
        val id: String?,
        val dateTimeEpoch: Long?,
        @Deprecated("Use TransactionData.id instead")
        val shortId: String?,
        val stan: String?,
        val retrievalReferenceNumber: String? = null
    ) : Parcelable

    /**
     * Amounts stay as strings beside a separate currency code. Nothing here parses them or does
     * arithmetic on them.
     */
    @Parcelize
    data class AmountData(
        val value: String?,
        val gratuity: String?,
        val cashback: String?,
        val discount: String?,
        val currency: String?
    ) : Parcelable

    @Parcelize
    data class MerchantData(
        val id: String?,
        val reference: String?,
        val tokenId: String?,
        val externalMerchantId: String?
    ) : Parcelable

    @Parcelize
    data class TerminalData(
        val id: String?,
        val positiveVersion: String?
    ) : Parcelable


    @Parcelize
    data class ReceiptData(
        val number: Int?,
        val cardHolder: String?,
        val merchant: String?
    ) : Parcelable


    /**
     * The two CVM flags are non-nullable Booleans and emvData is required, so every card record
     * must carry them.
     */
    @Parcelize
    data class CardData(
        val maskPan: String?,
        val type: String?,
        val expiryDate: String?,
        val startDate: String?,
        val scheme: String?,
        val panSequenceNumber: String?,
        val typeExtra: String?,
        val cvmSigRequired: Boolean,
        val cvmPinVerified: Boolean,
        val emvData: EmvData,
        val dataEntryModeCode: String?,
        val cvmCode: String?,
        val authorizationTypeCode: String?,
    ) : Parcelable {
        /**
         * Only cryptogram has no default, so callers must pass it explicitly, though it may be
         * null.
         */
        @Parcelize
        data class EmvData(
            val aid: String? = null,
            val tsi: String? = null,
            val tvr: String? = null,
            val cardholderName: String? = null,
            val cryptogram: String?,
            val cryptogramType: String? = null
        ): Parcelable
    }

    @Parcelize
    data class AcquirerData(
        val id: String?,
        val responseCode: String?,
        val authorisationCode: String?
    ) : Parcelable


    @Parcelize
    data class TokenData(
        val cardToken: String?,
    ) : Parcelable

    @Parcelize
    data class Other(
        val fingerPrint: String?
    ) : Parcelable
}
