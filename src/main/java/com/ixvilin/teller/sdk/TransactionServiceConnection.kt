/*
 * start receives the activity's incoming intent; stop runs on destroy.
 */
package com.ixvilin.teller.sdk

import android.content.Intent

internal interface TransactionServiceConnection {

    fun start(incomingIntent: Intent)

    fun stop()

}
