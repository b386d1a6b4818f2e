package com.ixvilin.teller.sdk.preauth

/**
 * The intent is built with this action, so the receiving side must match it exactly.
 */
internal const val PREAUTH_ACTION = "com.ixvilin.teller.sdk.PREAUTH_TRANSACTION"
