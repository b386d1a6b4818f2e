package com.ixvilin.teller.sdk.results

import android.os.Parcelable

/**
 * Data class representing the result of an operation.
 *
 * @property data Data associated with the result.
 * @property result The result code.
 */
data class ResultData(
    val data: Parcelable,
    val result: Int
)
