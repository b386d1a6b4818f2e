/*
 * Relays results from the broadcast receiver to collectors such as the request activity.
 */
package com.ixvilin.teller.sdk

import com.ixvilin.teller.sdk.results.ResultData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal object ResultDataSource {
    /**
     * Replay 0 with a one-slot buffer: tryEmit drops a result when nobody collects.
     */
    private val mutableResults = MutableSharedFlow<ResultData>(0, 1)
    val results: Flow<ResultData> = mutableResults.asSharedFlow()

    fun publish(resultData: ResultData) = mutableResults.tryEmit(resultData)

}
