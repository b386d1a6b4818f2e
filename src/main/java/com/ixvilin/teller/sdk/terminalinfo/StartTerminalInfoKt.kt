@file:JvmName("StartTerminalInfoKt")

package com.ixvilin.teller.sdk.terminalinfo

/**
 * Intent action that StartTerminalInfo launches through ParcelableDataIntentBuilder.
 */
const val TERMINAL_INFO_ACTION = "com.ixvilin.teller.sdk.TERMINAL_INFO"
