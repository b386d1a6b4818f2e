/*
 * Picks which build of the Teller app is installed by filtering installed package names by the
 * shared prefix. It returns the first exact match in release, stage, debug order, or throws
 * TellerNotInstalledException.
 */
package com.ixvilin.teller.sdk.utils

import android.annotation.SuppressLint
import android.content.Context

class TellerPackageNameProvider(private val context: Context) {

    @SuppressLint("QueryPermissionsNeeded")
    fun provide(): String {
        val packages = context.packageManager
            .getInstalledApplications(0)
            .map { it.packageName }
            .filter { it.startsWith(PACKAGE_NAME_PREFIX) }
        // Order sets priority, so release wins when both release and debug are installed; a
        // prefixed name matching none still throws.
        return when {
            packages.contains(PACKAGE_NAME_RELEASE) -> PACKAGE_NAME_RELEASE
            packages.contains(PACKAGE_NAME_STAGE) -> PACKAGE_NAME_STAGE
            packages.contains(PACKAGE_NAME_DEBUG) -> PACKAGE_NAME_DEBUG
            else -> throw TellerNotInstalledException()
        }
    }

    companion object {
        private const val PACKAGE_NAME_PREFIX = "com.ixvilin.teller"

        private const val PACKAGE_NAME_RELEASE = PACKAGE_NAME_PREFIX
        private const val PACKAGE_NAME_STAGE = "$PACKAGE_NAME_PREFIX.stage"
        private const val PACKAGE_NAME_DEBUG = "$PACKAGE_NAME_PREFIX.debug"
    }
}
