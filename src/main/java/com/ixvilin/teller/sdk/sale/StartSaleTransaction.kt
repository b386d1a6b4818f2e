/*
 * Joins the sale action, its intent builder and its parser into an activity-result contract from
 * SaleData to SaleResult.
 */
package com.ixvilin.teller.sdk.sale

import com.ixvilin.teller.sdk.common.ParcelableDataIntentBuilder
import com.ixvilin.teller.sdk.common.TellerActivityResultContract

internal const val SALE_ACTION = "com.ixvilin.teller.sdk.SALE_TRANSACTION"

class StartSaleTransaction :
  TellerActivityResultContract<SaleData, SaleResult>(ParcelableDataIntentBuilder(SALE_ACTION), SaleResultParser())
