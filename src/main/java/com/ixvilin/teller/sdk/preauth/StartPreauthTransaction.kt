package com.ixvilin.teller.sdk.preauth

import com.ixvilin.teller.sdk.common.ParcelableDataIntentBuilder
import com.ixvilin.teller.sdk.common.TellerActivityResultContract

/**
 * The intent is built with this action, so the receiving side must match it exactly.
 */
internal const val PREAUTH_ACTION = "com.ixvilin.teller.sdk.PREAUTH_TRANSACTION"

/**
 * An [ActivityResultContract] to start a preauth transaction in the teller and parse its result
 */
internal class StartPreauthTransaction :
  TellerActivityResultContract<PreauthData, PreauthResult>(
    ParcelableDataIntentBuilder(PREAUTH_ACTION),
    PreauthTransactionResultParser(),
  )
