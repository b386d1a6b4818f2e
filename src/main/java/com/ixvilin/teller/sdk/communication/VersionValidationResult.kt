/*
 * The three outcomes of a version validation, with CannotRead kept apart from NotValid.
 */
package com.ixvilin.teller.sdk.communication

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
enum class VersionValidationResult {
    Valid,
    NotValid,
    CannotRead
}
