/*
 * Names the payment methods a successful sale result can report.
 */
package com.ixvilin.teller.sdk.sale

import androidx.annotation.Keep

@Keep
enum class PaymentMethod {
  Cash,
  Card,
  Swish,
  MobilePay,
  Other;
}
