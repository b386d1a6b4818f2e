package com.ixvilin.teller.sdk.preauth

import com.ixvilin.teller.sdk.common.ParcelableDataIntentBuilder
import com.ixvilin.teller.sdk.common.TellerActivityResultContract

/**
 * An [ActivityResultContract] to start a preauth transaction in the teller and parse its result
 */
internal class StartPreauthTransaction :
  TellerActivityResultContract<PreauthData, PreauthResult>(
    ParcelableDataIntentBuilder(PREAUTH_ACTION),
    PreauthTransactionResultParser(),
  )
