/*
 * Binds the terminal-info request to an activity result contract: the builder sends the input
 * under one action, and the parser reads the reply.
 */
package com.ixvilin.teller.sdk.terminalinfo

import com.ixvilin.teller.sdk.common.ParcelableDataIntentBuilder
import com.ixvilin.teller.sdk.common.TellerActivityResultContract

/**
 * Intent action the builder puts on the outgoing request.
 */
const val TERMINAL_INFO_ACTION = "com.ixvilin.teller.sdk.TERMINAL_INFO"

/**
 * ActivityResultContract for getting the terminal information.
 *
 * @see TerminalInfoResultParser
 */
class StartTerminalInfo : TellerActivityResultContract<TerminalInfoData, TerminalInfoResult>(
    intentBuilder = ParcelableDataIntentBuilder(TERMINAL_INFO_ACTION),
    resultParser = TerminalInfoResultParser()
)
