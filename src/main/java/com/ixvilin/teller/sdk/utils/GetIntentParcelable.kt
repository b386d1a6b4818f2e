package com.ixvilin.teller.sdk.utils

import android.content.Intent
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.TIRAMISU
import android.os.Parcelable

/**
 * Returns the value mapped by [key] if it exists and is of a compatible type.
 */
inline fun <reified T : Parcelable> Intent.getParcelable(key: String): T? {
    // API 33 added the typed getParcelableExtra; older versions only have the deprecated untyped
    // overload.
    return if (SDK_INT >= TIRAMISU) {
        getParcelableExtra(key, T::class.java)
    } else {
        // Below API 33 the framework does not check the stored value against T.
        @Suppress("DEPRECATION")
        getParcelableExtra(key)
    }
}

/** Returns the value mapped by "data-arg" if it exists and is of a compatible type. */
inline fun <reified T : Parcelable> Intent.getRequestData(): T? {
    return if (SDK_INT >= TIRAMISU) {
        getParcelableExtra("data-arg", T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelableExtra("data-arg")
    }
}

/** Returns the value mapped by "result-arg" if it exists and is of a compatible type. */
inline fun <reified T : Parcelable> Intent.getResult(): T? {
    return if (SDK_INT >= TIRAMISU) {
        getParcelableExtra("result-arg", T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelableExtra("result-arg")
    }
}

/**
 * Returns the value mapped by "result-arg" if it exists and is of a compatible type.
 * Java support version.
 */
fun <T: Parcelable> Intent.getResult(type: Class<T>): T? {
    // Java callers cannot use the reified versions, so they pass the Class instead.
    return if (SDK_INT >= TIRAMISU) {
        getParcelableExtra("result-arg", type)
    } else {
        // Below API 33, type is not used here.
        @Suppress("DEPRECATION")
        getParcelableExtra("result-arg")
    }
}
