/*
 * Activity result contract for printing. It pairs an intent builder set to PRINT_ACTION with
 * PrintResultParser, which reads the reply.
 */
package com.ixvilin.teller.sdk.hardware.print

import com.ixvilin.teller.sdk.common.ParcelableDataIntentBuilder
import com.ixvilin.teller.sdk.common.TellerActivityResultContract

/**
 * The intent action the contract's builder is configured with.
 */
const val PRINT_ACTION = "com.ixvilin.teller.sdk.PRINT"

class StartPrint :
    TellerActivityResultContract<PrintData, PrintResult>(
        intentBuilder = ParcelableDataIntentBuilder(action = PRINT_ACTION),
        resultParser = PrintResultParser(),
    )
