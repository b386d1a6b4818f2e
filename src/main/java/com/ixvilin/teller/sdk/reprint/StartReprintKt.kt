package com.ixvilin.teller.sdk.reprint

/**
 * Intent action for reprint
 */
internal const val REPRINT_ACTION = "com.ixvilin.teller.sdk.REPRINT"
