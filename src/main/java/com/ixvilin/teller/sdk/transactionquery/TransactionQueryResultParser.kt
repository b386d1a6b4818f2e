/*
 * Turns a query activity's returned intent into a typed result. It reads the result through
 * getResult for superType and returns noResult when the intent is null or nothing is found.
 */
package com.ixvilin.teller.sdk.transactionquery

import android.content.Intent
import com.ixvilin.teller.sdk.common.ResultParser
import com.ixvilin.teller.sdk.transactionquery.result.TransactionQueryResult
import com.ixvilin.teller.sdk.utils.getResult

internal class TransactionQueryResultParser<T: TransactionQueryResult>(
    private val superType: Class<out T>,
    private val noResult: T
) : ResultParser<T> {

    @Suppress("UNCHECKED_CAST")
    override fun parse(intent: Intent?): T {
        return if (intent == null) noResult
        else {
            (intent.getResult(superType) as T?) ?: noResult
        }
    }
}
