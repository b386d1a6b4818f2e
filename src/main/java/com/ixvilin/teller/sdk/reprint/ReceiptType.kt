/*
 * Names which receipt copy to reprint: cardholder or merchant.
 */
package com.ixvilin.teller.sdk.reprint

import androidx.annotation.Keep

@Keep
enum class ReceiptType {
    CARDHOLDER,
    MERCHANT
}
