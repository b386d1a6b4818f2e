/*
 * Action strings for intents that start or wake a partner application, marked as internal API.
 */
package com.ixvilin.teller.sdk.communication

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
const val START_APPLICATION_ACTION = "com.ixvilin.teller.sdk.START_PARTNER_APPLICATION"

@ApiStatus.Internal
const val WAKE_UP_APPLICATION_ACTION = "com.ixvilin.teller.sdk.WAKEUP"
