package com.ixvilin.teller.sdk.reprint

import com.ixvilin.teller.sdk.common.ParcelableDataIntentBuilder
import com.ixvilin.teller.sdk.common.TellerActivityResultContract

/**
 * Intent action for reprint
 */
internal const val REPRINT_ACTION = "com.ixvilin.teller.sdk.REPRINT"

/**
 * Activity result contract for reprint operations.
 * Contains a [ReprintData] as input, and returns a [ReprintResult] as the output.
 */
class StartReprint :
    TellerActivityResultContract<ReprintData, ReprintResult>(
        ParcelableDataIntentBuilder(REPRINT_ACTION),
        ReprintResultParser()
    )
